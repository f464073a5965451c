/*
 * Second page of the ad form: phone, hourly rate and days of availability. Widgets are kept in
 * static fields so the static getDati can read them once a view exists. Tapping the days field
 * opens a multi-choice dialog of seven days; on OK the ticked days are written into the field as
 * comma-ended abbreviations. A clear button shows only while the days field holds text, and it
 * empties the field and resets the ticks.
 */
package com.melvetra.teachmenow.Inserimento_annuncio;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melvetra.teachmenow.R;

import java.util.ArrayList;

public class Second_tab extends Fragment {
    public static EditText phone,tariffa,giorni;
    AlertDialog dialog;
    public static Button clear;
    /**
     * Days ticked as of the last OK, index 0 for Monday through 6 for Sunday; each dialog starts
     * from a copy of it.
     */
    boolean[] checkedValues = new boolean[7];
    /**
     * Abbreviation for each ticked day, filled on OK; only indexes ticked at that moment are read.
     */
    String[] sigleScelte;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_2, container, false);
        phone=(EditText) rootView.findViewById(R.id.phone);
        tariffa=(EditText) rootView.findViewById(R.id.txt_tariffa);
        giorni=(EditText) rootView.findViewById(R.id.txt_giorni_ripetizioni);
        clear=(Button) rootView.findViewById(R.id.clearText);
        clear.setVisibility(View.GONE);




        final CharSequence[] nomiGiorni = {" Lunedì "," Martedì "," Mercoledì "," Giovedì "," Venerdì "," Sabato "," Domenica "};
        final String[] sigleGiorni= {" LUN"," MAR"," MER"," GIO",
                " VEN"," SAB"," DOM"};

        // Raw list of Integer indexes ticked while the current dialog is open.
        final ArrayList seletedItems=new  ArrayList(7);
        // Reset on every view creation, so a recreated view starts with no day ticked even if the
        // fragment object is reused.
        checkedValues[0]=false;
        checkedValues[1]=false;
        checkedValues[2]=false;
        checkedValues[3]=false;
        checkedValues[4]=false;
        checkedValues[5]=false;
        checkedValues[6]=false;
        sigleScelte=new String[7];




        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field also hides the button through the text watcher, and the ticks
                // are reset so the next dialog opens blank.
                giorni.setText("");
                clear.setVisibility(View.GONE);

                for (int g=0;g<7;g++){checkedValues[g]=false;}
                seletedItems.clear();
            }
        });



        giorni.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility follows the text, so OK's reset to "" hides the button and the first
                // appended day shows it again.
                if (s.length() != 0){
                    clear.setVisibility(View.VISIBLE);
                }else{
                    clear.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });






        giorni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        getActivity());
                // The ticks of this dialog go to scelti and seletedItems; only OK copies them into checkedValues
                final boolean[] scelti = checkedValues.clone();
                // Cleared on each opening so it lists only ticks made in this dialog.
                seletedItems.clear();
                dialog.setTitle("Selezioni i giorni di disponibilità");
                dialog.setMultiChoiceItems(nomiGiorni,scelti,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int indexSelected, boolean isChecked) {

                                if (isChecked) {
                                    seletedItems.add(indexSelected);
                                } else if (seletedItems.contains(indexSelected)) {
                                    // Integer.valueOf removes the matching element by value;
                                    // remove with a plain int would remove by position.
                                    seletedItems.remove(Integer
                                            .valueOf(indexSelected));
                                }



                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Starts from the dialog's array, so a day unticked now
                                        // becomes false, then each index ticked in this dialog is
                                        // set true.
                                        System.arraycopy(scelti, 0, checkedValues, 0, 7);
                                        for (int i=0;i<seletedItems.size();i++) {
                                            // The raw list holds Integers, so each index is
                                            // recovered through its text.
                                            int position = Integer.parseInt(seletedItems.get(i).toString());
                                            checkedValues[position]=true;
                                        }
                                        // the field is written again from the checked days, so an unchecked one leaves it
                                        giorni.setText("");
                                        // Days are appended in week order, e.g. Monday and
                                        // Wednesday give " LUN, MER,".
                                        for (int k=0;k<7;k++){
                                            if(checkedValues[k]==true){
                                                sigleScelte[k]= sigleGiorni[k];
                                                String gs=String.valueOf(giorni.getText());
                                                if(!gs.contains(sigleScelte[k])){ giorni.append(sigleScelte[k]+",");}
                                    }}}

                                })
                        .setNegativeButton("Cancella", new DialogInterface.OnClickListener() {
                                    // Cancel leaves checkedValues and the field as they were.
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                // A new dialog is built on every tap and kept in the field.
                Second_tab.this.dialog = dialog.create();


                Second_tab.this.dialog.show();
            }
        });








        return rootView;
    }

    /**
     * Slots: 0 phone, 1 rate, 2 days text as written on OK.
     */
    public static String[] getDati() {
        String[] data = new String[3];
        data[0] = String.valueOf(phone.getText());
        data[1] = String.valueOf(tariffa.getText());
        data[2] = String.valueOf(giorni.getText());





        return data;

    }
}
