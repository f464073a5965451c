/*
 * Lets the user pick an image, previews it, and uploads it as Base64 together with the id extra
 * from the starting intent. The upload button stays disabled until onActivityResult has read a
 * picked image into immagine. Its click therefore never encodes a null array.
 */
package com.melvetra.teachmenow.Profilo;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.melvetra.teachmenow.Login_registrazione.BackgroundWorker;
import com.melvetra.teachmenow.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

//CARICAMENTO DELLA FOTO DEL PROFILO
public class Upload extends AppCompatActivity {

    /**
     * This request code ties the picker's answer to this screen's startActivityForResult call.
     */
    static final int PICK_IMAGE = 1;
    ImageView imageView;
    View btnCarica;
    byte[] immagine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        imageView = (ImageView) findViewById(R.id.imageView_upload);
        btnCarica = findViewById(R.id.btn_carica);
        // nothing to send until an image is chosen
        btnCarica.setEnabled(false);

        findViewById(R.id.btn_scegli).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "Scegli un'immagine"), PICK_IMAGE);
            }
        });

        btnCarica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends as the "upload" type, which BackgroundWorker maps to its id and image
                // fields; the default result dialog shows the answer.
                new BackgroundWorker(Upload.this).execute("upload", getIntent().getStringExtra("id"),
                        Base64.encodeToString(immagine, Base64.DEFAULT));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing intent leaves the previous image and the button state
        // untouched.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                InputStream is = getContentResolver().openInputStream(data.getData());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the stream in 8 KB chunks until read returns -1.
                for (int n; (n = is.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                is.close();
                immagine = bytes.toByteArray();
                // The preview decodes the same bytes that will be sent. If they are not a
                // decodable image, the bitmap is null but the button is still enabled.
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(immagine, 0, immagine.length));
                btnCarica.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
