/*
 * Shows the full detail of one ad fetched by id and lets the user phone or email its author.
 * onCreate binds views and listeners, takes the id from the launching intent or from saved state,
 * and passes it to getDataScr. getDataScr posts the id on a background AsyncTask while a progress
 * dialog is shown. On the main thread the body is stored in myJSON, and showListById parses it
 * into the annunci map and fills the text views and photo. The photo click and the email path do
 * nothing until annunci exists, and the call button dials whatever number the phone view shows.
 */
package com.melvetra.teachmenow.Selezione_annunci;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetra.teachmenow.Profilo.Visione_foto_whatsapp;
import com.melvetra.teachmenow.R;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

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

//APPROSFONDIMENTO DELL'ANNUNCIO
public class ScrollingActivity extends AppCompatActivity {

    /**
     * JSON keys of the detail response; the same strings key the annunci map, so views and intents
     * read values back under the server's names.
     */
    private static final String TAG_RESULTS = "result";
    private static final String TAG_DES = "descrizione";
    private static final String TAG_IDU = "id_utente";
    /**
     * myJSON holds the last detail response body and is set just before showListById reads it.
     */
    String myJSON;
    String myJSON2;

    private AlertDialog alertDialog;
    /**
     * Progress dialog created and shown by onPreExecute and dismissed first thing in
     * onPostExecute.
     */
    private Dialog ld;

    private static final String TAG_COM = "comune";
    private static final String TAG_REG ="regione";
    private static final String TAG_TIT = "titolo";
    private static final String TAG_NAM = "nome_utente";
    private static final String TAG_COG = "cognome_utente";
    private static final String TAG_USR = "username_utente";
    private static final String TAG_EMA = "utente_email";
    private static final String TAG_MT1 = "Materia1";
    private static final String TAG_TAR = "tariffa";
    private static final String TAG_CEL = "cellulare";
    private static final String TAG_ID = "id";
    private static final String TAG_DAT = "data_inserimento";
    private static final String TAG_GIO = "giorni";
    private static final String TAG_LOC = "localita";
    private static final String TAG_PROV = "provincia";
    private static final String TAG_IMG = "url";

    JSONArray annuncio = null;
    /**
     * Parsed ad, null until the first successful showListById; the photo and email listeners test
     * it before use.
     */
    HashMap<String, String> annunci;
    /**
     * annuncioId is the id shown now and the one written to saved state; savedId mirrors it only
     * on a launch with extras.
     */
    int annuncioId;
    int savedId = 0;

    private Button btnChiama;
    private Button btnEmail;

    private TextView txt_titolo;
    private TextView txt_descrizione;
    private TextView txt_username;
    private TextView txt_name;
    private TextView txt_materia;
    private TextView txt_tariffa;
    private TextView txt_cellulare;
    private TextView txt_giorni;
    private TextView txt_datainserimento;
    private TextView txt_località;
    private TextView txt_mail;

