/*
 * Activity that only inflates the activity_profilead layout; it sets no data, listeners or toolbar
 * on it.
 */
package com.melvetra.teachmenow.Profilo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melvetra.teachmenow.R;

public class Profilo_utente_Activity extends AppCompatActivity{


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profilead);
	}
}
