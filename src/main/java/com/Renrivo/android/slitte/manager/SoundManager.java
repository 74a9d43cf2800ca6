/*
 * Plays one audio URL at a time through a lazily created singleton that owns a single MediaPlayer.
 * initMediaPlayer must be called before playAsync: it stops and releases any previous player,
 * creates a new one on the music stream and sets its data source. playAsync prepares the player
 * asynchronously, and onPrepared starts playback. On completion or error, the completion callback
 * runs and the player that finished is released.
 */
package com.Renrivo.android.slitte.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.Renrivo.android.slitte.utils.callbacks.ICallback;

import java.io.IOException;

/**
 * managing audio playback
 */
public class SoundManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static SoundManager m_instance = null;

    private MediaPlayer m_mediaPlayer;
    private String m_dataSource;

    private ICallback m_completionCallback;

    public static SoundManager getInstance() throws IOException {
        if (m_instance == null) {
            SoundManager.m_instance = new SoundManager();
        }

        return SoundManager.m_instance;
    }

    public void initMediaPlayer(String url) throws IOException {
        if (m_mediaPlayer != null) {
            // Stopping is wrapped in a try because isPlaying or stop throw IllegalStateException
            // on a player in an invalid state, such as one already released by onCompletion;
            // release still runs afterwards.
            try {
                if (m_mediaPlayer.isPlaying()) {
                    m_mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }

        m_mediaPlayer = new MediaPlayer();

        // AudioStreamType should be always STREAM_MUSIC
        m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        m_dataSource = url;
        // setDataSource can throw IOException, which reaches the caller before any listeners are
        // attached.
        m_mediaPlayer.setDataSource(m_dataSource);

        m_mediaPlayer.setOnCompletionListener(this);
        m_mediaPlayer.setOnErrorListener(this);
    }

    public void setCompletionCallback(ICallback callback) {
        m_completionCallback = callback;
    }

    public void playAsync() {
        // The prepared listener is attached here rather than in initMediaPlayer, so playback
        // starts only after playAsync has been called and preparation has finished.
        m_mediaPlayer.setOnPreparedListener(this);
        m_mediaPlayer.prepareAsync();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (m_completionCallback != null) {
            m_completionCallback.callback();
        }

        // Releasing frees the native player; initMediaPlayer must create a new one before anything
        // plays again.
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        // Errors also trigger the completion callback, so a caller waiting for playback to end is
        // notified either way.
        if (m_completionCallback != null) {
            m_completionCallback.callback();
        }

        mediaPlayer.release();
        // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
        return true;
    }
}
