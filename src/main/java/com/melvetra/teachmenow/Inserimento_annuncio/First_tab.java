/*
 * First page of the ad-entry form: title, description, subjects, comune and region. onCreateView
 * inflates tab_1 and puts its widgets into static fields, so the static getDati can read them
 * without a fragment reference; it works only after a view has been created and reads the most
 * recently created one. Subjects autocomplete from MATERIE, with commas between entries. The
 * region is chosen from a dialog listing regioni, opened by tapping the region field or the expand
 * button. Tapping the title removes a trailing comma from the subjects text.
 */
package com.melvetra.teachmenow.Inserimento_annuncio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;

import com.melvetra.teachmenow.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class First_tab extends Fragment {
    /**
     * Static, so each new view replaces these references for every caller of getDati.
     */
    public static EditText title,descr,regione;
    public static MultiAutoCompleteTextView materie;
    public static AutoCompleteTextView comunet;
    private static final String TAG_RESULTS="result";
    private static final String TAG_PROV="provincia";
    private static final String TAG_REG="regione";
    private static final String TAG_COM="comune";
    ArrayList<HashMap<String, String>> comuniList;
    JSONArray peoples = null;
    String myJSON;
    InputStream is = null;
    String result = null;
    String line = null;

    private Button expand;
    private static final String[] MATERIE = new String[] {"Italiano", "Matematica", "Storia","Geografia","Scienze","Fisica","Chimica","Latino", "Inglese", "Geometria","Inglese",

            "Informatica","Biologia","Arte e immagine","Disegno Tecnico","Francese","Sistemi e Reti","Elettronica","Calcolo","Musica"};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab_1, container, false);
        title=(EditText) rootView.findViewById(R.id.titolo);
        materie=(MultiAutoCompleteTextView) rootView.findViewById(R.id.materie);
        descr=(EditText) rootView.findViewById(R.id.descrizione);
        expand=(Button) rootView.findViewById(R.id.expandText);
        regione=(EditText) rootView.findViewById(R.id.regione);
        comunet=(AutoCompleteTextView) rootView.findViewById(R.id.comune);
        regione.setClickable(true);

        // The suggestion list comes from the fixed MATERIE array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line, MATERIE);
        materie.setAdapter(adapter);
        // The comma tokenizer lets several subjects be completed in one field, each completion
        // ending the current entry.
        materie.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());


        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a comma as the very last character is dropped, e.g. "Italiano,Storia,"
                // becomes "Italiano,Storia"; any character after the comma, such as a space, keeps
                // it.
                if(materie.getText()!=null){
                String str = String.valueOf(materie.getText());
                if(str.endsWith(",")){
                    str = str.substring(0, str.length() - 1);

                }
                materie.setText(str);}
            }
        });


        // The region is meant to be picked from the dialog rather than typed.
        regione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAlertDialogWithListview();
            }
        });

        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAlertDialogWithListview();
            }
        });



        return rootView;
    }

    /**
     * Slot layout: 0 title, 1 description, 3 subjects, 4 comune, 5 region; slot 2 is never written
     * and stays null.
     */
    public static String[] getDati(){
        String[] data=new String[6];
        data[3]=String.valueOf(materie.getText());
        data[0]=String.valueOf(title.getText());
        data[1]=String.valueOf(descr.getText());
        data[4]= String.valueOf(comunet.getText());
        data[5]= String.valueOf(regione.getText());

        return data;
    }

    // also the list that SecondArea offers
    public static final String[] regioni ={"Abruzzo", "Basilicata", "Calabria", "Emilia-Romagna", "Friuli-Venezia-Giulia", "Lazio", "Liguria",
                "Lombardia","Marche","Molise","Piemonte","Puglia","Sardegna","Sicilia","Toscana","Trentino-Alto Adige","Umbria","Valle d\'Aosta","Veneto"};

    /**
     * Builds a single-choice list dialog over regioni each time it is called.
     */
    public void ShowAlertDialogWithListview(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setTitle("Seleziona una regione");

        dialogBuilder.setItems(regioni, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The tapped index maps straight into regioni, so the text written is one of the
                // listed names.
                regione.setText(regioni[item]);

            }
        });

        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();

    }

}
