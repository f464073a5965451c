/*
 * Lists tutoring ads for the region chosen in SecondArea as cards in a vertical RecyclerView.
 * onCreateView inflates the layout and calls ricevi, which hands the region to getData, and a
 * pull-to-refresh calls ricevi again. getData posts the region on a background AsyncTask. Back on
 * the main thread it stores the body in myJSON and calls showList, which rebuilds annunciList and
 * switches between the content screen and the no-ads screen. showList reads the myJSON field
 * rather than a parameter, so it must run only after onPostExecute has set it.
 */
package com.melvetra.teachmenow.Selezione_annunci;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvetra.teachmenow.Inserimento_annuncio.Ads;
import com.melvetra.teachmenow.Main_activity.MainActivity;
import com.melvetra.teachmenow.R;
import com.melvetra.teachmenow.Selezione_regioni.SecondArea;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//CERCA ANNUNCI NEL DB IN BASE ALLA REGIONE SELEZIONATA
public class FirstFragment extends Fragment {

    /**
     * JSON keys read from each ad; the same strings are reused as keys of each row map handed to
     * the Ads adapter, with "cat" added.
     */
    private static final String TAG_RESULTS = "result";
    private static final String TAG_TIT = "titolo";
    private static final String TAG_DES = "descrizione";
    private static final String TAG_LOC = "localita";
    private static final String TAG_ID = "id";
    private static final String TAG_IDU = "id_utente";
    private static final String TAG_MT1 = "Materia1";
    private static final String TAG_COM ="comune";
    private static final String TAG_TAR = "tariffa";
    /**
     * myJSON holds the latest list response body and is set just before showList parses it;
     * myJSON2 is what showListById parses.
     */
    String myJSON;
    String myJSON2;

    private AlertDialog alertDialog;

    View myView;
    RelativeLayout mContentScreen;
    LinearLayout mNoAdsScreen;


    FloatingActionButton fab;

    JSONArray annunciJson = null;
    JSONArray annuncio = null;
    /**
     * Created once per view in onCreateView, then cleared and refilled on each successful parse,
     * so every new Ads adapter gets this same list instance.
     */
    ArrayList<HashMap<String, String>> annunciList;
    /**
     * Single-ad map that showListById fills from element 0 of its result array.
     */
    HashMap<String, String> annunci;

