/*
 * Lists the region names from First_tab. When one is tapped, it stores the name in the static
 * regione field and swaps the main content back to FirstFragment, so the fragment shown next can
 * read the choice through invia.
 */
package com.melvetra.teachmenow.Selezione_regioni;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvetra.teachmenow.Inserimento_annuncio.First_tab;
import com.melvetra.teachmenow.R;
import com.melvetra.teachmenow.Selezione_annunci.FirstFragment;

//SCELTA DELLA REGIONE DEGLI ANNUNCI
public class SecondArea extends Fragment {

    // La regione scelta; "niente" = nessuna regione (FirstFragment la rimette dopo averla letta)
    public static String regione = "niente";

    public static String invia() {
        return regione;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // The list and the tap handler index the same array, so a tapped position always names the
        // region shown.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, First_tab.regioni));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                regione = First_tab.regioni[position];
                // replace discards this list, so the choice survives only in the static field.
                getFragmentManager().beginTransaction().replace(R.id.content_main, new FirstFragment()).commit();
            }
        });
        return listView;
    }
}
