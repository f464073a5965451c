/*
 * Drives the profile screens against the local Backend. profile() registers a user with the given
 * ad titles, logs in, opens the profile from the navigation menu and waits for Account to hold the
 * loaded account. The tests then read that screen and delete ads through the confirmation dialog,
 * comparing with counts fetched straight from the server by adsAtTheBackEnd. Others cover a server
 * that drops connections, the dialogs a logged-out user gets, and a picked photo that is uploaded
 * and read back from the URL the profile then reports.
 */
package com.melvetra.teachmenow.Profilo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melvetra.teachmenow.AppTestBase;
import com.melvetra.teachmenow.Inserimento_annuncio.AdapterAdsAccount;
import com.melvetra.teachmenow.Main_activity.MainActivity;
import com.melvetra.teachmenow.R;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileTest extends AppTestBase {

    /**
     * JUnit 4 makes a new instance for each test method, so this value is computed again for every
     * test.
     */
    final String username = unique("giulia");

    /**
     * The setup runs in order: the user first, because ad() names that user, then login, then the
     * menu action. Account is built from the Intent next() returns for that action. Because
     * account.account is filled asynchronously, the method blocks until it is set before any view
     * is read.
     */
    Account profile(String... titoli) throws Exception {
        user(username);
        for (String titolo : titoli) {
            ad(username, titolo, "Marche");
        }
        login(username, false);
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.my_profile, 0);
        Account account = Robolectric.buildActivity(Account.class, next()).setup().get();
        waitFor(() -> account.account != null);
        return account;
    }

    static RecyclerView ads(Account account) {
        return account.findViewById(R.id.annunci_mio_profilo);
    }

    /**
     * Asks selectAnnuncioByIdUtente.php for this user's ads and counts the "result" array, so a
     * test sees what the server holds rather than what the list shows.
     */
    static int adsAtTheBackEnd(Account account) throws Exception {
        return new JSONObject(post("selectAnnuncioByIdUtente.php", "id", account.idUtente)).getJSONArray("result").length();
    }

    @Test
    public void showsTheUserAndTheirAds() throws Exception {
        // Two titles give two cards, and the second reads "GRECO", so cards follow the order in
        // which the ads were added and titles show in upper case.
        Account account = profile("latino", "greco");
        View screen = account.findViewById(android.R.id.content);
        assertEquals("Anna Rossi", text(screen, R.id.txt_nomeP));
        assertEquals(username, text(screen, R.id.txt_usernameP));
        assertEquals(username + "@mail.it", text(screen, R.id.txt_emailP));
        assertEquals("F", text(screen, R.id.txt_sessoP));
        assertEquals("1-1-1990", text(screen, R.id.txt_datanascitaP));
        assertEquals("Roma", text(screen, R.id.txt_localitaS));
        assertEquals("Laurea", text(screen, R.id.txt_titolostudioP));
        assertEquals(2, cards(ads(account)).size());
        assertEquals("GRECO", text(cards(ads(account)).get(1), R.id.name));
    }

    /**
     * Taps the info icon on the first card, checks that the dialog shows messageAlert5, then
     * presses the given dialog button.
     */
    void delete(Account account, int button) throws Exception {
        cards(ads(account)).get(0).findViewById(R.id.InfoImageView).performClick();
        assertEquals(account.getString(R.string.messageAlert5), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    @Test
    public void deletesAnAdOnlyWhenConfirmed() throws Exception {
        // Trace: there are 3 ads. The negative button leaves 3 on the server. The positive one
        // brings both the list and the server to 2. deleteAds on the second card's id brings the
        // server to 1. The last confirmed delete leaves none, so the no-ads view shows and the
        // content view is GONE.
        Account account = profile("latino", "greco", "inglese");
        delete(account, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, adsAtTheBackEnd(account));

        delete(account, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ads(account).getAdapter().getItemCount() == 2);
        assertEquals(2, adsAtTheBackEnd(account));

        ((AdapterAdsAccount) ads(account).getAdapter()).deleteAds(text(cards(ads(account)).get(1), R.id.id));
        waitFor(() -> adsAtTheBackEnd(account) == 1);

        delete(account, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> account.findViewById(R.id.ProfileContentNoAdsScreen).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, account.findViewById(R.id.ProfileContentScreen).getVisibility());
    }

    @Test
    public void withoutTheServerTheProfileSaysItFailed() throws Exception {
        // Backend.offline makes the local server close each connection unanswered. The Account
        // started with id "1" then reports the server error, and account stays null.
        backend.Backend.offline = true;
        Account account = Robolectric.buildActivity(Account.class, new Intent().putExtra("id", "1")).setup().get();
        waitForTheServersError();
        assertNull(account.account);
    }

    @Test
    public void loggedOutProfileAndPhotoAskToLogIn() {
        // There is no login here, so the profile item and the photo item each raise a dialog, with
        // messageAlert4 and messageAlert2 checked in turn.
        MainActivity main = main(new Intent());
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.my_profile, 0);
        assertEquals(main.getString(R.string.messageAlert4), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.upload_photo, 0);
        assertEquals(main.getString(R.string.messageAlert2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void uploadsAProfilePhoto() throws Exception {
        user(username);
        login(username, false);
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.upload_photo, 0);
        // This Intent is reused at the end to open Account, and its "id" extra names the uploaded
        // file checked there.
        Intent intent = next();
        Upload upload = Robolectric.buildActivity(Upload.class, intent).setup().get();

        click(upload.findViewById(R.id.btn_scegli));
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The path is read relative to the working directory, so the test expects to run from the
        // module root.
        byte[] picture = Files.readAllBytes(Paths.get("src/main/res/drawable/intro_cerca.png"));
        // The PNG bytes are registered for this Uri in the content resolver and handed back as the
        // pick result, so Upload reads them from there before showing the image.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(upload.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertNotNull(((ImageView) upload.findViewById(R.id.imageView_upload)).getDrawable());

        // The upload answers asynchronously, and the dialog appearing is the sign that the server
        // replied.
        click(upload.findViewById(R.id.btn_carica));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Foto caricata", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Reopening the profile with the same Intent must give a url naming "<id>.png" under
        // uploads. The bytes downloaded from that url must equal the file read above, so the
        // upload has to send the picture's bytes unchanged.
        Account account = Robolectric.buildActivity(Account.class, intent).setup().get();
        waitFor(() -> account.account != null);
        String url = account.account.get("url");
        assertTrue(url.endsWith("/uploads/" + intent.getStringExtra("id") + ".png"));
        assertArrayEquals(picture, read(new URL(url).openStream()));
    }
}
