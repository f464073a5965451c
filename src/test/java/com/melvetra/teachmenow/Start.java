/*
 * Builds MainActivity without an Intent and waits until either the card list gets an adapter or
 * the no-ads screen shows. It then prints the toolbar title, followed either by the no_ads string
 * or by one line per card giving title, location and rate separated by " | ".
 */
package com.melvetra.teachmenow;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.melvetra.teachmenow.Main_activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start (README): the back-end stand-in, then the launcher activity in its host; prints the home screen. */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.cardViewRV);
        View noAds = main.findViewById(R.id.ProfileContentNoAdsScreen_home);
        waitFor(() -> list.getAdapter() != null || noAds.getVisibility() == View.VISIBLE);
        System.out.println("== " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        if (noAds.getVisibility() == View.VISIBLE) {
            System.out.println(main.getString(R.string.no_ads));
            return;
        }
        for (View card : cards(list)) {
            System.out.println(text(card, R.id.name) + " | " + text(card, R.id.loca) + " | " + text(card, R.id.tariffa));
        }
    }
}
