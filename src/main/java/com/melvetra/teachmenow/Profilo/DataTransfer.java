/*
 * Callback for deleting an ad by its id; Account implements it with a confirmation dialog.
 */
package com.melvetra.teachmenow.Profilo;

public interface DataTransfer 
{

	public void delete(String idAds);
}
