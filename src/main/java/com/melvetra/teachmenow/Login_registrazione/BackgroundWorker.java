/*
 * Posts a form to the back end on a background thread and hands the answer back on the main
 * thread. The first argument picks the script URL and the list of form field names. Each following
 * argument becomes the value of the field at the same position. The response body comes back as
 * text, or null on any failure. The default onPostExecute shows it in a dialog; AdsActivity and
 * ActivityLogin override it.
 */
package com.melvetra.teachmenow.Login_registrazione;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

//INVIA AL SERVER I DATI DI UNA RICHIESTA: execute(type, valori...) con i valori nell'ordine dei campi del tipo
public class BackgroundWorker extends AsyncTask<String, Void, String> {

    Context context;

    public BackgroundWorker(Context ctx) {
        context = ctx;
    }

    @Override
    protected String doInBackground(String... params) {
        String type = params[0];
        // The script is named after the type, so "login" posts to login.php.
        String url = "http://api.example/register/" + type + ".php";
        String[] campi;
        if (type.equals("register")) {
            campi = new String[] {"nome", "cognome", "username", "password", "data_nascita", "comune", "indirizzo", "cap", "titolo", "email", "sesso"};
        } else if (type.equals("login")) {
            campi = new String[] {"username", "password"};
        } else if (type.equals("insert")) {
            campi = new String[] {"titolo", "descrizione", "Materia1", "comune", "regione", "cellulare", "tariffa", "giorni", "nome", "email"};
        } else {
            // Any other type, "upload" included, goes to the image upload script with an id and an
            // image field.
            url = "http://tutoring.example/register/AndroidImageUpload/upload.php";
            campi = new String[] {"id", "image"};
        }

        //Create the arraylist to hold the data in key-value pairs
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // params must hold at least campi.length + 1 values. This loop runs before the try, so a
        // short call throws out of doInBackground; extra values are ignored. Example: for login,
        // params[1] becomes username and params[2] becomes password.
        for (int i = 0; i < campi.length; i++) {
            nameValuePairs.add(new BasicNameValuePair(campi[i], params[i + 1]));
        }

        String result = null;
        InputStream is = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with \n and the last one is dropped by trim, so a one-line
                // JSON answer comes back unchanged.
                sb.append(line).append("\n");
            }
            result = sb.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failure while closing is ignored, so it cannot discard a result already read.
            try{if(is!=null)is.close();}catch(Exception e){}
        }
        // null when the request or the reading fails
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Esito");
        alertDialog.setMessage(result != null ? result : "Il server non risponde.");
        alertDialog.show();
    }
}
