/*
 * Builds MainActivity from an empty Intent and checks that it opens on the home screen. The
 * toolbar reads "Home annunci", the static navigation menu holds all six listed items, and the
 * header name view shows "Utente".
 */
package com.melvetra.teachmenow.Main_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.melvetra.teachmenow.AppTestBase;
import com.melvetra.teachmenow.R;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsOnTheHomeScreen() throws Exception {
        MainActivity main = main(new Intent());

        assertEquals("Home annunci", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        for (int item : new int[] {R.id.nav_home, R.id.select_area, R.id.my_profile, R.id.upload_photo, R.id.nav_login, R.id.exit_account}) {
            assertNotNull(MainActivity.navigationView.getMenu().findItem(item));
        }
        assertEquals("Utente", ((TextView) main.findViewById(R.id.txtNameH)).getText().toString());
    }
}
