/*
 * Builds a Retrofit REST client for a service interface chosen by a subclass, and stamps every
 * request with app and device identity headers. Each constructor stores its settings and then
 * calls init. init reads the location ID and API version from manifest meta-data, the version
 * code, the OS release and ANDROID_ID, and derives the API key from them before calling
 * initAdapter. updateAccessToken reruns initAdapter when the token changes. Subclasses use
 * getService for the proxy and checkError to turn a failed call's body into a response object.
 */
package com.Renrivo.android.api.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.google.gson.Gson;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

@SuppressWarnings("FieldCanBeLocal")
public abstract class BaseAPIClient<T>
{
	/**
	 * Prefix of the Authorization value, so a token "xyz" is sent as "Bearer xyz".
	 */
	private final static String AUTH_HEADER = "Bearer ";
	private final static String SYS_NAME = "Android";

	private Context context;
	private boolean debugServer;
	private boolean logging;
	/**
	 * Only the second constructor sets this; while null, the User-Agent carries no trailing
	 * installer tag.
	 */
	private String installerSource;
	private String apiToken;
	private String tobitAccessToken;

	private String sysVersion;
	private String udid;
	private int appVersion;
	private int locationID;
	private String apiVersion;
	private String language = "de";

	/**
	 * When non-null it replaces getServerURL as the endpoint; only the third constructor sets it.
	 */
	private String optionalServerUrl;
	private boolean contentTypeJSON = true;
	private T service;
	private Gson mGson;

	@SuppressWarnings("UnusedDeclaration")
	public BaseAPIClient(final Context context, final boolean debugServer, final boolean logging, final String tobitAccessToken, String language)
	{
		this.apiVersion  = "v0.1";
		this.context = context;
		this.debugServer = debugServer;
		this.logging = logging;
		this.tobitAccessToken = tobitAccessToken;
		this.language = language;
		mGson = new Gson();
		init();
	}

	@SuppressWarnings("UnusedDeclaration")
	public BaseAPIClient(final Context context, final boolean debugServer, final boolean logging, final String tobitAccessToken, String language, String installerSource)
	{
		this.apiVersion  = "v0.1";
		this.context = context;
		this.debugServer = debugServer;
		this.logging = logging;

		//save installer source
		if(logging)
		{ //replace installer source with "internal" if logging
			// Logging builds always report "internal", whatever source was passed.
			this.installerSource = "internal";
		}
		else
		{
			if(installerSource != null && installerSource.length() > 0)
			{
				// Every character outside A-Z, a-z and 0-9 becomes an underscore, so
				// "com.android.vending" is sent as "com_android_vending"; null or empty input
				// leaves the field null.
				this.installerSource = installerSource.replaceAll( "[^a-zA-Z0-9]", "_" );
			}
		}

		this.tobitAccessToken = tobitAccessToken;
		this.language = language;
		mGson = new Gson();
		init();
	}

    @SuppressWarnings("UnusedDeclaration")
    public BaseAPIClient(final Context context, final boolean debugServer, final boolean logging, final String tobitAccessToken, String language,  String optionalServerUrl, boolean contentTypeJSON)
    {
        this.apiVersion  = "v0.1";
        this.context = context;
        this.debugServer = debugServer;
        this.logging = logging;
        this.tobitAccessToken = tobitAccessToken;
        this.language = language;
        this.optionalServerUrl = optionalServerUrl;
        this.contentTypeJSON = contentTypeJSON;
        mGson = new Gson();
        init();
    }

    protected abstract String getServerURL(Context context, String apiVersion, int locationID, boolean debugServer);
	protected abstract Class<T> getServiceClass();

	protected abstract String getAppName();

	/**
	 * Order matters here: locationID must be read before the API key is hashed and before
	 * initAdapter asks getServerURL for the endpoint.
	 */
	private void init()
	{
		ApplicationInfo ai = null;
		try
		{
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("metadata", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Without meta-data, locationID stays 0 and apiVersion keeps the "v0.1" set by the
		// constructor.
		if(ai != null && ai.metaData != null)
		{
			locationID = ai.metaData.getInt(context.getString(R.string.meta_data_LOCATIONID));
			apiVersion = ai.metaData.getString(context.getString(R.string.meta_data_API_VERSION));
		}


		try
		{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pinfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		sysVersion = Build.VERSION.RELEASE;
		udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// For udid "abc" and locationID 42 this is the 32-character lowercase hex MD5 of "abc-42",
		// sent as X-Api-Key.
		apiToken = Utils.md5(udid + "-" + locationID);

		initAdapter();
	}

	private void initAdapter()
	{
		// Runs on every request and reads the fields at that moment; for app name "App", version
		// 12, release "9", udid "abc" and source "play_store" the User-Agent is "App/12 (Android
		// 9) abc play_store".
		RequestInterceptor requestInterceptor = new RequestInterceptor()
		{
			@Override
			public void intercept(RequestInterceptor.RequestFacade request)
			{
				request.addHeader("User-Agent", getAppName() + "/" + appVersion + " (" + SYS_NAME + " " + sysVersion + ") " + udid + (installerSource != null ? (" "+installerSource) : ""));

				if(contentTypeJSON)
				{
					request.addHeader("Content-Type", "application/json");
				}

				request.addHeader("X-Api-Key", apiToken);
				request.addHeader("Accept-Language", language);

				// Without a token the request carries no Authorization header.
				if(tobitAccessToken != null)
				{
					request.addHeader("Authorization",  AUTH_HEADER+tobitAccessToken);
				}
			}
		};

		// The override URL wins, and getServerURL is then never called; logging also switches
		// Retrofit to full request and response logs.
		RestAdapter adapter = new RestAdapter.Builder()
				.setEndpoint(optionalServerUrl != null ? optionalServerUrl : getServerURL(context, apiVersion, locationID, debugServer))
				.setLogLevel(logging ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
				.setRequestInterceptor(requestInterceptor)
				.build();
		service = adapter.create(getServiceClass());
	}

	/**
	 * The comparison ignores case, and a change from null to a token or back counts, while null to
	 * null does not; the new value is stored in every case.
	 */
	public void updateAccessToken(String tobitAccessToken)
	{
		boolean updateAdapter = false;
		if((this.tobitAccessToken != null && !this.tobitAccessToken.equalsIgnoreCase(tobitAccessToken)) || (this.tobitAccessToken == null && tobitAccessToken != null))
		{ //check if the token differs
			updateAdapter = true;
		}

		//save token
		this.tobitAccessToken = tobitAccessToken;

		if(updateAdapter)
		{
			//adapter needs to be re-initialized
			initAdapter();
		}
	}

	/**
	 * Parses the body of a failed Retrofit call into clazz with Gson; returns null when the
	 * exception is null or not a RetrofitError, when no HTTP response came back, or when reading
	 * or parsing throws.
	 */
	protected <T extends BaseResponse> T checkError(Class<T> clazz, Exception exception)
	{
		try
		{
			if (exception != null && exception instanceof RetrofitError)
			{
				RetrofitError retrofitError = (RetrofitError) exception;
				if (retrofitError.getResponse() != null)
				{
					String json = new String(((TypedByteArray) retrofitError.getResponse().getBody()).getBytes());
					return mGson.fromJson(json, clazz);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	protected T getService()
	{
		return service;
	}

	protected boolean hasToken()
	{
		return tobitAccessToken != null;
	}

	protected Gson getGson()
	{
		return mGson;
	}
}
