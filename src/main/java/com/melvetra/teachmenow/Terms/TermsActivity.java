/*
 * Displays the terms-of-use screen by inflating its layout; it holds no state and handles no
 * input.
 */
package com.melvetra.teachmenow.Terms;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melvetra.teachmenow.R;

//TERMINI D'USO
public class TermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
    }
}
