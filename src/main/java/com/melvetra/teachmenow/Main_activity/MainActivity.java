/*
 * Hosts the app's main screen: a navigation drawer, an ad banner, a floating action button and a
 * content area that starts with FirstFragment. Login state lives in the private preferences file
 * "Le mie impostazioni TMN", whose "log" and "ricordami" flags loggato reads into 'l', 'r' or 'n'
 * while refreshing the drawer header through setAccount. The button and the drawer items branch on
 * that result, opening the ad, account or upload screens for a logged-in user and otherwise
 * offering the login screen through a yes/no dialog. A double back press, or this screen
 * finishing, wipes the stored login unless remember-me was set.
 */
package com.melvetra.teachmenow.Main_activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetra.teachmenow.Inserimento_annuncio.AdsActivity;
import com.melvetra.teachmenow.Login_registrazione.ActivityLogin;
import com.melvetra.teachmenow.Profilo.Account;
import com.melvetra.teachmenow.Profilo.Upload;
import com.melvetra.teachmenow.Profilo.Visione_foto_whatsapp;
import com.melvetra.teachmenow.R;
import com.melvetra.teachmenow.Selezione_annunci.FirstFragment;
import com.melvetra.teachmenow.Selezione_regioni.SecondArea;
import com.melvetra.teachmenow.Start_app.MyIntro;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{


    /**
     * Set by setAccount('l') from the stored "id" and passed as the "id" extra to the account and
     * upload screens; it stays at its last value after logout.
     */
    public static String idUser;
    static int id;
    FragmentManager fragmentManager;
    public static FloatingActionButton fab;
    boolean log, ricordami;
    public static NavigationView navigationView;
    View header;
    private String url;
    /**
     * Milliseconds of the last back press; it starts at zero, so the first press always just shows
     * the hint.
     */
    private long onRecentBackPressedTime;
    private Menu Miomenu;
    public HashMap<String, String> credenziali=new HashMap<>(); // map usata per passare informazioni ad AdsActivity

    public boolean isFirstStart;

    public MainActivity(){
        fragmentManager = getFragmentManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // First-run check on a separate thread: when "firstStart" is missing or true it opens
        // MyIntro and stores false so later launches skip it; the rest of onCreate runs meanwhile,
        // so the main screen is built either way.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                isFirstStart = prefs.getBoolean("firstStart", true);

                if (isFirstStart) {
                    Intent i = new Intent(getApplicationContext(), MyIntro.class);
                    startActivity(i);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putBoolean("firstStart", false);
                    e.apply();
                }
            }

        });

        t.start();
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);

        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        navigationView = (NavigationView)findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        header = navigationView.getHeaderView(0);

        // Tag 1 means a custom photo URL is stored, and only then does a tap open the full-size
        // viewer with that URL; tag 2 (default photo or logged out) ignores taps. Both branches of
        // setAccount set a tag, and onCreate reaches one through loggato before any tap can
        // arrive.
        final ImageView imageView2 = (ImageView) header.findViewById(R.id.imageViewAccount);
                imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((int)imageView2.getTag() == 1) {
                    Intent i = new Intent(getApplicationContext(), Visione_foto_whatsapp.class);
                    i.putExtra("url", url);
                    startActivity(i);
                }
            }
        });

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_main, new FirstFragment()).commit();

        // Each loggato() call rereads the preferences and already calls setAccount; 'l' and 'r'
        // both map to the logged-in header, since the header does not show remember-me.
        if(loggato()=='l'|| loggato()=='r'){
            setAccount('l');

        }else if(loggato()=='n'){
            setAccount('n');

        }


        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Rechecked on every tap, so a login made in another screen takes effect;
                // credenziali holds what the most recent setAccount('l') stored.
                if(loggato()=='l'|| loggato()=='r') {

                    Intent i = new Intent(getApplicationContext(), AdsActivity.class);
                    i.putExtra("nome", credenziali.get("nome"));
                    i.putExtra("email", credenziali.get("email"));
                    startActivity(i);

                }else{
                    showDialog(
                            getResources().getString(R.string.titoloAlert),
                            getResources().getString(R.string.messageAlert)
                    );
                }
            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        fragmentManager.beginTransaction().replace(R.id.content_main, new FirstFragment()).commit();
        getSupportActionBar().setTitle(R.string.title_home);
    }


    /**
     * Returns 'r' when logged in with remember-me, 'l' when logged in without it, 'n' otherwise;
     * missing keys read as false, so a fresh install gives 'n'. It also updates the ricordami
     * field that onBackPressed and onStop rely on.
     */
    char loggato(){
        SharedPreferences pref = getSharedPreferences("Le mie impostazioni TMN", MODE_PRIVATE);
        ricordami=pref.getBoolean("ricordami",false);
        log=pref.getBoolean("log",false);
        char controllo;
        if(log){
            setAccount('l');
            if(ricordami){
                controllo='r';
            }else{
                controllo='l';
            }
        }else{
            setAccount('n');
            controllo='n';
        }
        return controllo;
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }


    /**
     * Every branch falls through to closing the drawer, and returning true marks the item as
     * handled.
     */
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        id = item.getItemId();

        if (id == R.id.nav_home) {
            item.setChecked(item.isChecked());
            fragmentManager.beginTransaction().replace(R.id.content_main, new FirstFragment()).commit();
            getSupportActionBar().setTitle("Home annunci");

        } else if (id == R.id.my_profile) {
            item.setChecked(item.isChecked());

            if(loggato()=='l'|| loggato()=='r') {
                Intent i = new Intent(this, Account.class);

                i.putExtra("id", idUser);
                startActivity(i);
            }else{
                showDialog(
                        getResources().getString(R.string.titoloAlert),
                        getResources().getString(R.string.messageAlert4)
                );
            }

        }else if (id == R.id.nav_login) {
            item.setChecked(item.isChecked());

            Intent i = new Intent(this, ActivityLogin.class);
            startActivity(i);


        } else if (id == R.id.upload_photo){
            if (loggato()=='l'|| loggato()=='r') {
                Intent i = new Intent(this, Upload.class);
                i.putExtra("id", idUser);

                startActivity(i);
            }else{
                showDialog(
                        getResources().getString(R.string.titoloAlert),
                        getResources().getString(R.string.messageAlert2)
                );

            }

        } else if (id == R.id.select_area) {
            item.setChecked(!item.isChecked());
            fragmentManager.beginTransaction().replace(R.id.content_main, new SecondArea()).commit();
            getSupportActionBar().setTitle(R.string.sel_loc);


        }
        else if (id == R.id.exit_account) {

            // clear() removes every key in the login file, including name, email, id and photo
            // URL, then both flags are written false so later loggato calls return 'n'.
            SharedPreferences pref = getSharedPreferences("Le mie impostazioni TMN", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            item.setChecked(item.isChecked());
            editor.clear();
            editor.putBoolean("log", false);
            editor.putBoolean("ricordami", false);
            editor.apply();
            setAccount('n');

            Intent i = new Intent(this, ActivityLogin.class);
            startActivity(i);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;

    }

    /**
     * 'l' fills the header from the user that ActivityLogin stored in "Le mie impostazioni TMN"; 'n' restores
     * the anonymous header. Any other char changes nothing.
     */
    public void setAccount(char log){

        ImageView imageView;
        TextView txtNome;
        TextView txtUsername;

        if(log=='l') {
            SharedPreferences pref = getSharedPreferences("Le mie impostazioni TMN", MODE_PRIVATE);
            header = navigationView.getHeaderView(0);
            imageView = (ImageView) header.findViewById(R.id.imageViewAccount);
            txtNome =  (TextView) header.findViewById(R.id.txtNameH);
            txtUsername = (TextView) header.findViewById(R.id.txtUsernameH);
            String name = pref.getString("nome", null);
            String cognome = pref.getString("cognome", null);
            String user = pref.getString("username", null);
            String email = pref.getString("email", null);
            idUser = pref.getString("id", null);
            url = pref.getString("url", null);
            txtNome.setText(name + " " + cognome);
            txtUsername.setText(email);
            Picasso.with(this)
                    .load(url)
                    .into(imageView);
            String url_profile = "http://tutoring.example/register/AndroidImageUpload/uploads/profile.png";
            imageView.setTag(1);
            // no stored url is treated like the default profile photo
            if (url == null || url.equalsIgnoreCase(url_profile)) {
                imageView.setTag(2);

            }else{
                imageView.setTag(1);

            }
            // "nome" joins first name and surname with no separator, so first name "A" and surname
            // "B" are sent to AdsActivity as "AB".
            credenziali.put("email", email);
            credenziali.put("nome", name+cognome);

        }else if(log=='n'){
            // Uses the header reference onCreate stored, which is set before any call can reach
            // this branch.
            imageView = (ImageView) header.findViewById(R.id.imageViewAccount);
            txtNome =  (TextView) header.findViewById(R.id.txtNameH);
            txtUsername = (TextView) header.findViewById(R.id.txtUsernameH);
            txtNome.setText(R.string.User);
            txtUsername.setText(null);
            imageView.setImageResource(R.drawable.profile_default_photo);
            imageView.setTag(2);
        }

    }


    /**
     * Only the positive button leads to the login screen; the negative one just dismisses.
     */
    private void showDialog(String title, String message) throws Resources.NotFoundException {
        new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getApplicationContext(),ActivityLogin.class);
                startActivity(i);
            }
        })

        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .show();
    }


    // l'utente ha premuto il tasto indietro
    @Override
    public void onBackPressed() {
        // A press more than 2000 ms after the previous one only records the time and shows the
        // hint; a second press within that window exits.
        if (System.currentTimeMillis() - onRecentBackPressedTime > 2000) {
            onRecentBackPressedTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.back, Toast.LENGTH_SHORT).show();
        }else{
            // ricordami reflects the last loggato call; without remember-me the login is wiped
            // before the app exits.
            if(!ricordami){
                SharedPreferences pref = getSharedPreferences("Le mie impostazioni TMN", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.putBoolean("log", false);
                editor.apply();
            }
            // killProcess ends the app at once, so the clearing above is done here rather than
            // left to onStop.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onStop() {
        // Without remember-me the stored login is cleared when this screen closes; opening another
        // screen of the app stops it too, and keeps the login.
        if(!ricordami && isFinishing()){
            SharedPreferences pref = getSharedPreferences("Le mie impostazioni TMN", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.putBoolean("log", false);
            editor.apply();
        }
        super.onStop();
    }
}
