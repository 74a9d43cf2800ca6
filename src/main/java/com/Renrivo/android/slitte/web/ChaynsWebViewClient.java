/*
 * Hosts a tab's page in a WebView and decides where each navigation goes. Chayns call URLs go to
 * the request handler, media, phone, mail and unknown schemes open in other apps through intents,
 * and http(s) pages stay in the view. A placeholder container covers the web view while a page
 * loads. onPageFinished fades it out, while onReceivedError or a 60-second timeout turns it into a
 * tap-to-retry error screen. The callbacks share the error and loading flags and two runnables
 * posted on one handler. The Tab in the view's tag controls restore skipping, header padding and
 * whether shouldInterceptRequest serves resources from local files.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.IconTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.GlobalInformation;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.WebviewResource;
import com.Renrivo.android.slitte.events.OnLoadFromCacheCompleteEvent;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.ResourceManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.io.InputStream;

public class ChaynsWebViewClient extends WebViewClient
{
	private Activity					m_activity;
	private NewChaynsRequestHandler		m_requestHandler;
	private View						m_rlTappPlaceholderContainer;
	private IconTextView				m_itvTappImage;
	private IconTextView				m_itvTappErrorIcon;
	private TextView					m_tvTappError;
	/**
	 * Runs both the kiosk auto-reload runnable and the 60-second load timeout, so either can be
	 * cancelled with removeCallbacks.
	 */
	private Handler						m_reloadHandler;
	/**
	 * Set by onReceivedError or the timeout and cleared by onPageStarted; onPageFinished reads it
	 * to keep the error screen up and to avoid marking the tab loaded.
	 */
	private boolean						m_errorWhileLoading;
	private Runnable					m_reloadRunnable;
	/**
	 * True from onPageStarted until onPageFinished; the kiosk reload runnable checks it and only
	 * reloads while the page is still loading.
	 */
	private boolean						m_loadingStarted;
	private Runnable					m_longLoadRunnable;
	/**
	 * One-shot flag set by setToClearHistory and consumed by the next doUpdateVisitedHistory.
	 */
	private boolean						m_bToClearHistory	= false;

	public ChaynsWebViewClient(Activity _activity, ChaynsWebView _webView, View rlTappPlaceholderContainer)
	{
		m_activity = _activity;
		m_rlTappPlaceholderContainer = rlTappPlaceholderContainer;
		// All three views come from the placeholder container and are null when no container is
		// given.
		m_itvTappImage = m_rlTappPlaceholderContainer != null ? (IconTextView) m_rlTappPlaceholderContainer
				.findViewById(R.id.itvTappBackground) : null;
		m_tvTappError = m_rlTappPlaceholderContainer != null ? (TextView) m_rlTappPlaceholderContainer
				.findViewById(R.id.tvTappError) : null;
		m_itvTappErrorIcon = m_rlTappPlaceholderContainer != null ? (IconTextView) m_rlTappPlaceholderContainer
				.findViewById(R.id.itvTappErrorIcon) : null;

		Tab tab = null;
		// The tab comes from the container's tag; the icon and colours are applied only when a tab
		// is present.
		if (m_rlTappPlaceholderContainer != null)
			tab = (Tab) m_rlTappPlaceholderContainer.getTag();
		if (tab != null)
		{
			if(m_itvTappImage != null){
				m_itvTappImage.setText(IconManager.getINSTANCE().getFontAwesomeIcon(tab.getIcon()));
				m_itvTappImage.setTextColor(ColorManager.getINSTANCE().getTappIcon());
		}
			if(m_itvTappErrorIcon != null){
			m_itvTappErrorIcon.setText("{fa-repeat}");
				m_itvTappErrorIcon.setTextColor(ColorManager.getINSTANCE().getToolbar());
		}
		}
		
		if(m_tvTappError != null){
			m_tvTappError.setTextColor(ColorManager.getINSTANCE().getSubTitle());
		}

		// Bound to the calling thread's looper, so the client must be built on a looper thread
		// (normally the UI thread) for the posted runnables to run there.
		m_reloadHandler = new Handler(Looper.myLooper());

		// The page stays hidden behind the placeholder until onPageFinished makes it visible.
		_webView.setVisibility(View.INVISIBLE);

		if (m_rlTappPlaceholderContainer != null)
			m_rlTappPlaceholderContainer.setVisibility(View.VISIBLE);

		m_requestHandler = new NewChaynsRequestHandler(_activity, _webView);
		// Remote debugging of web contents needs KitKat or later and app permission; the
		// preference then switches it on, default off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			if (SlitteApp.canWebViewDebugging())
			{
				WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(),
						"PREF_WEBVIEW_DEBUGGING", false));
			}
		}
		// Registration failures are ignored, so the client still works without event delivery.
		try
		{
			EventBus.getInstance().register(this);
		}
		catch (Exception ex)
		{
		}
		
		ResourceManager.Builder.build();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView _webView, String _url)
	{
		Logger.enter();
		Log.i("WebViewClient", "shouldOverrideUrlLoading: " + _url);

		try
		{
			if (_url.toLowerCase().contains("slitte://chaynscall")
					|| _url.toLowerCase().contains("chayns://chaynscall"))
			{
				m_requestHandler.chaynsCall(_url);
			}
			else
			{
				if (_url.toLowerCase().startsWith("slitte://"))
					return true;
				else
				{
					// The extension is matched anywhere in the URL, including the query. The file
					// is opened by an external audio app and the page load is stopped.
					if (_url.contains(".mp3"))
					{
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						Uri data = Uri.parse(_url);
						intent.setDataAndType(data, "audio/*");
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						_webView.getContext().startActivity(intent);
						_webView.stopLoading();
						_webView.clearView();
					}
					else if (_url.contains(".mp4") || _url.contains(".3gp"))
					{
						// Facebook login pages are loaded in the view even though they match a
						// video extension.
						if(_url.contains("facebook.com"))
						{
							if(_url.contains("login.php"))
							{
								return false;
							}
						}
						String strVideoUrl = _url.contains("facebook.com") ? _url.substring(_url.indexOf("!")+1,_url.length()) : _url;
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						Uri data = Uri.parse(strVideoUrl);
						intent.setDataAndType(data, "video/*");
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						_webView.getContext().startActivity(intent);
						_webView.stopLoading();
						_webView.clearView();
					}
					else if (_url.startsWith("tel:"))
					{
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(_url));
						_webView.getContext().startActivity(intent);
					}
					else if (_url.startsWith("mailto:"))
					{
						// Comma-separated To and Cc become string arrays, and missing parts become
						// empty arrays or empty strings so that no extra is null.
						MailTo mt = MailTo.parse(_url);
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(Intent.EXTRA_EMAIL, mt.getTo() == null ? new String[] {} : mt.getTo().split(","));
						i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? new String[] {} : mt.getCc().split(","));
						i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject() == null ? "" : mt.getSubject());
						i.putExtra(Intent.EXTRA_TEXT, mt.getBody() == null ? "" : mt.getBody());
						_webView.getContext().startActivity(i);
					}
					else if (_url.startsWith("http://") || _url.startsWith("https://"))
					{
						return false;
					}
					else
					{
						// Any other scheme is handed to whichever browsable app handles it.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						_webView.getContext().startActivity(intent);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(e.getMessage());
			Toast.makeText(_webView.getContext(),
					SlitteApp.getAppContext().getResources().getString(R.string.no_app_found_to_handle_this), Toast.LENGTH_LONG)
					.show();
			return false;
		}
		return true;
	}

	@Override
	public void onPageStarted(final WebView _webView, String _url, Bitmap favicon)
	{
		Logger.enter();
		Log.i("WebViewClient", "onPageStarted: " + _url);
		// Each new load clears the previous error state and the retry click listener.
		m_loadingStarted = true;
		m_errorWhileLoading =  false;
		if(m_rlTappPlaceholderContainer != null)
			m_rlTappPlaceholderContainer.setOnClickListener(null);
		Tab tab = null;
		if(_webView.getTag() instanceof Tab){
			tab = (Tab) _webView.getTag();
		}
		if (m_itvTappImage != null)
			m_itvTappImage.setVisibility(View.VISIBLE);
		if (m_itvTappImage != null && tab != null)
		{
			AlphaAnimation alpha1 = new AlphaAnimation(0.0f, 1f);
			alpha1.setDuration(500);
			m_itvTappImage.startAnimation(alpha1);
		}

		if (m_tvTappError != null)
		{
			m_tvTappError.setVisibility(View.GONE);
		}
		if (m_itvTappErrorIcon != null)
		{
			m_itvTappErrorIcon.setVisibility(View.GONE);
		}

		// When a restored view reloads a tab whose URL had already loaded, all setup is skipped:
		// no placeholder, reset, timeout or kiosk timer.
		if (!(((ChaynsWebView) _webView).isRestoredState() && tab != null && tab.isUrlLoaded()))
		{
			int _iCacheMode = _webView.getSettings().getCacheMode();

			if (tab != null)
			{
				tab.setUrlLoaded(false);
			}

			// The view is reset only when navigating to a URL that differs from its original URL,
			// ignoring case.
			if (_webView.getOriginalUrl() != null && !_webView.getOriginalUrl().equalsIgnoreCase(_url))
			{
				((ChaynsWebView) _webView).reset();
			}
			((ChaynsWebView) _webView).setFullHeight(_url.toLowerCase().contains("fullheight=1"));

			if (m_activity != null && m_activity instanceof SlitteActivity)
			{
				((SlitteActivity) m_activity).showActionBar();
			}

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				if (m_rlTappPlaceholderContainer != null && tab != null)
				{
					// The placeholder covers the page again only in default cache mode. For a tab
					// named "About" (any case) it is hidden instead.
					if(_iCacheMode == WebSettings.LOAD_DEFAULT)
					{
						if (tab != null && (tab.getName() == null || !tab.getName().equalsIgnoreCase("About")))
						{
							_webView.setVisibility(View.INVISIBLE);
							m_rlTappPlaceholderContainer.setVisibility(View.VISIBLE);
						}
						else
							m_rlTappPlaceholderContainer.setVisibility(View.GONE);
					}
				}
			}

			((ChaynsWebView) _webView).hideFabButton();
			
			 // Tabs whose browser setting is "extern" (any case) open the URL in an external app
			 // and stop loading here.
			 if (_url != null && tab != null && !TextUtils.isEmpty(tab.getBrowser()) && tab.getBrowser().toLowerCase().equals("extern")) {
				 _webView.getContext().startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_url)));
				 _webView.stopLoading();
				 _webView.clearView();			 
			 } else {
				 super.onPageStarted(_webView, _url, favicon);
			 }

			// In kiosk mode the tab URL, or the page URL when there is no tab, is reloaded after
			// getAutomaticReload() seconds, for example 30 gives 30000 ms. Any pending reload is
			// removed first, so only one is queued.
			if (((ChaynsWebView) _webView).iamKioskMode() && SlitteApp.getAppModeSettings() != null
					&& SlitteApp.getAppModeSettings().getAutomaticReload() > 0)
			{
				if (m_reloadRunnable != null)
					m_reloadHandler.removeCallbacks(m_reloadRunnable);
				final String tempURL = tab != null ? tab.getUrl() : _url;
				m_reloadRunnable = new Runnable()
				{

					@Override
					public void run()
					{
						if(m_loadingStarted)
							((ChaynsWebView) _webView).loadUrl(tempURL);
					}
				};
				m_reloadHandler.postDelayed(m_reloadRunnable, SlitteApp.getAppModeSettings().getAutomaticReload() * 1000);
			}
			// The timeout replaces any previous one. If 60 s pass without onPageFinished or
			// onReceivedError cancelling it, the load is flagged as failed, stopped and the error
			// screen shown.
			if (m_longLoadRunnable != null)
				m_reloadHandler.removeCallbacks(m_longLoadRunnable);
			m_longLoadRunnable = new Runnable()
			{

				@Override
				public void run()
				{
					m_errorWhileLoading = true;
					_webView.stopLoading();
					showErrorScreen(_webView);
				}
			};
			m_reloadHandler.postDelayed(m_longLoadRunnable, 60 * 1000);
		}
	}

	@Override
	public void onPageFinished(WebView _webView, String _url)
	{
		Logger.enter();
		Log.i("WebViewClient", "onPageFinished: " + _url);
		m_loadingStarted = false;
		Tab tab = null;
		if(_webView.getTag() instanceof Tab)
			tab = (Tab) _webView.getTag();
		// Pads the body top by the action bar height through JavaScript, for example 56 yields
		// "padding-top:56px !important", when the tab asks for it and the page is not full height.
		if (tab != null && tab.isInjectHeader() && !((ChaynsWebView) _webView).isFullHeight())
		{
			_webView.loadUrl("javascript:(function() { document.body.style.cssText += 'padding-top:"
					+ ActionBarManager.getActionBarHeightForWebView() + "px !important';})()");
		}
		// A finished restored load only clears the restored flag; everything below runs for fresh
		// loads.
		if (((ChaynsWebView) _webView).isRestoredState() && tab != null && tab.isUrlLoaded())
		{
			((ChaynsWebView) _webView).setIsRestoredState(false);
		}
		else
		{
			((ChaynsWebView) _webView).setIsRestoredState(false);
			// The tab counts as loaded only without an error, so a failed tab is not skipped by
			// the restore check next time.
			if (tab != null && !m_errorWhileLoading)
			{
				tab.setUrlLoaded(true);
			}

			if (tab != null && tab.isInjectHeader() && !((ChaynsWebView) _webView).isFullHeight())
			{
				_webView.loadUrl("javascript:(function() { document.body.style.cssText += 'padding-top:"
						+ ActionBarManager.getActionBarHeightForWebView() + "px !important';})()");
			}
			int _iCacheMode = _webView.getSettings().getCacheMode();

			// After an error the page stays hidden behind the error screen and the timeout has
			// already been handled.
			if (!m_errorWhileLoading)
			{
				_webView.setVisibility(View.VISIBLE);
				if(m_longLoadRunnable != null){
					m_reloadHandler.removeCallbacks(m_longLoadRunnable);
				}
			}
			// The placeholder fades out over 250 ms and becomes GONE when the fade ends, while the
			// page fades in over 500 ms. This is skipped for cache-only loads and the About tab.
			if (!m_errorWhileLoading && m_rlTappPlaceholderContainer != null && _iCacheMode != WebSettings.LOAD_CACHE_ONLY && tab != null
					&& (tab.getName() == null || !tab.getName().equalsIgnoreCase("About")))
			{
				if (m_rlTappPlaceholderContainer.getVisibility() != View.GONE)
				{
					AlphaAnimation alphaImage = new AlphaAnimation(1, 0);
					alphaImage.setDuration(250);
					alphaImage.setAnimationListener(new Animation.AnimationListener()
					{

						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							m_rlTappPlaceholderContainer.setVisibility(View.GONE);
						}
					});

					m_rlTappPlaceholderContainer.startAnimation(alphaImage);

					AlphaAnimation alphaWeb = new AlphaAnimation(0.0f, 1f);
					alphaWeb.setDuration(500);
					_webView.startAnimation(alphaWeb);
				}
			}

			// The page's onLoad/onFocus JavaScript hooks are invoked only when a network
			// connection exists.
			if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
			{
				super.onPageFinished(_webView, _url);
				_webView.requestFocus(View.FOCUS_DOWN);
				if (_webView instanceof ChaynsWebView)
				{
					((ChaynsWebView) _webView).invokeJSMethode("onLoad", "onFocus");
				}
			}

			// A cache-only load reports completion to the view with the URL and the view itself.
			if (_iCacheMode == WebSettings.LOAD_CACHE_ONLY && _webView instanceof ChaynsWebView)
			{
				((ChaynsWebView) _webView).onLoadFromCacheComplete(new OnLoadFromCacheCompleteEvent(_url, _webView));
			}

			// Passes the tab's global information as a JavaScript object literal to
			// ChaynsDocumentReady.
			if (_webView instanceof ChaynsWebView && ((ChaynsWebView) _webView).isSendDocumentReady())
			{
				String result = GlobalInformation.getGlobalInformation(tab).toString();
				((ChaynsWebView) _webView).loadUrl("javascript:ChaynsDocumentReady(" + result + ")");
			}
			// The clear-history request is honoured once, after the page has finished, and then
			// reset.
			if (_webView instanceof ChaynsWebView && ((ChaynsWebView) _webView).isClearHistory())
			{
				_webView.clearHistory();
				((ChaynsWebView) _webView).setClearHistory(false);
			}

			// A callback stored for this tab's ID is called once and then removed, so later loads
			// do not repeat it.
			if(tab != null && SlitteApp.getTappCallbacks(tab.getTappID()) != null){
				_webView.loadUrl("javascript:"+SlitteApp.getTappCallbacks(tab.getTappID())+"()");
				SlitteApp.removeTappCallbacks(tab.getTappID());
			}
		}
	}

	/**
	 * Marks the load failed, cancels the timeout, shows the error screen and marks the tab not
	 * loaded, so the next onPageStarted runs the full setup.
	 */
	@Override
	public void onReceivedError(WebView _webView, int errorCode, String description, String failingUrl)
	{
		Logger.enter();
		Log.i("WebViewClient", "onReceivedError: " + failingUrl + " message: " + description);
		Tab tab = null;
		m_errorWhileLoading = true;
		if(m_longLoadRunnable != null)
			m_reloadHandler.removeCallbacks(m_longLoadRunnable);
		showErrorScreen(_webView);

		_webView.stopLoading();
		_webView.clearView();

		if (_webView.getTag() instanceof Tab)
		{
			tab = (Tab) _webView.getTag();
			tab.setUrlLoaded(false);
		}
	}

	/**
	 * Works only when a placeholder container exists. It fades the error text and retry icon in
	 * and fades the tab icon out to GONE. Tapping the container fades the error views out and then
	 * reloads the tab's URL, and onPageStarted removes that listener again.
	 */
	private void showErrorScreen(final WebView webView)
	{
		if (m_rlTappPlaceholderContainer != null)
		{
			m_rlTappPlaceholderContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlphaAnimation alpha1 = new AlphaAnimation(1.0f, 0);
					alpha1.setDuration(500);
					alpha1.setAnimationListener(new Animation.AnimationListener()
					{

						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							m_itvTappErrorIcon.setVisibility(View.GONE);
							m_tvTappError.setVisibility(View.GONE);
							// Reloads the tab's configured URL rather than the failing one;
							// nothing reloads when the view has no tab.
							Tab tab = (Tab) webView.getTag();
							if (tab != null)
								webView.loadUrl(tab.getUrl());
						}
					});
					m_itvTappErrorIcon.startAnimation(alpha1);
					m_tvTappError.startAnimation(alpha1);
				}
			});
			m_tvTappError.setVisibility(View.VISIBLE);
			m_itvTappErrorIcon.setVisibility(View.VISIBLE);

			AlphaAnimation alpha1 = new AlphaAnimation(0.0f, 1f);
			alpha1.setDuration(500);
			m_itvTappErrorIcon.startAnimation(alpha1);
			m_tvTappError.startAnimation(alpha1);

			AlphaAnimation alpha2 = new AlphaAnimation(1.0f, 0);
			alpha2.setDuration(500);
			alpha2.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					m_itvTappImage.setVisibility(View.GONE);
				}
			});

			m_itvTappImage.startAnimation(alpha2);
		}
	}

	/**
	 * While the flag is set, the new entry is not recorded; history is cleared instead and the
	 * flag is reset.
	 */
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
	{
		Logger.enter();
		if (!m_bToClearHistory) super.doUpdateVisitedHistory(view, url, isReload);
		else
		{
			m_bToClearHistory = false;
			view.clearHistory();
		}
	}

	/**
	 * Local files are served only when resource caching is enabled both globally and for the
	 * view's tab. Returning null lets the WebView fetch the URL normally.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		
		Tab tab = null;
		if(view.getTag() instanceof Tab){
			tab = (Tab) view.getTag();
		}
		if(SettingsManager.getINSTANCE().isResourceCaching() && tab != null && tab.isResourceCaching()){
			WebResourceResponse resource = null;
			if((resource = getResource(url)) != null){
				return resource;
			}
		}
	
		return null;
	}
	
	/**
	 * Arms a single history clear on the next visited-history update.
	 */
	public void setToClearHistory()
	{
		m_bToClearHistory = true;
	}

	/**
	 * Looks up cached resource metadata by URL and opens the file named by its ID under the app
	 * path's /resources/webview folder. Returns null when there is no entry or the file cannot be
	 * opened, and defaults the encoding to UTF-8.
	 */
	private WebResourceResponse getResource(String url) {
		
		WebResourceResponse retval = null;
		
		WebviewResource resource = ResourceManager.getINSTANCE().getResource(url);
		
		if(resource != null){
			InputStream inputStream = FileManager.getInputStream(FileManager.getAppPath(SlitteApp.getAppContext())+"/resources/webview/"+resource.getId());
			if(inputStream != null){
				retval = new WebResourceResponse(resource.getMimeType(), resource.getEncoding() != null ? resource.getEncoding() : "UTF-8",inputStream);
			}
		}
		
		return retval;
	}
}
