/*
 * Shows the images of one album, passed in as a parcelable extra, in a grid. handleIntent sets the
 * album name as the action bar title, shows the description header only when there is text, loads
 * the album's images from the database and builds an AlbumImageAdapter. onCreate has to call
 * handleIntent before attaching the adapter, because that is where the adapter is created; without
 * the extra the grid gets no adapter. The same adapter serves as the grid's item click listener.
 * The app's foreground flag is set on resume and cleared on pause.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.adapters.AlbumImageAdapter;
import com.Renrivo.android.slitte.data.model.Album;

/**
 * Shows the images of an album in a grid
 */
public class PhotoAlbumImagesActivity extends BaseActivity {

	/**
	 * Bundle key for album
	 */
	public static final String INTENT_EXTRA_ALBUM_DATA = "INTENT_EXTRA_ALBUM_DATA";

	/**
	 * Set only when the intent carries the album extra.
	 */
	private Album m_album;

	private GridView m_gvPhotoGallery;
	private AlbumImageAdapter m_aiaImagesAdapter;
	private TextView m_tvInfoHeader;
	private View m_vInfoHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.enter();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbumimages);
		
		findViewById(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
		
		m_gvPhotoGallery = (GridView) findViewById(R.id.gvPhotoAlbumGallery);

		m_vInfoHeader = findViewById(R.id.vAlbumInfoHeader);
		// The text view is looked up inside the header view, not across the whole layout.
		m_tvInfoHeader = (TextView) m_vInfoHeader.findViewById(R.id.tvText);
		m_tvInfoHeader.setTextColor(ColorManager.getINSTANCE().getBodyText());

		if (getIntent() != null) {
			handleIntent(getIntent());
		}
		
		// The adapter stays null when the intent lacks the album extra, in which case the grid is
		// left without data or click handling.
		if (m_gvPhotoGallery != null && m_aiaImagesAdapter != null) {
			m_gvPhotoGallery.setAdapter(m_aiaImagesAdapter);
			// Register click listener
			m_gvPhotoGallery.setOnItemClickListener(m_aiaImagesAdapter);
		}
	}

	@Override
	protected void onResume() {
		Logger.enter();
		super.onResume();
		SlitteApp.setIsActivityInForground(true);
	}

	@Override
	protected void onStart() {
		Logger.enter();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.enter();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Logger.enter();
		// Release the adapter reference
		m_aiaImagesAdapter = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.enter();
		super.onPause();
		SlitteApp.setIsActivityInForground(false);
	}

	/**
	 * Handle passed intent for displaying the album
	 * 
	 * @param _intent
	 */
	private void handleIntent(Intent _intent) {
		Logger.enter();

		// Check for needed intents
		if (_intent.hasExtra(PhotoAlbumImagesActivity.INTENT_EXTRA_ALBUM_DATA)) {
			m_album = _intent.getParcelableExtra(PhotoAlbumImagesActivity.INTENT_EXTRA_ALBUM_DATA);

			getSupportActionBar().setTitle(m_album.getName());

			// TextUtils.isEmpty treats both null and "" as empty; in that case the scroll view and
			// the header are both hidden.
			if (!TextUtils.isEmpty(m_album.getDescription())) {
				findViewById(R.id.svAlbumsInfo).setVisibility(View.VISIBLE);
				m_vInfoHeader.setVisibility(View.VISIBLE);
				m_tvInfoHeader.setText(m_album.getDescription());
			} else {
				findViewById(R.id.svAlbumsInfo).setVisibility(View.GONE);
				m_vInfoHeader.setVisibility(View.GONE);
			}

			// Load the album images from the database
			m_album.setImages(DBAlbumsManager.getInstance().getAlbumImages(m_album.getId()));

			// Load correct album adapter
			// Fill data
			m_aiaImagesAdapter = new AlbumImageAdapter(this, m_album);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.enter();

		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		Logger.enter();
		// Finishes directly instead of calling super.onBackPressed.
		finish();
	}
}