    private ImageView image_profile;
    JSONArray image = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profilead);

        txt_descrizione= (TextView)findViewById(R.id.txt_descrizS);
        txt_titolo=(TextView)findViewById(R.id.txt_titoloS);
        txt_materia=(TextView)findViewById(R.id.txt_materia);
        txt_località=(TextView)findViewById(R.id.txt_localitaS);
        txt_name = (TextView) findViewById(R.id.user_profile_name);
        txt_username = (TextView) findViewById(R.id.user_profile_username);
        txt_datainserimento = (TextView)findViewById(R.id.txt_data_inserimento);
        txt_giorni = (TextView)findViewById(R.id.txt_giorni);
        txt_tariffa = (TextView)findViewById(R.id.txt_tariffa);
        txt_cellulare = (TextView)findViewById(R.id.txt_phone);
        txt_mail = (TextView)findViewById(R.id.txt_mail);

        btnEmail = (Button) findViewById(R.id.buttonEmail);
        btnChiama = (Button) findViewById(R.id.btn_call);

        // The layout view is a CircularImageView, held through its ImageView type, which is all
        // Picasso's into needs.
        image_profile = (CircularImageView) findViewById(R.id.user_profile_photo);
        image_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (annunci == null) {
                    return; // the ad, and its author's photo, has not loaded
                }
                // The viewer receives the photo URL that showListById stored under TAG_IMG
                // ("url").
                Intent i = new Intent(getApplicationContext(), Visione_foto_whatsapp.class);
                i.putExtra("url",annunci.get("url"));
                startActivity(i);
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Email is sent only after the confirmation dialog, the same one the toolbar send
                // item opens.
                showDialog();
            }
        });

        btnChiama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent intent = new Intent(
                        Intent.ACTION_DIAL);

                // The number comes from the view rather than from annunci, so before the ad loads
                // it is whatever text the layout gives the view.
                String strToPhone = txt_cellulare.getText().toString().trim();

                // Trimming keeps surrounding whitespace out of the tel: URI.
                intent.setData(Uri.parse("tel:" + strToPhone));

                startActivity(intent);
            }
        });

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(myToolbar);

        // The up arrow fires android.R.id.home, which onOptionsItemSelected answers with finish().
        // A null title leaves the toolbar without text.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);



        // A first launch with extras starts the request, and a recreated screen loads the id it saved.
        // getInt returns 0 for a missing "id". Without extras, annuncioId takes savedId's initial 0
        // and nothing is loaded.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                annuncioId= savedId;
            } else {
                annuncioId= extras.getInt("id");
                // savedId follows so that both fields hold the launched id before the request
                // starts.
                savedId = annuncioId;
                getDataScr(savedId);
            }
        } else {

            // Restored from the key written in onSaveInstanceState. The request is repeated
            // because annunci belonged to the destroyed instance.
            annuncioId= savedInstanceState.getInt("id_annuncio");
            getDataScr(annuncioId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under "id_annuncio", the key onCreate reads back on recreation. The 0 of a
        // launch without extras is saved too, and a restore then requests id 0.
        outState.putInt("id_annuncio", annuncioId);
    }



    //TOOLBAR SETTINGS (INVIO MESSAGGIO)
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater menuInflater = getMenuInflater();
        // The inflated menu supplies the send item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.activity_profile_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as handled; only items not matched below take the superclass's
        // answer.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.send:
                showDialog();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    //GESTIONE MAIL
    protected void sendEmail() {
        Log.i("Send email", "");
        // The address is read from annunci under TAG_EMA, which is filled only after the detail
        // response is parsed; until then there is no one to write to.
        if (annunci == null) {
            return;
        }
        // The single recipient is the author's address; "utente_email" is the same key as TAG_EMA.
        String[] TO = { annunci.get("utente_email") };
        Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
        PackageManager pm = getPackageManager();
        // Resolving a bare mailto: view intent lists the apps that handle email. When none do,
        // resInfo is empty and nothing is started.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);
        if (resInfo.size() > 0) {


            ResolveInfo info = resInfo.get(0);
            Intent firstEmailInfo = pm
                    .getLaunchIntentForPackage(info.activityInfo.packageName);


            // Chooser for the email intent; the other registered email apps
            // are added below as LabeledIntent
            Intent openInChooser = Intent.createChooser(emailIntent, "Scegli l'app");

            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TeachMeNow");
            // For a stored title "MATEMATICA" the body reads "Rispondo al tuo annuncio:
            // 'MATEMATICA' " followed by a blank line. The title was already upper-cased by
            // showListById, and the two spaces come from the separate " '" piece.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Rispondo al tuo annuncio: "+" '"
                    +annunci.get("titolo")+"' \n" +" \n");



            List<LabeledIntent> intentList = new ArrayList<>();
            // Entry 0 is skipped. The rest are added as the email intent aimed at each package,
            // with its label and icon, so they open with the recipient, subject and text set above.
            for (int i = 1; i < resInfo.size(); i++) {
                // Extract the label, append it, and repackage it in a LabeledIntent
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                // new Intent(emailIntent) copies the intent as it stands, so the extras above must
                // be put before this loop.
                Intent intent = new Intent(emailIntent).setPackage(packageName);
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
            LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

            // EXTRA_INITIAL_INTENTS adds these labeled entries to the chooser ahead of its own
            // resolved targets.
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            startActivity(openInChooser);

        }

    }

    //DIALOG: SI,NO INVIARE MAIL
    private void showDialog() throws Resources.NotFoundException {

        // Yes runs sendEmail, which itself returns early if the ad has not loaded; No only closes
        // the dialog.
        new AlertDialog.Builder(ScrollingActivity.this)
                .setMessage("Vuoi inviare un email a questo utente per metterti in contatto?")
                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_email))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendEmail();

                    }

                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })

                .show();

    }



    ////////////////////////////////////////////////////////////////////////////
