/*
 * Binds ad rows from string maps to cards inflated from list_item, for browsing ads. Each bind
 * fills the text fields, draws a rounded badge from the "cat" value, and wires the card and its
 * info image to open ScrollingActivity for that ad. Both click paths read the id from the row's id
 * TextView when clicked, so they use whatever row the recycled holder is showing at that moment.
 */
package com.melvetra.teachmenow.Inserimento_annuncio;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.melvetra.teachmenow.R;
import com.melvetra.teachmenow.Selezione_annunci.ScrollingActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class Ads extends RecyclerView.Adapter<MyViewHolder> {

    private ArrayList<HashMap<String, String>> list;
    private static final String TAG_RESULTS = "result";
    private static final String TAG_ID = "id";
    private static final String TAG_IDU = "id_utente";
    private static final String TAG_TIT = "titolo";
    private static final String TAG_MT1 = "Materia1";
    private static final String TAG_DES = "descrizione";
    private static final String TAG_PROV = "provincia";
    private static final String TAG_TAR = "tariffa";
    private static final String TAG_COM = "comune";
    private static final String TAG_LOC = "localita";
    private Context context;



    /**
     * Sets only the context; list stays unset with this constructor.
     */
    Ads(Context ctx) {
        context = ctx;
    }

    /**
     * Keeps the caller's list itself, not a copy, as the row source.
     */
    public Ads(ArrayList<HashMap<String, String>> Data){
        super();
        list=Data;

    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.txt_titol.setText(list.get(position).get(TAG_TIT));
        holder.txt_descr.setText(list.get(position).get(TAG_DES));
        holder.txt_id.setText(list.get(position).get(TAG_ID));
        holder.txt_loca.setText(list.get(position).get(TAG_LOC)+","+ list.get(position).get(TAG_COM));
        holder.txt_tarif.setText(list.get(position).get(TAG_TAR)+"€/h");



        ColorGenerator generator = ColorGenerator.MATERIAL;
        // A new random color is drawn on each bind, so a row can change color when it is scrolled
        // away and bound again.
        int color = generator.getRandomColor();


        // The badge text is the row's "cat" value, drawn over the random color with a corner
        // radius of 10 px.
        TextDrawable drawable = TextDrawable.builder()
                .buildRoundRect(list.get(position).get("cat"), color, 10); // radius in px

       holder.imageView.setImageDrawable(drawable);







        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = holder.txt_id.getText().toString();
                // parseInt needs plain decimal text, e.g. "42" gives 42; anything else throws
                // NumberFormatException.
                int myId = Integer.parseInt(id);

                Intent i = new Intent(view.getContext(), ScrollingActivity.class);
                // The id goes to ScrollingActivity as an int extra named "id".
                i.putExtra("id", myId);
                view.getContext().startActivity(i);
            }
        });







        // The info image does the same as tapping the card.
        holder.infoimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = holder.txt_id.getText().toString();
                int myId = Integer.parseInt(id);

                Intent i = new Intent(v.getContext(), ScrollingActivity.class);
                i.putExtra("id", myId);
                v.getContext().startActivity(i);
            }
        });


    }


    @Override
    public int getItemCount() {
        return list.size();
    }

}
