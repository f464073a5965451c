/*
 * Tests registration, login and logout against the back end that AppTestBase starts. They check
 * what the server stored through its login script, the preferences ActivityLogin writes, and what
 * MainActivity shows and starts. Registration is driven through RegisterActivity's form, which
 * fillIn fills; login mostly goes through AppTestBase's helpers. Each test runs on a fresh
 * instance, and its unique username keeps it clear of users that other tests registered.
 */
package com.melvetra.teachmenow.Login_registrazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.EditText;

import com.melvetra.teachmenow.AppTestBase;
import com.melvetra.teachmenow.Main_activity.MainActivity;
import com.melvetra.teachmenow.Profilo.Account;
import com.melvetra.teachmenow.Profilo.Upload;
import com.melvetra.teachmenow.R;
import com.melvetra.teachmenow.Terms.TermsActivity;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    final String username = unique("mario");
    RegisterActivity form;

    void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Fills every field except the birth date, the degree and the sex; each test sets those itself
     * or leaves them out.
     */
    void fillIn() {
        form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(R.id.et_nome, "Mario");
        type(R.id.et_cognome, "Bianchi");
        type(R.id.et_usernam, username);
        type(R.id.et_passw, "segreta1");
        type(R.id.et_passw2, "segreta1");
        type(R.id.et_comune, "Firenze");
        type(R.id.et_address, "Via Dante 2");
        type(R.id.et_cap, "50100");
        type(R.id.et_email, username + "@mail.it");
    }

    /**
     * Uses the same file name as ActivityLogin uses for the session.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Le mie impostazioni TMN", Context.MODE_PRIVATE);
    }

    @Test
    public void registersAUserOnce() throws Exception {
        fillIn();
        click(form.findViewById(R.id.et_data));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so the stored birth date shows it one higher.
        picker.updateDate(1995, 4, 12);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(form.findViewById(R.id.expandTextRegister));
        // Item 6 of the degree list is the title checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        // Clearing the recorded dialogs here lets the wait below see only the registration result
        // dialog, not the degree list.
        ShadowAlertDialog.reset();
        click(form.findViewById(R.id.radio_female));
        click(form.findViewById(R.id.btn_registrati));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Registrazione completata", dialogMessage());

        JSONObject user = new JSONObject(post("login.php", "username", username, "password", "segreta1"))
                .getJSONArray("result").getJSONObject(0);
        assertEquals("Mario Bianchi", user.getString("name") + " " + user.getString("cognome"));
        assertEquals("12-5-1995", user.getString("data_nascita"));
        assertEquals("Laurea di primo livello", user.getString("titolo"));
        assertEquals("F", user.getString("sesso"));

        ShadowAlertDialog.reset();
        // Sending the same form again must be refused because the username is now taken.
        click(form.findViewById(R.id.btn_registrati));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Username già in uso", dialogMessage());
    }

    @Test
    public void aWrongFormSetsItsErrorAndPostsNothing() throws Exception {
        fillIn();
        type(R.id.au_titolo, "Diploma");
        type(R.id.et_passw, "corta");
        click(form.findViewById(R.id.btn_registrati));
        // Each error is tested on its own: first a short password, then a mismatched confirmation,
        // then a malformed e-mail.
        assertEquals(form.getString(R.string.pass_car), ((EditText) form.findViewById(R.id.et_passw)).getError());

        type(R.id.et_passw, "segreta1");
        type(R.id.et_passw2, "segreta2");
        click(form.findViewById(R.id.btn_registrati));
        assertEquals(form.getString(R.string.pass_corr), ((EditText) form.findViewById(R.id.et_passw2)).getError());

        type(R.id.et_passw2, "segreta1");
        type(R.id.et_email, "mario@");
        click(form.findViewById(R.id.btn_registrati));
        assertEquals(form.getString(R.string.formato_errato), ((EditText) form.findViewById(R.id.et_email)).getError());

        // AsyncTask's serial executor runs tasks one after another. Once this queued task has run,
        // any request the form had started has already finished.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        queued.await();
        // An empty result means that none of the attempts registered the user.
        assertEquals("{\"result\":[]}", post("login.php", "username", username, "password", "segreta1"));
    }

    @Test
    public void termsOpenFromTheForm() {
        fillIn();
        click(form.findViewById(R.id.SignupLabelTerms));
        assertEquals(TermsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void logsInFromTheDrawer() throws Exception {
        user(username);
        main(new Intent());
        // navigationView is a static field, so the menu can be driven without a reference to the
        // activity.
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_login, 0);
        assertEquals(ActivityLogin.class.getName(), next().getComponent().getClassName());

        MainActivity main = login(username, false);
        // After login, the drawer header shows the registered user's first and last name and
        // e-mail.
        assertEquals("Anna Rossi", text(main.findViewById(R.id.nav_view), R.id.txtNameH));
        assertEquals(username + "@mail.it", text(main.findViewById(R.id.nav_view), R.id.txtUsernameH));
        assertTrue(prefs().getBoolean("log", false));
    }

    @Test
    public void anUnrememberedLoginLastsWhileTheAppOpensItsScreens() throws Exception {
        user(username);
        ActivityController<MainActivity> main = loggedIn(username, false);
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.my_profile, 0);
        assertEquals(Account.class.getName(), next().getComponent().getClassName());
        // Going through stop and restart must not drop an unremembered login.
        main.pause().stop().restart().resume();
        // The upload screen still opens, so the session is still open.
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.upload_photo, 0);
        assertEquals(Upload.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordLogsNobodyIn() throws Exception {
        user(username);
        ActivityLogin login = submitLogin(username, "sbagliata", false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The empty answer reaches accedi's error dialog, which writes nothing and keeps the login
        // screen open.
        assertEquals(login.getString(R.string.login_errato), dialogMessage());
        assertFalse(prefs().getBoolean("log", false));
        assertFalse(login.isFinishing());
    }

    @Test
    public void logsOut() throws Exception {
        user(username);
        MainActivity main = login(username, true);
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.exit_account, 0);
        // Logging out clears both the session and the remember-me flag, resets the header to its
        // default label and opens the login screen.
        assertFalse(prefs().getBoolean("log", true));
        assertFalse(prefs().getBoolean("ricordami", true));
        assertEquals("Utente", text(main.findViewById(R.id.nav_view), R.id.txtNameH));
        assertEquals(ActivityLogin.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void backTwiceLeavesAndForgetsAnUnrememberedLogin() throws Exception {
        user(username);
        MainActivity main = login(username, false);
        main.onBackPressed();
        // The first back press only warns. The second kills the process and, with ricordami off,
        // closes the session.
        assertEquals(main.getString(R.string.back), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(prefs().getBoolean("log", true));
    }

    @Test
    public void aRememberedLoginComesBackAtTheNextStart() throws Exception {
        user(username);
        MainActivity main = login(username, true);
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // A launcher start must restore the remembered session from the preferences written at
        // login.
        main = main(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("Anna Rossi", text(main.findViewById(R.id.nav_view), R.id.txtNameH));
        click(main.findViewById(R.id.fab));
        // The floating button's intent and the profile intent must carry the e-mail and the
        // server's user id stored at login.
        assertEquals(username + "@mail.it", next().getStringExtra("email"));
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.my_profile, 0);
        String id = new JSONObject(post("login.php", "username", username, "password", "segreta1"))
                .getJSONArray("result").getJSONObject(0).getString("id");
        assertEquals(id, next().getStringExtra("id"));
    }
}
