/*
 * Builds its only view in code: a VideoView with a media controller, fed the URL from the intent.
 * Finishing on completion or error means the activity never outlives its video.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video of INTENT_EXTRA_URL full screen and closes when it ends or fails.
 */
public class FullScreenVideoActivity extends Activity
{
	public static final String INTENT_EXTRA_URL = "INTENT_EXTRA_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content is set, and setContentView follows
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String url = getIntent() != null ? getIntent().getStringExtra(INTENT_EXTRA_URL) : null;
		// Without a URL the activity closes at once, before any view is set.
		if(url == null)
		{
			finish();
			return;
		}

		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(url));
		// Calling start right away is allowed; VideoView begins playback once preparation
		// finishes.
		videoView.start();
	}
}