////  FUNZIONE: PRENDE DAL DB L'ANNUNCIO IN BASE ALL'ID
////  DELL'ANNUNCIO STESSO E VALUTA LA RISPOSTA
////////////////////////////////////////////////////////////////////////////

    //Prende dal DB l'annuncio dall'id
    public void getDataScr(int id){
        // Same shape as the list request in FirstFragment, but the id goes as form field "id" and
        // a blocking progress dialog replaces the refresh spinner.
        class GetDataJSON extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                String id = params[0];

                String result = null;

                InputStream is = null;


                //POST DATA TO SERVER
                //Create the arraylist to hold the data in key-value pairs
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                // The int id travels as its decimal string, for example 42 becomes "42", since
                // form fields are strings.
                nameValuePairs.add(new BasicNameValuePair("id",id));

                //Connection
                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://ads.example/register/selectAnnuncioById.php");

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity entity = response.getEntity();

                    is = entity.getContent();

                    // 8 is the reader's buffer size in chars; lines are re-joined with "\n".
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
                    // The stream is closed in finally whether reading succeeded or threw, and a
                    // failed close is ignored.
                    try{if(is!=null)is.close();}catch(Exception e){}
                }
                // null on any exception. An empty body returns "", which passes the null check and
                // fails in showListById's parse.
                return result;

            }

            @Override
            protected void onPreExecute() {

                alertDialog = new AlertDialog.Builder(
                        ScrollingActivity.this).create();
                alertDialog.setTitle("Caricamento annunci");
                // ProgressDialog.show builds and shows the dialog in one step, so ld is set before
                // doInBackground starts.
                ld = ProgressDialog.show(ScrollingActivity.this, "Attendi", "Caricamento...");


            }

            @Override
            protected void onPostExecute(String result) {

                // Dismissed before the null check so the loading dialog closes on failure too.
                ld.dismiss();
                // Stored before showListById, which parses this field rather than taking a
                // parameter.
                myJSON = result;
                if (result == null) {
                    alertDialog = new AlertDialog.Builder(
                            ScrollingActivity.this).create();
                    alertDialog.setTitle("Errore!");
                    alertDialog.setMessage("Il risultato preso dal server è errato.");
                    alertDialog.show();
                    return;
                }
                showListById();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute(String.valueOf(id));
    }

    /**
     * Here result is an object, not an array: the ad sits under key "0" and the photos under
     * "img", as in {"result":{"0":{"titolo":...},"img":[{"url":...}]}}.
     */
    protected void showListById() {
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            JSONObject myObj = jsonObj.getJSONObject(TAG_RESULTS);

            JSONObject annuncioObj = myObj.getJSONObject("0");

            String titolo = annuncioObj.getString(TAG_TIT);
            String descrizione = annuncioObj.getString(TAG_DES);
            String id = annuncioObj.getString(TAG_ID);
            String id_utente = annuncioObj.getString(TAG_IDU);
            String materia1 = annuncioObj.getString(TAG_MT1);
            String nome_utente = annuncioObj.getString(TAG_NAM);
            String cognome_utente = annuncioObj.getString(TAG_COG);
            String username_utente = annuncioObj.getString(TAG_USR);
            String email_utente = annuncioObj.getString(TAG_EMA);
            String data_inserimento = annuncioObj.getString(TAG_DAT);
            String giorni = annuncioObj.getString(TAG_GIO);
            String tariffa = annuncioObj.getString(TAG_TAR);
            String comune = annuncioObj.getString(TAG_COM);
            String regione = annuncioObj.getString(TAG_REG);
            String cellulare = annuncioObj.getString(TAG_CEL);

            // Only the first image is used. An empty img array throws JSONException here, before
            // annunci is built, so nothing on screen changes.
            JSONArray imgObj = myObj.getJSONArray("img");

            JSONObject imaObj = imgObj.getJSONObject(0);

            String immagine= imaObj.getString(TAG_IMG);


            // The map is created only after every getString above has succeeded, so annunci is
            // never half-filled; a missing key skips everything from here down.
            annunci = new HashMap<String, String>();
            annunci.put(TAG_TIT, titolo.toUpperCase());
            annunci.put(TAG_DES, descrizione);
            annunci.put(TAG_COM, comune);
            annunci.put(TAG_ID, id);
            annunci.put(TAG_REG, regione);
            annunci.put(TAG_IDU, id_utente);
            annunci.put(TAG_MT1, materia1);
            annunci.put(TAG_NAM, nome_utente);
            annunci.put(TAG_COG, cognome_utente);
            annunci.put(TAG_USR, username_utente);
            annunci.put(TAG_EMA, email_utente);
            annunci.put(TAG_IMG, immagine);
            annunci.put(TAG_DAT, data_inserimento);
            annunci.put(TAG_GIO, giorni);
            annunci.put(TAG_TAR, tariffa);
            annunci.put(TAG_CEL, cellulare);

            txt_titolo.setText(annunci.get(TAG_TIT));
            txt_descrizione.setText(annunci.get(TAG_DES));
            txt_materia.setText(annunci.get(TAG_MT1));
            // The location shows as "regione, comune", for example "Lazio, Roma". The name is nome
            // plus cognome, the username gets a leading @, and the rate gets " €/h", for example
            // "15 €/h".
            txt_località.setText(annunci.get(TAG_REG)+", "+annunci.get(TAG_COM));
            txt_name.setText(annunci.get(TAG_NAM)+" "+annunci.get(TAG_COG));
            txt_username.setText("@"+annunci.get(TAG_USR));
            txt_giorni.setText(annunci.get(TAG_GIO));
            txt_datainserimento.setText(annunci.get(TAG_DAT));
            txt_cellulare.setText(annunci.get(TAG_CEL));
            txt_mail.setText(annunci.get(TAG_EMA));
            txt_tariffa.setText(annunci.get(TAG_TAR)+" €/h");
            // The default photo shows while loading and on failure.
            Picasso.with(this)
                    .load(immagine)
                    .error(R.drawable.profile_default_photo)
                    .noFade()
                    .placeholder(R.drawable.profile_default_photo)
                    .into(image_profile);


        } catch (JSONException e) {
            // A parse failure is only printed: no dialog is shown, unlike a null result, and the
            // progress dialog is already gone.
            e.printStackTrace();
        }
    }



}
