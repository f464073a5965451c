/*
 * Checks the first-run intro. The first MainActivity starts MyIntro, and the default preference
 * "firstStart" then turns false. A second MainActivity starts nothing, and the intro's skip button
 * finishes it.
 */
package com.melvetra.teachmenow.Start_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.melvetra.teachmenow.AppTestBase;
import com.melvetra.teachmenow.Main_activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IntroTest extends AppTestBase {

    /**
     * This is a field because it is assigned inside a lambda, which cannot assign a local variable
     * that is not effectively final.
     */
    Intent intro;

    @Test
    public void onlyTheFirstStartShowsTheIntroAndSkipClosesIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> (intro = next()) != null);
        assertEquals(MyIntro.class.getName(), intro.getComponent().getClassName());
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("firstStart", true));

        Robolectric.buildActivity(MainActivity.class).setup();
        // There is no condition to wait for when nothing should happen, so a fixed half-second
        // pause lets a late start appear before next() is checked.
        Thread.sleep(500);
        assertNull(next());

        MyIntro activity = Robolectric.buildActivity(MyIntro.class, intro).setup().get();
        click(activity.findViewById(com.github.paolorotolo.appintro.R.id.skip));
        assertTrue(activity.isFinishing());
    }
}
