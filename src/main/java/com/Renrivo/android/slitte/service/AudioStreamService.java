/*
 * Streams audio from a URL with MediaPlayer as a foreground service. A play request resolves a
 * .m3u or .pls playlist on a background thread: the first http line becomes the stream and the
 * rest are queued as fallbacks for playback errors. Preparation is asynchronous; 500 ms after
 * onPrepared, StatusTask posts the ongoing notification with a stop action. Stop intents, loss of
 * audio focus, and leaving Wi-Fi while the Wi-Fi-only preference is set all tear down the player
 * and the Wi-Fi lock. The shared m_bIsPlaying flag is broadcast over the EventBus after every
 * change.
 */
package com.Renrivo.android.slitte.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;

public class AudioStreamService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, 
													MediaPlayer.OnInfoListener, AudioManager.OnAudioFocusChangeListener
{
	// Extras für Intents
	public static final String ACTION_PLAY = "com.Renrivo.android.slitte.START_STREAM";
	/**
	 * Also sent by the Stop button of the notification built in StatusTask.
	 */
	public static final String ACTION_STOP = "com.Renrivo.android.slitte.STOP_STREAM";
	/**
	 * The URL in this extra is only used when no stream URL is stored in the preferences.
	 */
	public static final String INTENT_EXTRA_STREAM_URL = "INTENT_EXTRA_STREAM_URL";
	
	/**
	 * Fixed ID, so each startForeground replaces the same single notification.
	 */
	private static final int NOTIFICATION_ID = 771177;
	
	

	private MediaPlayer m_mediaPlayer = null;
	private WifiManager.WifiLock m_wifiLock = null;
	/**
	 * Set to true as soon as a play request is accepted, before the stream is ready. A second
	 * ACTION_PLAY that arrives while the playlist is still being resolved is therefore ignored.
	 */
	private boolean m_bIsPlaying = false;
	/**
	 * The resolved stream URL, which is reused to restart playback when audio focus comes back.
	 */
	private String m_strStreamURL = null;
	private Queue<String> m_streamURLQueue = null;
	private StatusTask m_statusTask = null;
	/**
	 * Bound to the main looper, so StatusTask runs on the UI thread.
	 */
	private Handler m_handler = null;
	
	public AudioStreamService()
	{
		Logger.enter();
		// The URLs stay in playlist order, so the first one plays and the rest are fallbacks.
		this.m_streamURLQueue = new LinkedList<String>();
		this.m_handler = new Handler(SlitteApp.getAppContext().getMainLooper());
		try
		{
			// A failed registration is only logged; the service keeps working.
			EventBus.getInstance().register(this);
		} catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		Logger.enter();
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Logger.enter();
		
		if(intent != null && !TextUtils.isEmpty(intent.getAction()))
		{
			// The stored preference URL takes precedence and is also written into the intent's
			// extra.
			String tmpstreamURL = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);
			if(tmpstreamURL != null)
			{
				intent.putExtra(INTENT_EXTRA_STREAM_URL , tmpstreamURL);
			}
			else if(intent.hasExtra(INTENT_EXTRA_STREAM_URL))
			{
				tmpstreamURL = intent.getStringExtra(INTENT_EXTRA_STREAM_URL);
			}
			final String streamURL = tmpstreamURL;
			
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Playback starts only for ACTION_PLAY with a known URL while nothing is playing. Any
			// other case falls through to the stop and connectivity branches.
			if(intent.getAction().equals(ACTION_PLAY) && streamURL != null && !this.m_bIsPlaying)
			{
				this.m_bIsPlaying = true;
				// Eigener Listener soll informiert werden
				mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				
				// parsePlaylist does network I/O, so it runs off the main thread. onPostExecute
				// then runs on the main thread and hands the result to init.
				TaskExecutor.executeAsyncTask(new AsyncTask<Void,Void,String>()
				{

					@Override
					protected String doInBackground(Void... params)
					{
						AudioStreamService.this.m_strStreamURL = parsePlaylist(streamURL);
						return AudioStreamService.this.m_strStreamURL;
					}

					@Override
					protected void onPostExecute(String s)
					{
						try
						{
							// A null URL after a failed playlist read ends in an exception: the
							// service then reports not playing and stops.
							init(AudioStreamService.this.m_strStreamURL);
						} catch (Exception e)
						{
							e.printStackTrace();
							Logger.e(e.getMessage());
							AudioStreamService.this.m_bIsPlaying = false;
							EventBus.getInstance().post(getCurrentStatus());
							stopSelf();
						}
					}
				}, new Void[]{});
			}
			else if(intent.getAction().equals(ACTION_STOP))
			{
				// The player is stopped and released, the notification is removed, and the UI is
				// told that playback stopped.
				if(this.m_mediaPlayer != null)
				{
					this.m_mediaPlayer.stop();
					this.m_mediaPlayer.release();
					// notification deaktivieren
					stopForeground(true);
					this.m_bIsPlaying = false;
					EventBus.getInstance().post(getCurrentStatus());
				}
				
				// Emptying the queue means no fallback URL can restart playback later.
				if(this.m_streamURLQueue != null)
				{
					this.m_streamURLQueue.clear();
				}
				
				if(this.m_wifiLock != null)
				{
					try
					{
						this.m_wifiLock.release();
					} catch (Exception e)
					{
						e.printStackTrace();
						Logger.e(e.getMessage());
					}
				}
				mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				stopSelf();
			}
			else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && intent.hasExtra(ConnectivityManager.EXTRA_NETWORK_INFO))
			{
				// Connectivity broadcasts are only acted on when the Wi-Fi-only preference is set;
				// it defaults to false.
				if(Preferences.getPreference(getApplicationContext(), "PREF_AUDIO_ONLY_ON_WIFI", false))
				{
					 NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					
					// Stops for any network that is not Wi-Fi, or for Wi-Fi that is not connected.
					// For example, a TYPE_MOBILE broadcast ends playback.
					if(info.getType() != ConnectivityManager.TYPE_WIFI || 
							info.getType() == ConnectivityManager.TYPE_WIFI && !info.isConnected())
					{
						if(this.m_mediaPlayer != null)
						{
							this.m_mediaPlayer.stop();
							this.m_mediaPlayer.release();
							// notification deaktivieren
							stopForeground(true);
							this.m_bIsPlaying = false;
							EventBus.getInstance().post(getCurrentStatus());
						}
						
						if(this.m_wifiLock != null)
						{
							try
							{
								this.m_wifiLock.release();
							} catch (Exception e)
							{
								e.printStackTrace();
								Logger.e(e.getMessage());
							}
						}
						mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
						stopSelf();
					}
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Initialisiert den MediaPlayer
	 * @param _strStreamURL
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws NullPointerException
	 */
	private void init(String _strStreamURL) throws IllegalArgumentException, SecurityException,
														IllegalStateException, IOException, NullPointerException
	{
		Logger.enter();

		// Set again here because init is also reached from onError fallbacks and from regaining
		// audio focus, not only from a play request.
		this.m_bIsPlaying = true;
		
		this.m_mediaPlayer = new MediaPlayer();
		this.m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		this.m_mediaPlayer.setDataSource(_strStreamURL);
		this.m_mediaPlayer.setOnPreparedListener(this);
		this.m_mediaPlayer.setOnErrorListener(this);
		this.m_mediaPlayer.setOnInfoListener(this);
		// Gerät während der Wiedergabe wach halten
		this.m_mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		// WiFi-Sperre anlegen, damit das WLAN aktiv bleibt
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Each init creates and acquires a new lock; WIFI_MODE_FULL keeps the Wi-Fi radio active
		// while streaming.
		m_wifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiLock");
		m_wifiLock.acquire();

		// Returns at once; onPrepared or onError follows on the player's callback.
		this.m_mediaPlayer.prepareAsync();
	}
	
	/**
	 * 
	 * @return aktueller Wiedergabestatus als Event
	 */
	public OnAudioStreamStatusChangedEvent getCurrentStatus()
	{
		// The event carries only the playing flag.
		return new OnAudioStreamStatusChangedEvent(this.m_bIsPlaying);
	}
	
	// Nachfolgend Implementierungen der Methoden aus den Listenern
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		Logger.enter();
		
		mp.start();
		
		// Notification wird verzögert über den StatusTask erzeugt
		if(this.m_statusTask != null)
		{
			// A pending StatusTask is cancelled, so each preparation posts only one notification.
			this.m_handler.removeCallbacks(this.m_statusTask);
			this.m_statusTask = null;
		}
		this.m_statusTask = new StatusTask();
		// The notification and the "playing" event are posted 500 ms after playback starts.
		this.m_handler.postDelayed(this.m_statusTask, 500);
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Logger.enter();
		
		if(this.m_statusTask != null)
		{
			this.m_handler.removeCallbacks(this.m_statusTask);
		}
		
		// Status ist false
		this.m_bIsPlaying = false;
		stopForeground(true);
		
		// player soll zurückgesetzt werden
		mp.reset();
		
		// The next queued playlist URL is tried. For a playlist with three URLs, the first plays;
		// on an error the second is tried, then the third, and only when the queue is empty is the
		// UI told that playback stopped.
		if(this.m_streamURLQueue.size() > 0)
		{
			try
			{
				init(this.m_streamURLQueue.poll());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Status zurück an UI senden
			EventBus.getInstance().post(getCurrentStatus());
		}
		
		// Returning false means the error is not handled here, so MediaPlayer goes on to its
		// completion callback (none is set).
		return false;
	}

	@Override
	public void onDestroy()
	{

		Logger.enter();
		
		// Destroying the service always reports "not playing" to listeners.
		super.onDestroy();
		
		// Status false
		this.m_bIsPlaying = false;
		
		// Status zurück senden
		EventBus.getInstance().post(getCurrentStatus());
	}
	
	/**
	 * Parst eine Playlist aus<br>
	 * </br>
	 * @param _strURLString - der URL String, wo die Playlist zu finden ist
	 * @return die erste gefundene Stream-URL der Playlist, sonst die übergebene URL
	 */
	private String parsePlaylist(String _strURLString)
	{
		// Only URLs containing ".m3u" or ".pls" are fetched; any other URL, such as
		// ".../stream.mp3", is returned unchanged.
		if(_strURLString.contains(".m3u") || _strURLString.contains(".pls"))
		{
			BufferedReader bufferedReader = null;
			InputStream inputStream = null;
			HttpURLConnection connection = null;
			// The queue is cleared first, so it holds only the URLs of this playlist.
			this.m_streamURLQueue.clear();
			try
			{
				URL urlPage = new URL(_strURLString);
				connection = (HttpURLConnection)urlPage.openConnection();
				inputStream = connection.getInputStream();
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				String ligne;
 
 
				StringBuffer stringBuffer = new StringBuffer();
				while ((ligne = bufferedReader.readLine())!=null) 
				{
					if(ligne.contains("http"))
					{
						ligne = ligne.substring(ligne.indexOf("http"), ligne.length());
						this.m_streamURLQueue.offer(ligne);
					}

					stringBuffer.append(ligne);
				}
				
				// Streams schließen
				connection.disconnect();
				bufferedReader.close();
				inputStream.close();
				
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			// The first URL found is taken off the queue and returned. If the playlist had no http
			// lines or could not be read, null is returned.
			_strURLString = this.m_streamURLQueue.size() > 0 ? this.m_streamURLQueue.poll() : null;
		}
		return _strURLString;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		Logger.enter();
		
		// Metadata updates are only logged; returning false leaves them unhandled.
		if(what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE)
		{
			Logger.e("META DATA VERFUEGBAR!!!");
		}
		
		return false;
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		// > 0 ... gesamter Fokus
		if(focusChange > 0)
		{
			// resume playback
			if (!this.m_bIsPlaying)
			{
				try
				{
					// The restart uses the stored resolved URL, not the fallback queue.
					init(this.m_strStreamURL);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// kein Fokus
		else
		{
			// Stop playback
			if(this.m_bIsPlaying)
			{
				if(this.m_mediaPlayer != null)
				{
					this.m_mediaPlayer.stop();
					this.m_mediaPlayer.release();
					// the released player is dropped, so a later stop does not reach it
					this.m_mediaPlayer = null;
					// notification deaktivieren
					stopForeground(true);
					this.m_bIsPlaying = false;
					EventBus.getInstance().post(getCurrentStatus());
				}
				
				if(this.m_streamURLQueue != null)
				{
					// The queue is cleared so that a later error cannot start a fallback stream.
					this.m_streamURLQueue.clear();
				}
				
				if(this.m_wifiLock != null)
				{
					try
					{
						this.m_wifiLock.release();
					} catch (Exception e)
					{
						e.printStackTrace();
						Logger.e(e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the main handler after preparation, and only then does the service become
	 * foreground.
	 */
	private class StatusTask implements Runnable
	{

		@Override
		public void run()
		{
			// Es wird eine Notification erzeugt und dem Dienst mitgeteilt
			PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), SlitteActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			// The Stop action sends ACTION_STOP back to this service, so the button ends playback
			// through onStartCommand.
			Intent stoptIntent = new Intent(AudioStreamService.this,AudioStreamService.class);
			stoptIntent.setAction(ACTION_STOP);
			PendingIntent pendingStopIntent = PendingIntent.getService(getApplicationContext(), 0, stoptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        
	        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(AudioStreamService.this);
	        notiBuilder.setTicker(getResources().getString(R.string.location_name));
	        notiBuilder.setSmallIcon(R.drawable.ic_stat_play_stream);
	        notiBuilder.setOngoing(true);
	        notiBuilder.setContentTitle(getString(R.string.location_name));
	        notiBuilder.setContentText("Stream wird abgespielt");
	        notiBuilder.setContentIntent(pi);
	        notiBuilder.addAction(R.drawable.ic_action_stop_stream, "Stop", pendingStopIntent);
	        
			// Makes the service foreground with the ongoing notification; the flag and event that
			// follow confirm playback to the UI.
			startForeground(NOTIFICATION_ID, notiBuilder.build());
			
			// Status ist true
			AudioStreamService.this.m_bIsPlaying = true;
			// Status zurück an UI senden
			EventBus.getInstance().post(getCurrentStatus());
		}
		
	}
}
