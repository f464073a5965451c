/*
 * Holds a row's widgets, found once by id when the holder is made, so adapters can set text and
 * listeners on each bind without looking them up again. Ads inflates list_item and
 * AdapterAdsAccount inflates list_auto for it; an id that a given layout lacks leaves that field
 * null.
 */
package com.melvetra.teachmenow.Inserimento_annuncio;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetra.teachmenow.R;

class MyViewHolder extends RecyclerView.ViewHolder {

    public TextView txt_titol;
    public TextView txt_descr;
    public TextView txt_id;
    public TextView txt_loca;
    public TextView txt_tarif;
    public ImageView imageView, infoimg;
    public CardView card;







    /**
     * Each lookup runs once per holder; recycled holders reuse these references.
     */
    public MyViewHolder(View v) {
        super(v);
        txt_titol = (TextView) v.findViewById(R.id.name);
        txt_descr = (TextView) v.findViewById(R.id.address);
        txt_id = (TextView) v.findViewById(R.id.id);
        txt_loca = (TextView) v.findViewById(R.id.loca);
        txt_tarif = (TextView) v.findViewById(R.id.tariffa);
        imageView = (ImageView) v.findViewById(R.id.imagep);
        infoimg = (ImageView) v.findViewById(R.id.InfoImageView);
        card=(CardView) v.findViewById(R.id.cardViewAd);


    }
}
