package com.melvetra.teachmenow.Main_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.melvetra.teachmenow.AppTestBase;
import com.melvetra.teachmenow.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsOnTheHomeScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Home annunci", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertNotNull(MainActivity.navigationView.getMenu().findItem(R.id.select_area));
        assertEquals("Utente", ((TextView) main.findViewById(R.id.txtNameH)).getText().toString());
    }
}
