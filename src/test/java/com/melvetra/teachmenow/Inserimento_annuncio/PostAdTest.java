/*
 * Tests ad publishing end to end against the back end that AppTestBase starts: filling the two
 * tabs, publishing, checking the stored ad through the server's scripts, and finding it in the
 * home list. It also covers the floating button when logged out, plus the days dialog and the
 * clear button of the ad form. Each test runs on a fresh instance, and the unique username and
 * title keep its data apart from other tests.
 */
package com.melvetra.teachmenow.Inserimento_annuncio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melvetra.teachmenow.AppTestBase;
import com.melvetra.teachmenow.Login_registrazione.ActivityLogin;
import com.melvetra.teachmenow.Main_activity.MainActivity;
import com.melvetra.teachmenow.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PostAdTest extends AppTestBase {

    final String username = unique("lucia");
    final String titolo = unique("algebra");
    AdsActivity ads;

    void type(int id, String text) {
        ((EditText) ads.findViewById(id)).setText(text);
    }

    /** Opens the days dialog, toggles those days and closes it with that button. */
    void days(int button, int... toggled) {
        click(ads.findViewById(R.id.txt_giorni_ripetizioni));
        android.support.v7.app.AlertDialog giorni = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        for (int day : toggled) {
            // performItemClick toggles the checkbox at that position; the position also serves as
            // the item id.
            giorni.getListView().performItemClick(null, day, day);
        }
        // The chosen button decides whether the toggles reach the field: positive confirms them,
        // negative drops them.
        click(giorni.getButton(button));
    }

    @Test
    public void postsAnAdThatTheHomeListShows() throws Exception {
        user(username);
        MainActivity main = login(username, false);
        click(main.findViewById(R.id.fab));
        Intent intent = next();
        // The floating button forwards the user's name in the nome extra, joined without a space
        // as user() registered it.
        assertEquals("AnnaRossi", intent.getStringExtra("nome"));
        ads = Robolectric.buildActivity(AdsActivity.class, intent).setup().get();

        type(R.id.titolo, titolo);
        type(R.id.materie, "Matematica, Fisica");
        type(R.id.descrizione, "Ripetizioni il lunedì");
        click(ads.findViewById(R.id.regione));
        // Item 5 of the region dialog is the region queried below and shown on the card.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        type(R.id.comune, "Roma");
        type(R.id.phone, "3409876543");
        type(R.id.txt_tariffa, "20");
        // Positions 0 and 2 give the days text " LUN, MER," that is checked below.
        days(DialogInterface.BUTTON_POSITIVE, 0, 2);
        click(ads.findViewById(R.id.btn_pubblica));
        waitFor(ads::isFinishing);
        // The toast shows the server's answer, so this confirms that the insert succeeded.
        assertEquals("Annuncio pubblicato", ShadowToast.getTextOfLatestToast());

        // The insert answer carries no id, so the ad is found by its title among the region's ads.
        JSONArray lazio = new JSONObject(post("select.php", "regione", "Lazio")).getJSONArray("result");
        String id = null;
        for (int i = 0; i < lazio.length(); i++) {
            if (lazio.getJSONObject(i).getString("titolo").equals(titolo)) {
                id = lazio.getJSONObject(i).getString("id");
            }
        }
        // This script wraps the row in an object keyed "0", not in an array.
        JSONObject ad = new JSONObject(post("selectAnnuncioById.php", "id", id)).getJSONObject("result").getJSONObject("0");
        assertEquals("Ripetizioni il lunedì", ad.getString("descrizione"));
        assertEquals("Matematica, Fisica", ad.getString("Materia1"));
        assertEquals("Roma", ad.getString("comune"));
        assertEquals("3409876543", ad.getString("cellulare"));
        assertEquals("20", ad.getString("tariffa"));
        assertEquals(" LUN, MER,", ad.getString("giorni"));
        assertEquals(username, ad.getString("username_utente"));

        refresh(main);
        waitFor(() -> card(list(main), titolo) != null);
        // The card shows the region and the town joined by a comma.
        assertEquals("Lazio,Roma", text(card(list(main), titolo), R.id.loca));
    }

    @Test
    public void loggedOutTheButtonAsksToLogIn() throws Exception {
        MainActivity main = main(new Intent());
        click(main.findViewById(R.id.fab));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.titoloAlert), shadowOf(dialog).getTitle());
        assertEquals(main.getString(R.string.messageAlert), shadowOf(dialog).getMessage());
        // No activity starts until the dialog's positive button is pressed.
        assertNull(next());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(ActivityLogin.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void theDaysFieldHoldsTheConfirmedDaysOnly() {
        ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        days(DialogInterface.BUTTON_POSITIVE, 0, 2);
        days(DialogInterface.BUTTON_POSITIVE, 0);
        // Toggling position 0 again in the second opening unchecks it, so the dialog keeps the
        // confirmed checks between openings.
        assertEquals(" MER,", text(ads.findViewById(android.R.id.content), R.id.txt_giorni_ripetizioni));
        // The cancelled toggle of position 4 is not kept: the next dialog, confirmed with no
        // toggles, still yields only " MER,".
        days(DialogInterface.BUTTON_NEGATIVE, 4);
        days(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" MER,", text(ads.findViewById(android.R.id.content), R.id.txt_giorni_ripetizioni));
    }

    @Test
    public void theClearButtonEmptiesTheDays() {
        ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        View clear = ads.findViewById(R.id.clearText);
        type(R.id.txt_giorni_ripetizioni, " LUN,");
        // Typing into the field shows the clear button. Clearing empties the field and hides the
        // button again.
        assertEquals(View.VISIBLE, clear.getVisibility());
        click(clear);
        assertEquals("", text(ads.findViewById(android.R.id.content), R.id.txt_giorni_ripetizioni));
        assertEquals(View.GONE, clear.getVisibility());
    }
}
