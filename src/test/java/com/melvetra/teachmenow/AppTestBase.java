package com.melvetra.teachmenow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melvetra.teachmenow.Login_registrazione.ActivityLogin;
import com.melvetra.teachmenow.Main_activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the back-end stand-in and gives the tests a way to wait for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startBackend() throws Exception {
        backend.Backend.start();
    }

    @After
    public void backOnline() {
        backend.Backend.offline = false;
    }

    /** Clicks a view (a dialog's button too: it answers through the main looper). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Registers a user at the back end (e-mail: username@mail.it, password: segreta1). */
    public static void user(String username) throws Exception {
        post("register.php", "nome", "Anna", "cognome", "Rossi", "username", username, "password", "segreta1",
                "data_nascita", "1-1-1990", "comune", "Roma", "indirizzo", "Via Roma 1", "cap", "00100",
                "titolo", "Laurea", "email", username + "@mail.it", "sesso", "F");
    }

    /** Posts an ad of that user's to the back end, in Perugia at 15 euro an hour. */
    public static void ad(String username, String titolo, String regione) throws Exception {
        post("insert.php", "titolo", titolo, "descrizione", "Lezioni di " + titolo, "Materia1", "Matematica",
                "comune", "Perugia", "regione", regione, "cellulare", "3331234567", "tariffa", "15",
                "giorni", " LUN, MAR,", "nome", "AnnaRossi", "email", username + "@mail.it");
    }

    /** A name no other test uses: the stand-in keeps its store for the whole run. */
    public static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    /** The next activity that the app started. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** MainActivity as started by that intent, past the intro (its own test sees the first start). */
    public static ActivityController<MainActivity> started(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstStart", false).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static MainActivity main(Intent intent) {
        return started(intent).get();
    }

    public static String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Waits for the dialog with which the app tells that the back end gave no answer. */
    public static void waitForTheServersError() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && dialogMessage().equals("Il risultato preso dal server è errato."));
    }

    /** Fills in the login screen and presses its button. */
    public static ActivityLogin submitLogin(String username, String password, boolean ricordami) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_ricordami)).setChecked(ricordami);
        click(login.findViewById(R.id.btn_login));
        return login;
    }

    /** Logs in through the login screen and starts the MainActivity that it opens. */
    public static ActivityController<MainActivity> loggedIn(String username, boolean ricordami) throws Exception {
        ActivityLogin login = submitLogin(username, "segreta1", ricordami);
        waitFor(login::isFinishing);
        return started(next());
    }

    public static MainActivity login(String username, boolean ricordami) throws Exception {
        return loggedIn(username, ricordami).get();
    }

    /** The cards that a list shows, once it has loaded. */
    public static List<View> cards(RecyclerView list) throws Exception {
        waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            cards.add(list.getChildAt(i));
        }
        return cards;
    }

    public static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.cardViewRV);
    }

    /** Pulls the home list down to reload it. */
    public static void refresh(MainActivity main) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swiperefresh))).onRefresh();
    }

    /** The card whose title is that one. */
    public static View card(RecyclerView list, String titolo) throws Exception {
        for (View card : cards(list)) {
            if (text(card, R.id.name).equals(titolo.toUpperCase())) {
                return card;
            }
        }
        return null;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Sends a form to the back end as the app does and returns its answer. */
    public static String post(String path, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "ISO-8859-1"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/register/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("ISO-8859-1"));
        }
        return new String(read(c.getInputStream()), "UTF-8");
    }

    public static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        in.close();
        return bytes.toByteArray();
    }
}