    RecyclerView MyRecyclerView;

    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.activity_home, container, false);
        annunciList = new ArrayList<>();

        //VIEW
        mContentScreen = (RelativeLayout) myView.findViewById(R.id.ProfileContentScreen_home);
        mNoAdsScreen = (LinearLayout) myView.findViewById(R.id.ProfileContentNoAdsScreen_home);

        // This runs before the RecyclerView and SwipeRefreshLayout fields below are assigned. It
        // works because the response arrives later on the main thread, and onPreExecute looks up
        // the refresh layout itself.
        ricevi();


        //Vista RECYCLEVIEW ADAPTER
        MyRecyclerView = (RecyclerView) myView.findViewById(R.id.cardViewRV);
        // Adapter changes do not alter the RecyclerView's own size, so it can skip re-measuring
        // its bounds when items change.
        MyRecyclerView.setHasFixedSize(true);
        // Create a layout manager
        LinearLayoutManager MyLayoutManager = new LinearLayoutManager(getActivity());
        // Specify the layout manager to be used
        MyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Apply the layout manager to the RecyclerView
        MyRecyclerView.setLayoutManager(MyLayoutManager);

        //SWIPE REFRESH
        swipeRefreshLayout = (SwipeRefreshLayout) myView.findViewById(R.id.swiperefresh);
        // A pull repeats the whole load through ricevi, so the region is read from SecondArea
        // again rather than reused from the last call.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ricevi();
            }
        });

        //FAB settings
        fab = (FloatingActionButton) MainActivity.navigationView.findViewById(R.id.fab);

        MyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                // Scrolling toward the end (dy > 0) hides the FAB held statically by MainActivity,
                // and scrolling back (dy < 0) shows it. The isShown checks avoid repeating a hide
                // or show already in effect, and dy == 0 changes nothing.
                if(dy>0&&MainActivity.fab.isShown())
                    MainActivity.fab.hide();
                else if(dy<0&&!MainActivity.fab.isShown())
                    MainActivity.fab.show();
            }
        });


        return myView;

    }

    //Carica gli annunci della regione scelta in SecondArea ("niente" = nessuna regione)
    public void ricevi(){

        // A selected region such as "Lazio" is sent as is, while "niente" becomes the empty
        // string.
        String regione = SecondArea.invia();
        if (regione.equals("niente")){
            getData("");
        }else{
            getData(regione);}

        // The shared selection is reset once the request has started, so the chosen region is
        // consumed by this call.
        SecondArea.regione="niente";

    }

    //Funzione per mostrare i risultati della richiesta
    protected void showList(){

        try {
            // This throws JSONException, caught below, when the response is not an object with a
            // "result" array; annunciList is then left as it was.
            JSONObject jsonObj = new JSONObject(myJSON);
            annunciJson = jsonObj.getJSONArray(TAG_RESULTS);
            annunciList.clear();
            // One char per ad: the first letter of the title as received, before upper-casing,
            // later stored in the row as "cat".
            char[] categories = new char[annunciJson.length()];


            // A missing key in any element throws JSONException mid-loop. The rows already added
            // stay in annunciList, and neither the adapter nor the screens change.
            for(int i=0;i<annunciJson.length();i++){
                JSONObject c = annunciJson.getJSONObject(i);
                String titolo = c.getString(TAG_TIT);
                String descrizione = c.getString(TAG_DES);
                String localita = c.getString(TAG_LOC);
                String id = c.getString(TAG_ID);
                String comune = c.getString(TAG_COM);
                String tariffa = c.getString(TAG_TAR);

                HashMap<String, String> riga = new HashMap<>();
                // For titolo "chimica" the row gets "cat" = "c" and titolo "CHIMICA".
                categories[i]=titolo.charAt(0);
                riga.put(TAG_TIT,titolo.toUpperCase());
                riga.put(TAG_DES,descrizione);
                riga.put(TAG_LOC,localita);
                riga.put("cat",categories[i]+"");
                riga.put(TAG_ID,id);
                riga.put(TAG_COM,comune);
                riga.put(TAG_TAR,tariffa);
                annunciList.add(riga);
            }
            // An empty result shows the no-ads screen in place of the content layout, and ads show it again.
            if(annunciList.size()>0 & MyRecyclerView!=null){
                //Inizializza l'adapter per creare le card
                MyRecyclerView.setAdapter(new Ads(annunciList));
                mNoAdsScreen.setVisibility(View.GONE);
                mContentScreen.setVisibility(View.VISIBLE);

            }else{
                mNoAdsScreen.setVisibility(View.VISIBLE);
                mContentScreen.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Parse failures are only printed, with no dialog, and the spinner has already been
            // stopped in onPostExecute.
            e.printStackTrace();
        }
    }


    //Prende dal DB gli annunci in base alla regione, formando un Array del risultato
    public void getData(String regione){
        // Local AsyncTask: onPreExecute and onPostExecute run on the main thread and touch views,
        // while doInBackground runs the POST off it.
        class GetDataJSON extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                String regione = params[0];

                String result = null;

                InputStream is = null;


                //POST DATA TO SERVER
                //Create the arraylist to hold the data in key-value pairs
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // The region travels as form field "regione"; when no region is chosen the empty
                // string is sent unchanged.
                nameValuePairs.add(new BasicNameValuePair("regione",regione));

                //Connection
                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://ads.example/register/select.php");

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity entity = response.getEntity();

                    is = entity.getContent();

                    // 8 is the reader's buffer size in chars. Each line is re-joined with "\n", so
                    // line breaks come out as \n whatever the server sent.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    result = sb.toString();
                } catch (Exception e) {
                    //Errore: result stays null, and onPostExecute shows it
                }finally{
                    // The stream is closed in finally whether reading succeeded or threw; a
                    // failure to close is ignored and leaves result as it was.
                    try{if(is!=null)is.close();}catch(Exception e){}
                }
                // null means an exception somewhere from connecting to decoding. An empty but
                // successful body returns "", which passes the null check and then fails in
                // showList's parse.
                return result;

            }

            @Override
            protected void onPreExecute() {



                // Looked up again here because the first getData call comes from onCreateView
                // before the field is assigned, and execute runs onPreExecute synchronously on the
                // calling thread.
                swipeRefreshLayout=(SwipeRefreshLayout) myView.findViewById(R.id.swiperefresh);
                swipeRefreshLayout.setRefreshing(true);

            }

            @Override
            protected void onPostExecute(String result){

                // Refreshing stops before the result is checked, so the spinner ends on both
                // failure and success.
                swipeRefreshLayout=(SwipeRefreshLayout) myView.findViewById(R.id.swiperefresh);
                swipeRefreshLayout.setRefreshing(false);
                myJSON = result;
                if (result == null) {
                    // Only a null result reaches this dialog; an unparseable body goes on to
                    // showList and ends in its catch.
                    alertDialog = new AlertDialog.Builder(
                            getActivity()).create();
                    alertDialog.setTitle("Errore!");
                    alertDialog.setMessage("Il risultato preso dal server è errato.");
                    alertDialog.show();
                    return;
                }
                showList();


            }
        }
        // A fresh task is made on every call, since an AsyncTask instance can execute only once.
        GetDataJSON g = new GetDataJSON();
        g.execute(regione);
    }


    /**
     * Parses myJSON2 and keeps only element 0 of its result array. An empty array makes
     * getJSONObject(0) throw JSONException, leaving annunci as it was.
     */
    private void showListById() {
        try {
            JSONObject jsonObj = new JSONObject(myJSON2);
            annuncio = jsonObj.getJSONArray(TAG_RESULTS);

            JSONObject c = annuncio.getJSONObject(0);

            String titolo = c.getString(TAG_TIT);
            String descrizione = c.getString(TAG_DES);
            String localita = c.getString(TAG_LOC);
            String id = c.getString(TAG_ID);
            String id_utente = c.getString(TAG_IDU);
            String materia1 = c.getString(TAG_MT1);

            annunci = new HashMap<String, String>();
            annunci.put(TAG_TIT, titolo.toUpperCase());
            annunci.put(TAG_DES, descrizione);
            annunci.put(TAG_LOC, localita);
            annunci.put(TAG_ID, id);
            annunci.put(TAG_IDU, id_utente);
            annunci.put(TAG_MT1, materia1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
