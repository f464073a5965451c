/*
 * Collects the fields of a registration form, checks them in a fixed order, and hands the values
 * to a BackgroundWorker as a "register" request. onCreate binds the views and wires three helpers:
 * a date picker that writes day-month-year into the date field, a list dialog that fills the
 * title-of-study field, and a label that opens TermsActivity. OnReg reads and trims each field in
 * turn and stops at the first one that fails, marking only that field with an error. The displayed
 * date lives in mYear, mMonth and mDay, which onCreate seeds with today and the picker's listener
 * overwrites before updateDisplay rewrites the field.
 */
package com.melvetra.teachmenow.Login_registrazione;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvetra.teachmenow.R;
import com.melvetra.teachmenow.Terms.TermsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Views are bound once in onCreate; each str_ field holds the trimmed text OnReg last read, so
     * a field is only refreshed when validation gets that far.
     */
    EditText username, password, password2, nome, cognome, data, comune, titolo, email, cap, indirizzo;
    String str_nome, str_cognome, str_username,str_pass, str_pass2,str_data, str_comune, str_titolo, str_email, str_sesso, str_indirizzo, str_cap;
    RadioButton sesso_m , sesso_f;
    TextView mLabelTerms;
    /**
     * Passed to showDialog; onCreateDialog builds a DatePickerDialog only for this value.
     */
    static final int DATE_DIALOG_ID = 0;
    /**
     * The month is zero-based as Calendar and DatePicker supply it, so updateDisplay adds one
     * before showing it.
     */
    private int mYear, mMonth, mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        nome = (EditText)findViewById(R.id.et_nome);
        cognome = (EditText)findViewById(R.id.et_cognome);
        username = (EditText)findViewById(R.id.et_usernam);
        password = (EditText)findViewById(R.id.et_passw);
        password2 = (EditText)findViewById(R.id.et_passw2);
        data = (EditText) findViewById(R.id.et_data);
        comune = (EditText) findViewById(R.id.et_comune);
        cap= (EditText) findViewById(R.id.et_cap);
        titolo = (EditText) findViewById(R.id.au_titolo);
        email = (EditText) findViewById(R.id.et_email);
        sesso_m =(RadioButton) findViewById(R.id.radio_male);
        sesso_f = (RadioButton)findViewById(R.id.radio_female);
        indirizzo=(EditText) findViewById(R.id.et_address);
        mLabelTerms=(TextView) findViewById(R.id.SignupLabelTerms);
        Button expand = (Button) findViewById(R.id.expandTextRegister);


        titoli.add("Licenza elementare "); titoli.add("Licenza media ");
        titoli.add("Titolo di istruzione secondaria superiore (scolastica ed extrascolastica)");
        titoli.add("Diploma di istruzione secondaria superiore ");
        titoli.add("Diploma terziario extra-universitario ");
        titoli.add("Diploma universitario"); titoli.add("Laurea di primo livello ");titoli.add("Diploma di laurea ");
        titoli.add("Laurea specialistica a ciclo unico ");titoli.add("Laurea specialistica ");
        titoli.add("Master universitario di primo livello ");
        titoli.add("Master universitario di secondo livello ");titoli.add("Diploma di specializzazione ");
        titoli.add("Titolo di dottore di ricerca");


        listView = new ListView(this);
            data.setOnClickListener ( new View.OnClickListener ( ) {

                public void onClick(View v) {
                    // showDialog(int) routes to onCreateDialog, which opens the picker at the
                    // values currently held in mYear, mMonth and mDay.
                    showDialog(DATE_DIALOG_ID);
                }
            } );

        // Seeding with today means the date field is never blank on open; Calendar.MONTH is
        // zero-based, so March arrives as 2 and is shown as 3.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Because the field already has text here, the empty-date check in OnReg passes unless the
        // user clears the field.
        updateDisplay();

        mLabelTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), TermsActivity.class);
                startActivity(i);
            }
        });

        // The button and the title field both open the same chooser, so the title can be filled
        // without typing.
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialogWithListviewTitoli();

            }
        });

        titolo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialogWithListviewTitoli();

            }
        });


    }

    /**
     * Runs when the user confirms a date; the three fields are stored first so updateDisplay
     * formats the new values and the next picker opens at them.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener ( ) {

            @Override
            public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDisplay();
            }
        };
    ListView listView = null;
    List<String> titoli = new ArrayList<>();

    /**
     * Each nested check runs only when every earlier field passed, in the order nome, cognome,
     * username, password, confirmation, date, comune, title, address, cap, email, email format; a
     * single tap therefore sets at most one error and sends nothing unless all pass.
     */
    public void OnReg(View view){

                str_nome=nome.getText().toString().trim();

                if(TextUtils.isEmpty(str_nome)){
                    nome.setError(getString(R.string.nome_val));
                }else {

                        str_cognome=cognome.getText().toString().trim();

                        if(TextUtils.isEmpty(str_cognome)){
                            cognome.setError(getString(R.string.cogn));
                        }else{

                            str_username=username.getText().toString().trim();

                            if(TextUtils.isEmpty(str_username)) {

                                username.setError(getString(R.string.us_vuoto));

                            }else {


                                str_pass = password.getText().toString().trim();

                                // Length is measured after trimming, so "abc12" (5 chars) or "
                                // abc12  " both fail the six-character minimum.
                                if( str_pass.length()<6 ){
                                    password.setError(getString(R.string.pass_car));
                                    str_pass=null;
                                }else {
                                    str_pass2 = password2.getText().toString().trim();

                                    // contentEquals compares the two trimmed strings exactly, so a
                                    // difference in letter case alone fails the match.
                                    if (!str_pass.contentEquals(str_pass2)) {

                                        password2.setError(getString(R.string.pass_corr));
                                        str_pass2=null;
                                    } else {
                                        str_data = data.getText().toString().trim();

                                        if(TextUtils.isEmpty(str_data)){
                                            data.setError(getString(R.string.data_vuoto));
                                        }else{

                                            str_comune = comune.getText().toString().trim();

                                            if(TextUtils.isEmpty(str_comune)){
                                                comune.setError(getString(R.string.comune_vuoto));
                                            }else {

                                                str_titolo = titolo.getText().toString().trim();

                                                if(TextUtils.isEmpty(str_titolo)){
                                                    titolo.setError(getString(R.string.tit_vuoto));
                                                }else {

                                                    str_indirizzo = indirizzo.getText().toString().trim();

                                                    if (TextUtils.isEmpty(str_indirizzo)) {
                                                        indirizzo.setError(getString(R.string.ind_vuoto));
                                                    } else {
                                                        str_cap = cap.getText().toString().trim();

                                                        if (TextUtils.isEmpty(str_cap)) {
                                                            cap.setError(getString(R.string.cap_vuoto));
                                                        } else {
                                                            str_email = email.getText().toString().trim();

                                                            if (TextUtils.isEmpty(str_email)) {
                                                                email.setError(getString(R.string.Email_vuoto));
                                                            } else {
                                                                // isValidEmail returns true when the address is NOT valid
                                                                if (isValidEmail(str_email)) {
                                                                    email.setError(getString(R.string.formato_errato));
                                                                } else {

                                                                    // Sex falls back to "M" whenever the female button
                                                                    // is unchecked, including when neither button is
                                                                    // checked.
                                                                    if (sesso_f.isChecked()) {
                                                                        str_sesso = "F";
                                                                    } else {
                                                                        str_sesso = "M";
                                                                    }

                                                                    if ((str_nome.isEmpty()) || (str_cognome.isEmpty()) || (str_cap.isEmpty())
                                                                            || (str_username.isEmpty()) || (str_titolo.isEmpty()) ||
                                                                            (str_pass.isEmpty()) || (str_data.isEmpty()) ||
                                                                            (str_indirizzo.isEmpty()) || (str_email.isEmpty())) {

                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                                                                        builder.setIcon(android.R.drawable.ic_dialog_alert);

                                                                        builder.setMessage(R.string.campi_vuoti).setTitle(R.string.riemp)
                                                                                .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                            }
                                                                        });

                                                                        AlertDialog alert = builder.create();
                                                                        alert.show();


                                                                    } else {

                                                                        // The arguments are positional for BackgroundWorker:
                                                                        // the action "register" first, then nome, cognome,
                                                                        // username, password, date, comune, address, cap,
                                                                        // title, email and sex; the date goes as trimmed
                                                                        // d-m-yyyy, without the trailing space updateDisplay
                                                                        // adds.
                                                                        new BackgroundWorker(this).execute("register", str_nome, str_cognome, str_username, str_pass, str_data, str_comune, str_indirizzo, str_cap, str_titolo, str_email, str_sesso);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
    }


    private static boolean isValidEmail(String email) {
        return !(Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Day and month are written without zero padding and followed by a space; day 7 with month
     * index 0 becomes "7-1-" plus the year and a trailing space.
     */
    private void updateDisplay() {
        data.setText(
            new StringBuilder()
                    .append(mDay).append("-")
                    .append(mMonth + 1).append("-")
                    .append(mYear).append(" "));


        }



    /**
     * Any id other than DATE_DIALOG_ID yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {

            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;

        }
        return dialog;
    }

    /**
     * Shows a list of study titles; tapping one copies that exact string, trailing spaces
     * included, into the title field, which then satisfies the non-empty check in OnReg.
     */
    public void ShowAlertDialogWithListviewTitoli(){

            final String[] titoliDiStudio = {"Licenza elementare", "Licenza media ", "Titolo di istruzione secondaria superiore (scolastica ed extrascolastica)", "Diploma di istruzione secondaria superiore",
                    "Diploma terziario extra-universitario ", "Diploma universitario", "Laurea di primo livello ", "Diploma di laurea",
                    "Laurea specialistica a ciclo unico", "Laurea specialistica", "Master universitario di primo livello", "Master universitario di secondo livello", "Diploma di specializzazione ",
                    "Titolo di dottore di ricerca"};

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setTitle("Seleziona un titolo di studio");

            dialogBuilder.setItems(titoliDiStudio, new DialogInterface.OnClickListener() {

                @Override public void onClick(DialogInterface dialog, int item) {
                    titolo.setText(titoliDiStudio[item]);
                }

            });
            //Create alert dialog object via builder
            AlertDialog alertDialogObject = dialogBuilder.create();
            //Show the dialog
            alertDialogObject.show();

    }
    }
