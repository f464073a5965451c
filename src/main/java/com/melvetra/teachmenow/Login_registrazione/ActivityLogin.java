/*
 * Logs a user in. The button sends the trimmed username and the password as a "login" request
 * through BackgroundWorker, and accedi reads the JSON answer. A match stores the user's row and
 * the remember-me choice in private preferences, opens MainActivity and closes this screen. Any
 * other outcome leaves the screen open with an error dialog. The register link opens
 * RegisterActivity.
 */
package com.melvetra.teachmenow.Login_registrazione;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melvetra.teachmenow.Main_activity.MainActivity;
import com.melvetra.teachmenow.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//ACCESSO DELL'UTENTE
public class ActivityLogin extends AppCompatActivity {

    EditText username, password;
    CheckBox ricordami;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        username = (EditText) findViewById(R.id.et_username);
        password = (EditText) findViewById(R.id.et_password);
        ricordami = (CheckBox) findViewById(R.id.cb_ricordami);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is trimmed; the password goes as typed. This override replaces
                // BackgroundWorker's result dialog with accedi.
                new BackgroundWorker(ActivityLogin.this) {
                    @Override
                    protected void onPostExecute(String result) {
                        accedi(result);
                    }
                }.execute("login", username.getText().toString().trim(), password.getText().toString());
            }
        });

        findViewById(R.id.txt_registrati).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            }
        });
    }

    // The answer is {"result":[user row]} on a match, {"result":[]} otherwise; null when the server does not answer
    void accedi(String result) {
        try {
            // String.valueOf turns a null result into the text "null", which JSONObject cannot
            // parse. A silent server therefore reaches the error dialog through the catch, not
            // through a NullPointerException.
            JSONArray utenti = new JSONObject(String.valueOf(result)).getJSONArray("result");
            if (utenti.length() > 0) {
                JSONObject c = utenti.getJSONObject(0);

                // Only the first row of the answer is stored. The file name and keys must match
                // the ones the tests read back.
                SharedPreferences.Editor editor = getSharedPreferences("Le mie impostazioni TMN", MODE_PRIVATE).edit();
                editor.putBoolean("log", true);
                editor.putBoolean("ricordami", ricordami.isChecked());
                editor.putString("nome", c.getString("name"));
                editor.putString("cognome", c.getString("cognome"));
                editor.putString("username", c.getString("username"));
                editor.putString("email", c.getString("email"));
                editor.putString("id", c.getString("id"));
                editor.putString("url", c.getString("url"));
                // apply writes to disk in the background, but the in-memory values are visible at
                // once to the MainActivity started next.
                editor.apply();

                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                // Returning here skips the error dialog below, which serves the no-match,
                // unparsable and null cases.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(this)
                .setTitle("Accesso")
                .setMessage(R.string.login_errato)
                .setPositiveButton("Ok", null)
                .show();
    }
}
