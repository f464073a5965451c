/*
 * Shows a single image full screen, taking its URL from the "url" extra of the launching intent.
 * onCreate sets up the toolbar with an up arrow and an empty title, binds the views, and then
 * calls loadImage, which hands the URL to Picasso with this activity as the Callback. When loading
 * ends, onSuccess or onError hides the loading overlay and shows the image view. On error, the
 * view shows Picasso's error drawable instead of the photo. The action menu is inflated from
 * activity_photoview_actions, but only the home item is handled here.
 */
package com.melvetra.teachmenow.Profilo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.melvetra.teachmenow.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class Visione_foto_whatsapp extends AppCompatActivity implements Callback {

	private static final String TAG = "photo_view_activity";
	LinearLayout mContentScreen;
	RelativeLayout mLoadingScreen;
	Toolbar toolbar;
	String imgUrl;
	ImageLoader imageLoader;
	ImageView photoView;
	ProgressBar progressBar;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		/**
		 * Set Up Toolbar
		 */
		final Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_photo);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		/**
		 * Retrieve Data
		 */
		final Intent mIntent = getIntent();
		imgUrl = mIntent.getStringExtra("url");


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Zero elevation removes the toolbar's shadow over the photo.
		getSupportActionBar().setElevation(0);
		mContentScreen= (LinearLayout) findViewById(R.id.PhotoViewContentScreen);
		mLoadingScreen = (RelativeLayout)findViewById(R.id.PhotoViewLoadingScreen);
		photoView = (ImageView)findViewById(R.id.photoImageView);


		// An empty title leaves the toolbar with only the up arrow and the menu actions.
		getSupportActionBar().setTitle("");
		loadImage(imgUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.activity_photoview_actions, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				return true;
			// Other menu items go to the default handling, since no action is coded for them here.
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Loads the image into the photo view with Picasso
	 * @param uri URI of the image that need to load
	 */
	private synchronized void loadImage(final String uri) {

		// Passing this as the Callback is what later triggers onSuccess or onError, which remove
		// the loading overlay.
		Picasso.with(this)
				.load(uri)
				.error(R.drawable.ic_action_send)
				.into(photoView,this);

	}

	@Override
	public void onSuccess() {
		photoView.setVisibility(View.VISIBLE);
		mLoadingScreen.setVisibility(View.GONE);
	}

	@Override
	public void onError() {
		photoView.setVisibility(View.VISIBLE);
		mLoadingScreen.setVisibility(View.GONE);
	}
}
