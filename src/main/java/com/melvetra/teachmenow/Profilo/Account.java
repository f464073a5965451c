/*
 * Shows one user's profile and that user's ads, for the user id passed as the "id" extra of the
 * launching intent. onCreate binds the views and starts two background POST requests. One request
 * fetches the account: its JSON fills the text views, and Picasso loads the profile photo. The
 * other fetches the ads: the rows fill a RecyclerView through AdapterAdsAccount, while the
 * loading, content and no-ads layouts are switched. The DataTransfer callback delete asks for
 * confirmation, then posts the deletion and reloads the ads. Responses are read on worker threads
 * and parsed only in onPostExecute, on the UI thread.
 */
package com.melvetra.teachmenow.Profilo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetra.teachmenow.Inserimento_annuncio.AdapterAdsAccount;
import com.melvetra.teachmenow.R;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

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

public class Account extends AppCompatActivity implements DataTransfer{

	private String descr;
	private TextView txt_email;
	private TextView txt_sesso;
	private TextView txt_datanascita;
	private TextView txt_comune;
	private TextView txt_titolostudio;
	private TextView txt_nome;
	private TextView txt_username;
	private ListView list;
	/**
	 * Raw text of the account response, parsed by showListId; the delete response is also written
	 * here.
	 */
	String myJSON;
	/**
	 * Raw text of the ads response, parsed by showList.
	 */
	private String myJSON2;
	private static final String TAG_RESULTS = "result";
	private static final String TAG_NOME = "name";
	private static final String TAG_COGNOME = "cognome";
	private static final String TAG_TITO = "titolo";
	private static final String TAG_USERNAME = "username";
	private static final String TAG_EMAIL = "email";
	/**
	 * The same "titolo" key serves both the account's study title and each ad's title.
	 */
	private static final String TAG_TIT = "titolo";
	private static final String TAG_SES = "sesso";
	private static final String TAG_DATA = "data_nascita";
	private static final String TAG_ID= "id";
	private static final String TAG_COM= "comune";
	private static final String TAG_TAR= "tariffa";
	private static final String TAG_DES= "descrizione";
	private static final String TAG_LOC= "localita";
	RelativeLayout mLoadingScreen;
	RelativeLayout mContentScreen;
	LinearLayout mNoAdsScreen;
	RecyclerView MyRecyclerView;
	ProgressBar progressBar;
	String idUtente;
	HashMap<String, String> annunci;
	JSONArray accounts = null;
	HashMap<String, String> account;
	JSONArray annunciJson = null;
	/**
	 * Rows for the adapter, one map per ad keyed by the TAG constants; showList empties and
	 * refills it on every load.
	 */
	ArrayList<HashMap<String, String>> annunciList;
	private CircularImageView imgprofilo;
	private AlertDialog alertDialog;
	private Dialog ld;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_profile);
		setSupportActionBar(toolbar);

		list = (ListView) findViewById(R.id.listView);
		annunciList = new ArrayList<HashMap<String, String>>();
		MyRecyclerView = (RecyclerView)findViewById(R.id.annunci_mio_profilo);
		MyRecyclerView.setHasFixedSize(true);
		final LinearLayoutManager MyLayoutManager = new LinearLayoutManager(getApplicationContext());
		MyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		MyRecyclerView.setLayoutManager(MyLayoutManager);
		txt_email=(TextView)findViewById(R.id.txt_emailP);
		txt_sesso=(TextView)findViewById(R.id.txt_sessoP);
		txt_datanascita=(TextView)findViewById(R.id.txt_datanascitaP);
		txt_comune=(TextView)findViewById(R.id.txt_localitaS);
		txt_titolostudio=(TextView)findViewById(R.id.txt_titolostudioP);
		txt_nome=(TextView)findViewById(R.id.txt_nomeP);
		txt_username=(TextView)findViewById(R.id.txt_usernameP);
		imgprofilo = (CircularImageView)findViewById(R.id.profilePhoto);
		mContentScreen	= (RelativeLayout)findViewById(R.id.ProfileContentScreen);
		mLoadingScreen 	= (RelativeLayout)findViewById(R.id.ProfileLoadingScreen);
		mNoAdsScreen 	= (LinearLayout)findViewById(R.id.ProfileContentNoAdsScreen);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent mIntent = getIntent();
		// Kept in a field because deleteAds reloads the ads for this same user after each
		// deletion.
		idUtente = mIntent.getStringExtra("id");
		// Both requests run at once and may finish in either order; each writes only its own field
		// and views, so neither depends on the other.
		getData(idUtente);
		getData_ads(idUtente);
	}
	/**
	 * Posts the id as the form field "id" and hands the whole response body to showListId, unless
	 * the body could not be read.
	 */
	public void getData(final String id) {
		class GetDataJSON extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(final String... params) {

				// params[0] is the value given to execute below; it shadows the outer parameter
				// with the same value.
				final String id = params[0];
				InputStream is = null;
				final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("id", id));
				String result = null;

				// This block only opens the stream; if it fails, is stays null and the reader
				// below fails on it, so result stays null.
				try {
					final HttpClient httpClient = new DefaultHttpClient();
					final HttpPost httpPost = new HttpPost(
							"http://api.example/register/selectAccountById.php");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					final HttpResponse response = httpClient
							.execute(httpPost);

					final HttpEntity entity = response.getEntity();
					is = entity.getContent();

				} catch (final Exception e) {
				}
				try {
					// readLine drops line endings, so each line is appended again with "\n"; the
					// body is kept whole for the JSON parser.
					final BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"), 8);

					final StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}

					result = sb.toString();

				} catch (final Exception e) {

				} finally {
					// Closing in finally releases the response stream even when reading failed
					// part way.
					try {
						if (is != null) {
							is.close();
						}
					} catch (final Exception e) {
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(final String result) {
				myJSON = result;
				// null when the request failed; the ads request, sent to the same server, tells the user
				if (result != null) {
					showListId();
				}
			}
		}
		final GetDataJSON g = new GetDataJSON();
		g.execute(String.valueOf(id));
	}
	/**
	 * Expects {"result":[{...}]} and reads only the first element; an empty array or a missing key
	 * throws JSONException, which is printed and leaves every view as it was.
	 */
	private void showListId() {
		try {
			final JSONObject jsonObj = new JSONObject(myJSON);
			accounts = jsonObj.getJSONArray(TAG_RESULTS);

			final JSONObject c = accounts.getJSONObject(0);
			final String nome = c.getString(TAG_NOME);
			final String cogn = c.getString(TAG_COGNOME);
			final String user = c.getString(TAG_USERNAME);
			final String email = c.getString(TAG_EMAIL);
			final String titolo = c.getString(TAG_TIT);
			final String sesso = c.getString(TAG_SES);
			final String data_nascita= c.getString(TAG_DATA);
			final String id= c.getString(TAG_ID);
			final String comune= c.getString(TAG_COM);
			final String url= c.getString("url");

			// The parsed values are copied into the account map, and the views are then filled
			// from that map.
			account = new HashMap<String, String>();



			account.put(TAG_NOME, nome);
			account.put(TAG_COGNOME, cogn);
			account.put(TAG_USERNAME, user);
			account.put(TAG_ID, id);
			account.put(TAG_EMAIL, email);
			account.put(TAG_TIT, titolo);
			account.put(TAG_SES, sesso);
			account.put(TAG_DATA, data_nascita);
			account.put(TAG_COM, comune);
			account.put("url", url);

			txt_titolostudio.setText(account.get(TAG_TIT));
			txt_sesso.setText(account.get(TAG_SES));
			txt_datanascita.setText(account.get(TAG_DATA));
			txt_email.setText(account.get(TAG_EMAIL));
			txt_comune.setText(account.get(TAG_COM));
			// Name and surname are joined by one space, e.g. "Mario" and "Rossi" give "Mario
			// Rossi".
			txt_nome.setText(account.get(TAG_NOME)+" "+account.get(TAG_COGNOME));
			txt_username.setText(account.get(TAG_USERNAME));


			// The default photo shows while loading and replaces the image if the URL fails;
			// noFade makes the photo appear without an animation.
			Picasso.with(this)
					.load(url)
					.error(R.drawable.profile_default_photo)
					.noFade()
					.placeholder(R.drawable.profile_default_photo)
					.into(imgprofilo);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

			// The up arrow enabled in onCreate closes this screen and returns to the caller.
			case android.R.id.home:
				this.finish();
				return true;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Turns the ads response into rows: for example, a result array of two ads gives two rows,
	 * while an empty array shows the no-ads layout and hides the content.
	 */
	protected void showList() {
		try {
			final JSONObject jsonObj = new JSONObject(myJSON2);
			annunciJson = jsonObj.getJSONArray(TAG_RESULTS);
			// The list is reloaded after each deletion, so start from an empty one
			annunciList.clear();
			if(annunciJson.length()==0){
				mNoAdsScreen.setVisibility(View.VISIBLE);
				mContentScreen.setVisibility(View.GONE);
			}else {
				for (int i = 0; i < annunciJson.length(); i++) {
					final JSONObject c = annunciJson.getJSONObject(i);
					final String title = c.getString(TAG_TIT);
					// descr is a field, so after the loop it holds the description of the last ad.
					descr = c.getString(TAG_DES);
					final String local = c.getString(TAG_LOC);
					final String id = c.getString(TAG_ID);
					final String comune = c.getString(TAG_COM);
					final String tariffa = c.getString(TAG_TAR);

					final HashMap<String, String> riga = new HashMap<String, String>();

					// Titles are shown upper-cased, e.g. "matematica" becomes "MATEMATICA".
					riga.put(TAG_TIT, title.toUpperCase());
					riga.put(TAG_DES, descr);
					riga.put(TAG_LOC, local);
					riga.put(TAG_ID, id);
					riga.put(TAG_COM, comune);
					riga.put(TAG_TAR, tariffa);


					annunciList.add(riga);

				}
			}
			// The adapter is set only when at least one row exists, and the activity is passed to
			// it as the second argument.
			if ((annunciList.size() > 0) & (MyRecyclerView != null)) {
				MyRecyclerView.setAdapter(new AdapterAdsAccount (annunciList,this));
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same POST pattern as getData against the ads endpoint, but it shows the loading layout
	 * during the request and reports a null result in a dialog.
	 */
	public void getData_ads(final String id) {
		class GetDataJSON extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
				mContentScreen.setVisibility(View.GONE);
				mLoadingScreen.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(final String... params) {

				final String id = params[0];
				InputStream is = null;
				final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("id", id));
				String result = null;

				// Opening and reading share one try here, so a failure at any step leaves result
				// null.
				try {
					final HttpClient httpClient = new DefaultHttpClient();
					final HttpPost httpPost = new HttpPost(
							"http://api.example/register/selectAnnuncioByIdUtente.php");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					final HttpResponse response = httpClient.execute(httpPost);

					final HttpEntity entity = response.getEntity();
					is = entity.getContent();

					final BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"), 8);

					final StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}

					result = sb.toString();

				} catch (final Exception e) {
					// result stays null; onPostExecute, on the UI thread, shows the error
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (final Exception e) {
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(final String result) {
				// The content layout is restored before the null check, so the error dialog
				// appears over the content.
				mContentScreen.setVisibility(View.VISIBLE);
				mLoadingScreen.setVisibility(View.GONE);
				myJSON2 = result;
				if (result == null) {
					// Each failure builds a new dialog and keeps it in the field.
					alertDialog = new AlertDialog.Builder(Account.this).create();
					alertDialog.setTitle("Errore!");
					alertDialog.setMessage("Il risultato preso dal server è errato.");
					alertDialog.show();
					return;
				}
				// showList may still swap the content for the no-ads layout when the list is
				// empty.
				showList();
			}
		}
		final GetDataJSON g = new GetDataJSON();
		g.execute(id);
	}
	/**
	 * Posts the id of the ad to delete; the response body is never parsed, and the ads are
	 * reloaded whether or not the deletion worked.
	 */
	public void deleteAds(final String id) {
		class GetDataJSON extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(final String... params) {

				final String id = params[0];
				InputStream is = null;
				final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("id", id));
				String result = null;

				try {
					final HttpClient httpClient = new DefaultHttpClient();
					final HttpPost httpPost = new HttpPost(
							"http://api.example/register/delete_query/delete.php");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					final HttpResponse response = httpClient
							.execute(httpPost);

					final HttpEntity entity = response.getEntity();
					is = entity.getContent();

				} catch (final Exception e) {
				}
				try {
					final BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"), 8);

					final StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}

					result = sb.toString();

				} catch (final Exception e) {

				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (final Exception e) {
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(final String result) {
				// Stores the delete response in the field that showListId reads, but showListId is
				// not called here, so the profile views stay unchanged.
				myJSON = result;
				// Reloading uses the user id saved in onCreate, not the ad id, and runs the full
				// loading and error flow of getData_ads.
				getData_ads(idUtente);
			}
		}
		final GetDataJSON g = new GetDataJSON();
		g.execute(String.valueOf(id));
	}
	/**
	 * Yes deletes the ad through deleteAds; No has an empty listener, so the dialog just closes.
	 */
	private void showDialog(final String title, final String message, final String idAds) throws Resources.NotFoundException {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,final int which) {
						deleteAds(idAds);
					}
				})
				.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,final int which) {
					}
				})
				.show();
	}

	@Override
	public void delete(final String idAds) {
		showDialog(getResources().getString(R.string.titoloAlert5),getResources().getString(R.string.messageAlert5),idAds);
	}
}
