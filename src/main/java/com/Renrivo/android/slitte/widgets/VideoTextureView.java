/*
 * Plays a looping video from a path into the view's own SurfaceTexture, scaled center-crop. The
 * view is its own SurfaceTextureListener. When the texture appears, a Surface is wrapped around it
 * and start() builds or rebuilds the MediaPlayer. mCurrentState mirrors the player, moving from
 * IDLE to PREPARING to PLAYING and back to IDLE, with PAUSED in between. Releasing the texture
 * destroys the player and the surface.
 */
package com.Renrivo.android.slitte.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private final static int STATE_ERROR = -1;
    private final static int STATE_IDLE = 0;
    private final static int STATE_PREPARING = 1;
    private final static int STATE_PREPARED = 2;
    private final static int STATE_PLAYING = 3;
    private final static int STATE_PAUSED = 4;
    private final static int STATE_PLAYBACK_COMPLETED = 5;

    private String videoPath;
    private MediaPlayer mediaPlayer;
    /**
     * The surface created for this view's own texture.
     */
    private Surface surface;
    /**
     * Video pixel size read from metadata; both stay 0 until calculateVideoSize succeeds.
     */
    private float videoWidth, videoHeight;
    private int mCurrentState = STATE_IDLE;
    /**
     * Set by setVideoPath and cleared by every start() call, whether or not a player was built.
     */
    private boolean sourceChanged;

    private static final String TAG = VideoTextureView.class.getSimpleName();

    public VideoTextureView(Context context) {
        super(context);
        init();
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setVideoPath(String videoPath, boolean forceChange) {
        Log.e(TAG, "setVideoPath()");
        // The first path set leaves the flag false unless forced, since start() builds a player
        // anyway when none exists; a path differing only in case counts as unchanged.
        if ((this.videoPath != null && !this.videoPath.equalsIgnoreCase(videoPath)) ||
                forceChange) {
            sourceChanged = true;
        }
        this.videoPath = videoPath;

    }

    private void init() {
        Log.e(TAG, "init()");
        setSurfaceTextureListener(this);
    }

    /**
     * Rebuilds the player if the source changed, if none exists yet, or if one exists but is not
     * PLAYING (preparing, paused or stopped). A playing player with an unchanged source is left as
     * is, so start() after pause() rebuilds rather than resumes.
     */
    public void start() {
        Log.e(TAG, "start()");
        if (videoPath != null) {
            if (sourceChanged && mediaPlayer != null) {
                destroy();
                setMediaPlayer();
            } else if (mediaPlayer == null) {
                setMediaPlayer();
            } else if (!isInPlaybackState()) {
                destroy();
                setMediaPlayer();
            }
        }
        sourceChanged = false;
    }

    public void resume() {
        Log.e(TAG, "resume()");
        // Only a paused player resumes; the scale is applied again because the view size may have
        // changed meanwhile.
        if (mediaPlayer != null && mCurrentState == STATE_PAUSED) {
            mediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            updateVideoSize();
        }
    }

    public void pause() {
        Log.e(TAG, "pause()");
        if (mediaPlayer != null && isInPlaybackState() && mCurrentState != STATE_PAUSED) {
            mCurrentState = STATE_PAUSED;
            mediaPlayer.pause();
        }
    }

    public void stop() {
        Log.e(TAG, "stop()");
        if (mediaPlayer != null) {
            // mediaPlayer.stop() is only issued while PLAYING. reset() keeps the object, but its
            // IDLE state makes the next start() destroy and rebuild it.
            if (isInPlaybackState()) {
                mediaPlayer.stop();
            }
            mCurrentState = STATE_IDLE;
            mediaPlayer.reset();
        }
    }

    /**
     * Destroys the media player
     */
    public void destroy() {
        Log.e(TAG, "destroy()");
        if (mediaPlayer != null) {
            if (isInPlaybackState()) {
                mediaPlayer.stop();
            }
            mCurrentState = STATE_IDLE;
            mediaPlayer.release();
            // Nulling the field lets start() and setMediaPlayer create a fresh instance.
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e(TAG, "onSurfaceTextureAvailable()");
        surface = new Surface(surfaceTexture);
        // A start() before the texture existed gave the player a null surface. If it already
        // plays, it gets the surface here. If it is still PREPARING, the start() below tears it
        // down and rebuilds it with the surface.
        if (isInPlaybackState() && mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
        start();
        updateVideoSize();
    }

    private void setMediaPlayer() {
        Log.e(TAG, "setMediaPlayer()");
        // Reads the dimensions before playback so the center-crop scale is ready when frames
        // arrive.
        calculateVideoSize();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            // On failure the method returns with the new player kept but mCurrentState unchanged.
            mediaPlayer.setDataSource(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mediaPlayer.setSurface(surface);
        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return;
        }
        // Set only after prepareAsync accepted the call. The listener moves to PLAYING once
        // preparation ends.
        mCurrentState = STATE_PREPARING;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mCurrentState = STATE_PLAYING;
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e(TAG, "onSurfaceTextureSizeChanged()");
        updateVideoSize();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.e(TAG, "onSurfaceTextureDestroyed()");
        // The player is torn down before its output surface is released.
        destroy();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the SurfaceTexture be released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void calculateVideoSize() {
        Log.e(TAG, "calculateVideoSize()");
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(videoPath);
            String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoHeight = Float.parseFloat(height);
            videoWidth = Float.parseFloat(width);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If the metadata read failed, width and height keep their old values: 0 and 0 the first
        // time.
        updateVideoSize();
    }

    // Scales the view so the video fills it while keeping its aspect ratio (center crop)
    private void updateVideoSize() {
        Log.e(TAG, "updateVideoSize()");
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        // Example: a 1920x1080 video (1.778) in a 1080x1920 view (0.5625) gives scaleX
        // 1.778/0.5625, about 3.16, widening the frame around the center and cropping the sides.
        // With 0/0 sizes both ratios are NaN, every comparison fails, and the scale stays 1.
        float videoScale = videoWidth / videoHeight;
        float viewScale = (float) getWidth() / (float) getHeight();
        if (videoScale > viewScale) {
            scaleX = videoScale / viewScale;
        } else if (viewScale > videoScale) {
            scaleY = viewScale / videoScale;
        }
        int pivotPointX = getWidth() / 2;
        int pivotPointY = getHeight() / 2;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);
        setTransform(null);
        setTransform(matrix);
    }

    private boolean isInPlaybackState() {
        Log.e(TAG, "isInPlaybackState()");
        // Of the states this class assigns, only PLAYING counts. PREPARING and PAUSED are
        // excluded, so stop() and destroy() skip mediaPlayer.stop() for them.
        return
                (mediaPlayer != null &&
                        mCurrentState != STATE_IDLE &&
                        mCurrentState != STATE_ERROR &&
                        mCurrentState != STATE_PAUSED &&
                        mCurrentState != STATE_PREPARING);
    }

}
