/*
 * Sends JSON requests to one of several web service base addresses and downloads images to files,
 * for subclasses that make the actual service calls. sendRequest picks a base address from the
 * service type and a debug preference, POSTs the JSON body, and reads back a JSON reply that may
 * be gzip- or deflate-compressed. getRequestData builds the common request envelope that those
 * calls send. A shared volatile stop flag, set by stopDataTransfer or by an
 * OnStopDataTransferEvent from the event bus, makes sendRequest skip or abandon work. A download
 * flag set by subclasses lets stopDataTransfer wait for a running download, and the stop flag
 * clears itself five seconds later.
 */
package com.Renrivo.android.slitte.network;

import android.content.Context;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.DeviceData;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.network.data.RequestData;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class NetworkConnectorInterface
{
	protected enum eWebServiceType
	{
		BARFORCE, BARFORCE_ORDER, TKWY, BARFORCE_SSL, ACCOUNT_SSL
	}

	protected static final String BARFORCE_WEB_SERVICE = "https://api-main.example/BarForceWCF/BarForceService.svc/";
	protected static final String BARFORCE_TEST_WEB_SERVICE = "http://api-alt.example/BarForceWCFtest/BarForceService.svc/";
	protected static final String BARFORCE_WEB_SERVICE_ORDER = "https://api-alt.example/BarForceWCF/BarForceService.svc/";
	protected static final String BARFORCE_WEB_SERVICE_SSL = "https://api-alt.example/BarForceWCF/BarForceService.svc/";
	protected static final String CHAYNS_WEB_SERVICE = "https://misc-api.example/webshadow/Misc/";
	protected static final String ACCOUNT_WEB_SERVICE = "https://accounts.example/";
	protected static final String CHAYNS_TEST_WEB_SERVICE = "http://misc-api.example/qa/webshadow/Misc/";

	/**
	 * Volatile because request loops on other threads read it; while true, sendRequest refuses new
	 * requests and stops reading replies.
	 */
	private volatile boolean m_bStopDataTransfer = false;
	/**
	 * Changed only through setIsDownloading, and stopDataTransfer polls it every 100 ms.
	 */
	private volatile boolean m_bIsDownloading = false;

	/**
	 * Registering with the event bus is what lets onStopTransfer receive stop events for this
	 * instance.
	 */
	public NetworkConnectorInterface()
	{
		Logger.enter();
		EventBus.getInstance().register(this);
	}

	@Subscribe
	public void onStopTransfer(OnStopDataTransferEvent _event)
	{
		Logger.enter();
		stopDataTransfer();
	}

	/**
	 * Blocks the calling thread until m_bIsDownloading turns false, then schedules the flag reset,
	 * so the stop holds for a limited window only.
	 */
	public void stopDataTransfer()
	{
		Logger.enter();
		m_bStopDataTransfer = true;
		while(m_bIsDownloading)
		{
			try
			{
				Thread.sleep(100); // wait for downloading to be finished
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		// Example: a stop at time t refuses sendRequest calls until about t + 5000 ms, when the
		// task clears the flag and cancels its own Timer so the timer thread ends.
		final Timer abortTimer = new Timer();
		abortTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Logger.enter();
				m_bStopDataTransfer = false;
				abortTimer.cancel();
			}
		}, 5000); // revert abort flag after 5 sec
	}

	protected boolean isDataTransferStoped()
	{
		Logger.enter();
		return m_bStopDataTransfer;
	}

	protected void setIsDownloading(boolean _bIsDownloading)
	{
		m_bIsDownloading = _bIsDownloading;
	}

	protected boolean isDownloading()
	{
		Logger.enter();
		return m_bIsDownloading;
	}

	/**
	 * Returns the parsed reply, or null when there is no network, the stop flag is set,
	 * _bHandleRespone is false, the reply is empty, reading was stopped, or anything throws,
	 * because every Throwable is caught and only printed.
	 */
	protected JSONObject sendRequest(eWebServiceType _eServiceType, String _strFunction, JSONObject _jsonObject, boolean _bHandleRespone)
	{
		Logger.enter();

		JSONObject jsonObjectReturn = null;
		String strWebservice = null;

		// With the debug preference on, all three BARFORCE types share the test address; otherwise
		// each uses its own address.
		switch(_eServiceType)
		{
			case BARFORCE:
			{
				boolean debugUseTestService = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false);

				if (debugUseTestService)
				{
					strWebservice = BARFORCE_TEST_WEB_SERVICE;
				}else
				{
					strWebservice = BARFORCE_WEB_SERVICE;
				}
				break;
			}
			case BARFORCE_ORDER:
			{
				boolean debugUseTestService = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false);

				if (debugUseTestService)
				{
					strWebservice = BARFORCE_TEST_WEB_SERVICE;
				}else
				{
					strWebservice = BARFORCE_WEB_SERVICE_ORDER;
				}
				break;
			}
			case BARFORCE_SSL:
			{
				boolean debugUseTestService = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false);

				if (debugUseTestService)
				{
					strWebservice = BARFORCE_TEST_WEB_SERVICE;
				}else
				{
					strWebservice = BARFORCE_WEB_SERVICE_SSL;
				}
				break;
			}
			case ACCOUNT_SSL:
			{

				boolean debugUseTestService = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false);

				if (debugUseTestService)
				{
					// no separate test service for the account service
					strWebservice = ACCOUNT_WEB_SERVICE;
				}else
				{
					strWebservice = ACCOUNT_WEB_SERVICE;
				}
				break;
			}
			default:
				break;
		}
		URL url;
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;
		// Checking the stop flag before connecting keeps a pending stop from starting new calls.
		if(StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()) && !m_bStopDataTransfer)
		{
			InputStream is = null;
			try
			{
				// toString(3) indents by three spaces for the log only; the body actually sent
				// uses the compact form.
				String strLogger = "-----> REQUEST " + _strFunction + ": " + _jsonObject.toString(3);
				Logger.i(strLogger);

				url = new URL(strWebservice + _strFunction);
				urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
				urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setRequestProperty("Connection", "Keep-Alive");
				// Both timeouts are 120 * 1000 = 120000 ms, so a stalled server can hold the
				// calling thread for about two minutes per phase.
				urlConnection.setConnectTimeout(120 * 1000);
				urlConnection.setReadTimeout(120 * 1000);
				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(_jsonObject.toString());
				writer.flush();
				writer.close();
				os.close();
				// getOutputStream has already opened the connection, so this call is ignored by
				// URLConnection.
				urlConnection.connect();
				if(_bHandleRespone == true)
				{
					is = urlConnection.getInputStream();
					String keyEncoding = urlConnection.getHeaderField("Content-Encoding");
					// Both advertised encodings, gzip and deflate, are unwrapped.
					if(keyEncoding != null && keyEncoding.equalsIgnoreCase("gzip"))
					{
						is = new GZIPInputStream(is);
					}
					else if(keyEncoding != null && keyEncoding.equalsIgnoreCase("deflate"))
					{
						is = new InflaterInputStream(is);
					}

					reader = new BufferedReader(new InputStreamReader(is));
					StringBuilder sbObject = new StringBuilder();
					String strLine;

					// readLine drops line separators, so the lines are joined directly; JSON stays
					// parseable because line breaks are only whitespace between its tokens.
					while ((strLine = reader.readLine()) != null)
					{
						// Checked once per line, so a stop takes effect after the current line has
						// been read.
						if (m_bStopDataTransfer)
						{
							break;
						}

						sbObject = sbObject.append(strLine);
					}
					// An empty or stopped read returns null at once, and the finally block still
					// closes the streams.
					if (sbObject.length() > 0 && !m_bStopDataTransfer)
					{
						try
						{
							// If parsing fails, the exception is printed and the method returns
							// null.
							jsonObjectReturn = new JSONObject(sbObject.toString());
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						return null;
					}
				}
			}
			catch(Throwable e)
			{
				if(e != null)
				{
					e.printStackTrace();
				}
			}
			finally
			{
				if(is != null)
				{
					try
					{
						is.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}

				if(reader != null)
				{
					try
					{
						reader.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return jsonObjectReturn;
	}

	/**
	 * Builds the envelope that service calls send: app name, location id, version code, device
	 * data, language and site id, plus login credentials when _bSendFBData is true.
	 */
	protected JSONObject getRequestData(boolean _bSendFBData, Globals.eDataTypes _eType)
	{
		Logger.enter();
		Context context = SlitteApp.getAppContext();
		RequestData requestData = new RequestData();
		requestData.setAppName(SlitteApp.getAppName());

		// The location id comes from an integer resource, so it is fixed per build and not per
		// user.
		int iLocationID = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
		requestData.setLocationID(iLocationID);

		if(_bSendFBData == true)
		{
			requestData.setFBUserId(LoginManager.getInstance().getFBID());
			requestData.setFBAccessToken(LoginManager.getInstance().getFBAccessToken());
			requestData.setWebToken(LoginManager.getInstance().getWebToken());
		}

		// The version is sent as the numeric version code turned into a string, for example 42
		// becomes "42".
		requestData.setAppVersion(String.valueOf(StaticMethods.getVersionCode(context)));
		requestData.setDeviceData(new DeviceData(context));
		// The language id is stored as a string resource; Integer.valueOf throws
		// NumberFormatException here if it is not numeric, and nothing in this method catches
		// that.
		requestData.setLanguageId(Integer.valueOf(context.getString(R.string.language_id)));
		// Joins the two site id resources with a hyphen, for example "12" and "3" give "12-3".
		requestData.setSiteId(context.getString(R.string.site_id1) + "-" + context.getString(R.string.site_id2));

		return requestData.toJSON();
	}

	/**
	 * Returns true only when the server answers HTTP 200 and FileManager.saveResource reports
	 * success. Empty URLs and any URL containing "EventImages" return false without a request.
	 */
	protected boolean loadImageFromServer(String _strUrl, String _strFullPath)
	{
		boolean bResult = false;
		if(TextUtils.isEmpty(_strUrl) || _strUrl.contains("EventImages") == true)
		{
			return bResult;
		}

		URL url = null;
		InputStream inputStream = null;
		try
		{
			// The URL passes through StaticMethods.convertURL first, so the address requested can
			// differ from _strUrl.
			url = new URL(StaticMethods.convertURL(_strUrl));
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			// Turning off caching makes each call fetch the image again instead of reusing a
			// cached response.
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			connection.connect();
			// Any status other than 200, including redirects not followed, leaves bResult false
			// and writes no file.
			int responseCode = connection.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK)
			{
				inputStream = connection.getInputStream();
				bResult = FileManager.saveResource(_strFullPath, inputStream);
			}
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch(ProtocolException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Only the stream is closed here; the result already reflects whether saveResource
			// completed.
			if(inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return bResult;
	}
}
