/*
 * Exercises browsing ads. home() registers one user with an ad in Umbria and one in Toscana, then
 * opens MainActivity, whose list is checked for its cards, for refresh and for the home menu item.
 * Other tests pick a region from the region list, preset SecondArea.regione to a region without
 * ads, open an ad's detail in ScrollingActivity and recreate it, and run with the server offline.
 * The rest dial and mail the author and open the author's photo full screen. The shown field keeps
 * the detail's controller so a test can recreate the activity and still reach the live instance.
 */
package com.melvetra.teachmenow.Selezione_annunci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.melvetra.teachmenow.AppTestBase;
import com.melvetra.teachmenow.Main_activity.MainActivity;
import com.melvetra.teachmenow.Profilo.Profilo_utente_Activity;
import com.melvetra.teachmenow.Profilo.Visione_foto_whatsapp;
import com.melvetra.teachmenow.R;
import com.melvetra.teachmenow.Selezione_regioni.SecondArea;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class BrowseTest extends AppTestBase {

    /**
     * These fields are set per test instance, and card() is given these titles to pick out each
     * ad's card.
     */
    final String username = unique("prof");
    final String fisica = unique("fisica"), storia = unique("storia");

    MainActivity home() throws Exception {
        user(username);
        ad(username, fisica, "Umbria");
        ad(username, storia, "Toscana");
        return main(new Intent());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void homeListsEveryRegionAndReloads() throws Exception {
        MainActivity main = home();
        waitFor(() -> list(main).getAdapter() != null);
        assertTrue("the window at a phone's size leaves the list no room for its cards", list(main).getChildCount() > 0);
        View card = card(list(main), fisica);
        // The card joins region and comune with a bare comma, while the detail shows "Umbria,
        // Perugia" with a space.
        assertEquals("Umbria,Perugia", text(card, R.id.loca));
        assertEquals("15€/h", text(card, R.id.tariffa));
        // The card's image is a TextDrawable, a drawable painted from text, not a downloaded
        // picture.
        assertTrue(((ImageView) card.findViewById(R.id.imagep)).getDrawable() instanceof TextDrawable);
        assertNotNull(card(list(main), storia));

        // An ad added after the first load appears only after refresh. Reselecting nav_home and
        // running the pending fragment transactions at once means the new card must already be
        // there, with no wait.
        String nuovo = unique("chimica");
        ad(username, nuovo, "Umbria");
        refresh(main);
        waitFor(() -> card(list(main), nuovo) != null);

        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        main.getFragmentManager().executePendingTransactions();
        assertNotNull(card(list(main), nuovo));
    }

    @Test
    public void aRegionShowsOnlyItsAds() throws Exception {
        MainActivity main = home();
        // Running the pending transactions attaches the region fragment now, and its root view is
        // the region ListView.
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.select_area, 0);
        main.getFragmentManager().executePendingTransactions();
        ListView regioni = (ListView) main.getFragmentManager().findFragmentById(R.id.content_main).getView();
        regioni.performItemClick(null, 16, 16); // Umbria
        main.getFragmentManager().executePendingTransactions();

        // Only the Umbria ad shows: fisica is present, storia (Toscana) is absent, and each card's
        // location starts with "Umbria,".
        assertNotNull(card(list(main), fisica));
        assertNull(card(list(main), storia));
        for (View card : cards(list(main))) {
            assertTrue(text(card, R.id.loca).startsWith("Umbria,"));
        }
        // Once the filtered list is up, the static SecondArea.regione is expected to read "niente"
        // again.
        assertEquals("niente", SecondArea.regione);
    }

    @Test
    public void aRegionWithoutAdsShowsTheNoAdsScreenUntilAdsCome() throws Exception {
        // SecondArea.regione is static, so setting it before main() makes the home screen ask for
        // Molise, which has no ads. After refresh the Umbria ad appears, so refresh loads without
        // that region.
        user(username);
        ad(username, fisica, "Umbria");
        SecondArea.regione = "Molise";
        MainActivity main = main(new Intent());
        View noAds = main.findViewById(R.id.ProfileContentNoAdsScreen_home);
        View content = main.findViewById(R.id.ProfileContentScreen_home);
        waitFor(() -> noAds.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, content.getVisibility());

        refresh(main);
        waitFor(() -> card(list(main), fisica) != null);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, noAds.getVisibility());
    }

    /**
     * Kept as a field so that, after recreate(), a test reads the new instance through
     * shown.get().
     */
    ActivityController<ScrollingActivity> shown;

    /**
     * Tapping the fisica card starts the detail. ScrollingActivity is built from that Intent, and
     * the method waits until annunci is loaded.
     */
    ScrollingActivity detail() throws Exception {
        MainActivity main = home();
        card(list(main), fisica).performClick();
        shown = Robolectric.buildActivity(ScrollingActivity.class, next()).setup();
        waitFor(() -> shown.get().annunci != null);
        return shown.get();
    }

    @Test
    public void theDetailLoadsAgainWhenTheScreenIsRecreated() throws Exception {
        detail();
        // recreate() destroys the activity and builds a new one, so shown.get() changes and the
        // new instance must fetch annunci again.
        shown.recreate();
        waitFor(() -> shown.get().annunci != null);
        assertEquals(fisica.toUpperCase(), text(shown.get().findViewById(android.R.id.content), R.id.txt_titoloS));
    }

    @Test
    public void withoutTheServerHomeAndDetailSayItFailed() throws Exception {
        // With the server dropping connections, home shows an error first. reset() clears the
        // dialog record so that the second wait sees the detail's own error, not the old one.
        backend.Backend.offline = true;
        main(new Intent());
        waitForTheServersError();

        ShadowAlertDialog.reset();
        ScrollingActivity detail = Robolectric.buildActivity(ScrollingActivity.class, new Intent().putExtra("id", 1)).setup().get();
        waitForTheServersError();
        // The photo and mail taps must cope with nothing loaded, and pressing positive on the
        // latest dialog must start no activity.
        detail.findViewById(R.id.user_profile_photo).performClick();
        detail.findViewById(R.id.buttonEmail).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(next());
    }

    @Test
    public void detailShowsTheAdAndItsAuthor() throws Exception {
        View detail = detail().findViewById(android.R.id.content);
        assertEquals(fisica.toUpperCase(), text(detail, R.id.txt_titoloS));
        assertEquals("Lezioni di " + fisica, text(detail, R.id.txt_descrizS));
        assertEquals("Matematica", text(detail, R.id.txt_materia));
        assertEquals("Umbria, Perugia", text(detail, R.id.txt_localitaS));
        assertEquals("Anna Rossi", text(detail, R.id.user_profile_name));
        assertEquals("@" + username, text(detail, R.id.user_profile_username));
        assertEquals(" LUN, MAR,", text(detail, R.id.txt_giorni));
        assertEquals(LocalDate.now().toString(), text(detail, R.id.txt_data_inserimento));
        assertEquals("15 €/h", text(detail, R.id.txt_tariffa));
        assertEquals("3331234567", text(detail, R.id.txt_phone));
        assertEquals(username + "@mail.it", text(detail, R.id.txt_mail));
    }

    @Test
    public void callAndMailTheAuthor() throws Exception {
        ScrollingActivity detail = detail();
        detail.findViewById(R.id.btn_call).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:3331234567", dial.getDataString());

        // A package is registered for a mailto: VIEW Intent, so the device appears to have a mail
        // app.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "org.mail";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:")), mail);

        detail.findViewById(R.id.buttonEmail).performClick();
        // Cancelling the mail dialog starts nothing.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNull(next());

        // The send item asks for confirmation first. After confirming, the started Intent is a
        // chooser wrapping the email, which carries the address, the subject "TeachMeNow" and a
        // text quoting the upper-case title in single quotes.
        shadowOf(detail).clickMenuItem(R.id.send);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent email = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(username + "@mail.it", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("TeachMeNow", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("'" + fisica.toUpperCase() + "'"));
    }

    @Test
    public void authorPhotoOpensFullScreen() throws Exception {
        ScrollingActivity detail = detail();
        detail.findViewById(R.id.user_profile_photo).performClick();
        Intent intent = next();
        // This author has no uploaded photo, so the url is the PROFILE_URL that Backend gives each
        // newly registered user.
        assertEquals("http://tutoring.example/register/AndroidImageUpload/uploads/profile.png", intent.getStringExtra("url"));

        Visione_foto_whatsapp photo = Robolectric.buildActivity(Visione_foto_whatsapp.class, intent).setup().get();
        // The loading view turns GONE once the image has loaded; the image must then be set, and
        // the home (up) item finishes the activity.
        waitFor(() -> photo.findViewById(R.id.PhotoViewLoadingScreen).getVisibility() == View.GONE);
        assertNotNull(((ImageView) photo.findViewById(R.id.photoImageView)).getDrawable());
        shadowOf(photo).clickMenuItem(android.R.id.home);
        assertTrue(photo.isFinishing());

        // Profilo_utente_Activity set up without an Intent must still inflate its photo view.
        assertNotNull(Robolectric.buildActivity(Profilo_utente_Activity.class).setup().get().findViewById(R.id.user_profile_photo));
    }
}
