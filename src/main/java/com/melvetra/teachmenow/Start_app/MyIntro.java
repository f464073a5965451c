/*
 * Shows a three-slide introduction and closes itself when the user skips or finishes. Each slide
 * has a title, a text resource, an image and its own background colour.
 */
package com.melvetra.teachmenow.Start_app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.melvetra.teachmenow.R;

//INTRODUZIONE MOSTRATA AL PRIMO AVVIO
public class MyIntro extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last argument is the slide's background colour as an opaque ARGB int.
        addSlide(AppIntroFragment.newInstance("Cerca", getString(R.string.intro_cerca), R.drawable.intro_cerca, 0xFF3F51B5));
        addSlide(AppIntroFragment.newInstance("Contatta", getString(R.string.intro_contatta), R.drawable.intro_contatta, 0xFF00796B));
        addSlide(AppIntroFragment.newInstance("Pubblica", getString(R.string.intro_pubblica), R.drawable.intro_pubblica, 0xFFE65100));
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // finish follows the library callback, so either button leaves the intro.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }
}
