/*
 * Shows a user's own ads as rows and sends delete requests for them. Each map in the list is one
 * ad, keyed by the TAG_ constants, and is bound into a MyViewHolder inflated from list_auto.
 * Tapping a row's info image passes that row's id to the DataTransfer's delete method and shows
 * the id in a toast. deleteAds sends an id to the backend as a form POST on an AsyncTask thread,
 * and the reply lands in myJSON on the main thread when the task ends.
 */
package com.melvetra.teachmenow.Inserimento_annuncio;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.melvetra.teachmenow.Profilo.DataTransfer;
import com.melvetra.teachmenow.R;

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

public class AdapterAdsAccount extends RecyclerView.Adapter<MyViewHolder> {

    /**
     * The caller's list itself is held, not a copy; getItemCount and every bind read it directly.
     */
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
    /**
     * Raw response text of the most recent deleteAds call, set in onPostExecute; stays null if
     * that request threw.
     */
    String myJSON;
    private Context context;

    /**
     * Receives delete(id) when a row's info image is tapped.
     */
    DataTransfer dtInterface;

    /**
     * Sets only the context; list and dtInterface stay unset with this constructor.
     */
    AdapterAdsAccount(Context ctx) {
        context = ctx;
    }

    /**
     * The constructor that supplies rows and the delete callback.
     */
    public AdapterAdsAccount(ArrayList<HashMap<String, String>> Data,DataTransfer frag){
        super();
        list=Data;
        this.dtInterface=frag;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_auto, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.txt_titol.setText(list.get(position).get(TAG_TIT));
        holder.txt_descr.setText(list.get(position).get(TAG_DES));
        holder.txt_id.setText(list.get(position).get(TAG_ID));
        // Joins locality and comune with a comma, e.g. "Centro" and "Roma" give "Centro,Roma"; a
        // missing key prints as "null".
        holder.txt_loca.setText(list.get(position).get(TAG_LOC)+","+ list.get(position).get(TAG_COM));
        // A rate of "25" is shown as "25€/h".
        holder.txt_tarif.setText(list.get(position).get(TAG_TAR)+"€/h");



        ColorGenerator generator = ColorGenerator.MATERIAL;
        generator.getRandomColor();


        // Copied into a final local so the listener can capture it; each bind installs a fresh
        // listener carrying the id of the row now bound.
        final String id = list.get(position).get(TAG_ID);


        holder.infoimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dtInterface.delete(id);
                Toast.makeText(v.getContext(), "id: " + id, Toast.LENGTH_LONG).show();
            }
        });


    }


    @Override
    public int getItemCount() {
        return list.size();
    }




    /**
     * Returns at once; the request runs on a background thread and its reply is stored later in
     * myJSON.
     */
    public void deleteAds(String id) {

            class GetDataJSON extends AsyncTask<String, Void, String> {

                @Override
                protected void onPreExecute() {


                }

                @Override
                protected void onPostExecute(String result) {

                    // Runs on the main thread after doInBackground, so myJSON is written only
                    // after the request has finished.
                    myJSON = result;

                }

                @Override
                protected String doInBackground(String... params) {

                    String id = params[0];
                    InputStream is = null;
                    String result = null;

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    // The body is URL-encoded as the single field id.
                    nameValuePairs.add(new BasicNameValuePair("id", id));

                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost("http://backend.example/register/delete_query/delete.php");
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();


                        // readLine strips line endings and each line is re-added with "\n", so a
                        // reply "a\r\nb" becomes "a\nb\n".
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        result = sb.toString();
                    } catch (Exception e) {

                    } finally {
                        // The stream is closed whether or not reading succeeded; an error during
                        // close is ignored.
                        try {
                            if (is != null)
                                is.close();
                        } catch (Exception e) {
                        }
                    }


                    return result;
                }
            }
            GetDataJSON g = new GetDataJSON();
            // String.valueOf turns a null id into the text "null" before it is sent.
            g.execute(String.valueOf(id));

        }

}
