/*
 * Shows the new-ad form as tabs in a ViewPager. The publish button sends both tabs' data as one
 * "insert" request through BackgroundWorker, adding the author's name and e-mail from the starting
 * intent. The server's answer is shown as a toast, and then the screen closes.
 */
package com.melvetra.teachmenow.Inserimento_annuncio;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.melvetra.teachmenow.Login_registrazione.BackgroundWorker;
import com.melvetra.teachmenow.R;

//PUBBLICAZIONE DI UN ANNUNCIO: scheda "Generali" (First_tab) e "Specifiche" (Second_tab)
public class AdsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_ads);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Nuovo annuncio");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The TabLayout below builds its tabs from this adapter, so the adapter must be set first.
        viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.btn_pubblica).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pubblica();
            }
        });
    }

    void pubblica() {
        String[] generali = First_tab.getDati();
        String[] specifiche = Second_tab.getDati();
        // The arguments follow BackgroundWorker's insert field order: general items 0, 1, 3, 4 and
        // 5, then specific items 0 to 2, then the nome and email extras. General item 2 is not
        // sent.
        new BackgroundWorker(this) {
            @Override
            protected void onPostExecute(String result) {
                Toast.makeText(getApplicationContext(), result != null ? result : "Il server non risponde.", Toast.LENGTH_LONG).show();
                // This runs even when result is null, so the screen also closes after a failed
                // request.
                finish();
            }
        }.execute("insert", generali[0], generali[1], generali[3], generali[4], generali[5],
                specifiche[0], specifiche[1], specifiche[2],
                getIntent().getStringExtra("nome"), getIntent().getStringExtra("email"));
    }
}
