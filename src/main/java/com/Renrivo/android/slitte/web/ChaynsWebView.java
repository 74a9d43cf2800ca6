/*
 * Hosts a tab's web page in a WebView and connects native features to the page's JavaScript. init
 * builds a call dispatcher (ChaynsCalls) from a list of factory objects, wires the general and
 * payment call interfaces to it, configures WebSettings and the user agent, installs the chrome
 * and view clients, and registers this view on the event bus. Results travel back to the page in
 * two ways: IValueCallback entries kept per ChaynsWebViewCallback kind in m_callbacks, or
 * javascript: URLs built from function names the page supplied. The @Subscribe handlers look up
 * those entries, usually on the UI thread via mActivity.runOnUiThread, and many remove their entry
 * after one use. loadUrl reads ##-separated markers in a URL before loading it, while reload,
 * reset and removeCallbacks manage the callback table and pending tab parameters between loads.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.support.annotation.RequiresPermission;
import android.support.design.widget.FloatingActionButton;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.Renrivo.android.FTL.FTL_EVENT;
import com.Renrivo.android.FTL.next.FTLManager;
import com.Renrivo.android.FTL.next.OnFTLEventListener;
import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceFoundEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceReadDataEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.chayns.calls.ChaynsCalls;
import com.Renrivo.android.chayns.calls.GeneralCallsInterface;
import com.Renrivo.android.chayns.calls.PaymentCallsInterface;
import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.BaseActivity;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.BaseFragmentWebActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlittePreferenceActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.events.OnLoadFromCacheCompleteEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnPushArrivedEvent;
import com.Renrivo.android.slitte.events.OnRequestPermissionsChangedEvent;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.events.OnWebViewDebuggingChanged;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBeaconFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBluetoothFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDialogFactory;
import com.Renrivo.android.slitte.web.call.ChaynsFTLFactory;
import com.Renrivo.android.slitte.web.call.ChaynsGeoLocationFactory;
import com.Renrivo.android.slitte.web.call.ChaynsLoginFactory;
import com.Renrivo.android.slitte.web.call.ChaynsNFCFactory;
import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory;
import com.Renrivo.android.slitte.web.call.ChaynsQRCodeFactory;
import com.Renrivo.android.slitte.web.call.ChaynsTappFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.facebook.CallbackManager;
import com.google.android.gms.location.LocationListener;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Die chaynsWebView ist ein auf die in chayns benötigten Einstellungen angepasster Webview.
 */
public class ChaynsWebView extends WebView implements ICallsWebview {
    public static final int FILECHOOSER_RESULTCODE = 4;
    public static final String JS_PARAMS_ON_FOCUS = "onFocus";
    public static final String JS_PARAMS_ON_LOAD = "onLoad";
    public static final int INTENT_ACTION_BLUETOOTH_ENABLE = 16;

    public static final int WEBVIEW_VERSION_FLICKERING_BUG_RESOLVED = 256410650;

    /**
     * The anonymous subclass created in init; kept so onPause, stopHTML5Video, canGoBack and
     * goBack can ask whether a fullscreen custom view is showing and close it.
     */
    private ChaynsWebChromeClient m_webChromeClient;

    /**
     * versionCode of the com.google.android.webview package, read in init; it stays 0 when that
     * package cannot be found, because the exception there is only printed.
     */
    private int m_version;

    /**
     * JavaScript expression that goBack runs in place of history navigation; empty means the page
     * has no back handler. Set and cleared by initURLTabBackEvent.
     */
    private String m_strBackJSMethodeName = "";
    private ArrayList<String> m_fbPermissions;
    /**
     * Maps a substring filter to its listener. It is created lazily by addErrorListener, and
     * adding the same filter again replaces the earlier listener.
     */
    private HashMap<String, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>> m_errorListeners;

    /**
     * Receives the new horizontal and vertical scroll offsets from onScrollChanged; only the
     * listener given last to setOnScrollListener is held.
     */
    public interface OnScrollWebViewCallback {
        void onScroll(int currentX, int currentY);
    }

    private OnScrollWebViewCallback m_onScrollCallback;

    /**
     * Places HTML5 fullscreen video into the activity's video container and hides the action bar
     * while it shows. It also passes the page title and loading progress to the activity, grants
     * geolocation, and hands console errors to the registered error listeners. init uses an
     * anonymous subclass that replaces the progress handling.
     */
    public class ChaynsWebChromeClient extends WebChromeClient {
        /**
         * Non-null exactly while a custom view is on screen; isCustomViewActive tests this field.
         */
        private View mTempCustomView;
        private FrameLayout customViewContainer;
        private CustomViewCallback mCallback;
        private View mVideoProgressView;

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Acts only while a view is shown, so the repeated calls from onPause, stopHTML5Video
            // and goBack do nothing once it is closed. mCallback is set whenever mTempCustomView
            // stays non-null, because onShowCustomView clears the view again when it cannot place
            // it.
            if (mTempCustomView != null) {
                if(customViewContainer != null) {
                    customViewContainer.setVisibility(View.GONE);
                    mTempCustomView.setVisibility(View.GONE);
                    customViewContainer.removeView(mTempCustomView);
                }
                // Shows the action bar again that onShowCustomView hid.
                if(mActivity instanceof BaseFragmentWebActivity && ((BaseFragmentWebActivity) mActivity).getSupportActionBar() != null)
                ((BaseFragmentWebActivity) mActivity).getSupportActionBar().show();
                mTempCustomView = null;
                // Tells the WebView the fullscreen view is gone so the page leaves fullscreen
                // mode.
                mCallback.onCustomViewHidden();
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // No poster bitmap is supplied for videos before playback.
            return null;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first use and reused for every later video.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page title becomes the activity title.
            mActivity.setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The window progress feature uses a scale of 0 to 10000, so the WebView's 0 to 100
            // value is multiplied by 100; for example 45 becomes 4500. The subclass made in init
            // overrides this method.
            mActivity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Every origin is granted location access, with retain false, so the answer is not
            // stored and each later request is answered again here.
            callback.invoke(origin, true, false);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Only ERROR-level messages are matched. Each listener whose key occurs in the message
            // text is called with the line number, a column of 0, the source id and the message.
            // For example, the filter "TypeError" matches "Uncaught TypeError: x is undefined".
            // The loop continues after a match, so one message can reach several listeners.
            if (m_errorListeners != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR){
                Iterator it = m_errorListeners.entrySet().iterator();
                while (it.hasNext()){
                    Map.Entry entry = (Map.Entry)it.next();
                    String key = (String)entry.getKey();
                    if (consoleMessage.message() != null && consoleMessage.message().contains(key)){
                        IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse> callback = (IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>)entry.getValue();
                        callback.callback(new AddErrorListenerCall.AddErrorListenerCallResponse(consoleMessage.lineNumber(), 0, consoleMessage.sourceId(), consoleMessage.message()));
                    }
                }
            }
            // The base result is returned, so the message is still handled the default way.
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // A second view that arrives while one is showing is refused at once by reporting it
            // hidden.
            if (mTempCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mTempCustomView = view;
            // Only a BaseFragmentActivity offers a video container. When there is none, control
            // falls through to the lines below, which forget the view and report it hidden, so
            // fullscreen is declined.
            if(mActivity instanceof BaseFragmentActivity ) {
                customViewContainer = ((BaseFragmentActivity) mActivity).getHTML5VideoContainer();
                if(customViewContainer != null) {
                    customViewContainer.setVisibility(View.VISIBLE);
                    customViewContainer.addView(view);
                    mCallback = callback;
                    if(mActivity instanceof BaseFragmentWebActivity && ((BaseFragmentWebActivity) mActivity).getSupportActionBar() != null)
                    ((BaseFragmentWebActivity) mActivity).getSupportActionBar().hide();
                    return;
                }
            }
            mTempCustomView = null;
            callback.onCustomViewHidden();
        }

        public boolean isCustomViewActive() {
            return mTempCustomView != null;
        }
    }


    /**
     * The view's context cast to Activity in init, so every constructor needs an Activity context
     * or the cast throws ClassCastException. It is used for runOnUiThread, the title, the window
     * progress and the action bar.
     */
    private Activity mActivity;
    /**
     * Called when page progress reaches 100 in the progress handler built in init.
     */
    private ICallback m_pullToRefreshCallback;
    /**
     * Timer and task for the watchdog; setWatchDog cancels and replaces them, so at most one pair
     * exists.
     */
    private Timer mWatchDogTimer;
    private TimerTask mWatchDogTimerTask;
    /**
     * Callbacks keyed by the ordinal of ChaynsWebViewCallback, holding at most one per kind;
     * setCallback for a kind that is already present replaces it.
     */
    private SparseArray<IValueCallback> m_callbacks = new SparseArray<>();
    private UploadImageCall.Options m_fileChooserOptions;
    /**
     * When true, a successful login makes onLoggedInEvent call the page's facebookLogin function
     * and then reset this flag.
     */
    private boolean m_bHasInitiateFacebookConnect;
    /**
     * True while a picture is being chosen; facebookReload does not reload then, and
     * onChoosePictureEvent clears the flag.
     */
    private boolean m_isChoosePicture;
    /**
     * m_isGPSScanning reports an active location request; m_permanentGPSScanning keeps it running
     * after the first fix.
     */
    private boolean m_isGPSScanning;
    private boolean m_permanentGPSScanning;
    private boolean m_IamKioskMode;
    /**
     * Set by setClearHistory, which reload calls with true before it loads; other code reads it
     * through isClearHistory.
     */
    private boolean m_clearHistory;
    /**
     * Lets one reload bypass both the no-refresh rule and an ACCESS_TOKEN_CHANGE callback; reload
     * clears it when it uses it.
     */
    private boolean m_bForceReload;
    /**
     * Set on each non-JavaScript load from the ##documentready## marker and read through
     * isSendDocumentReady.
     */
    private boolean m_documentReadySend;
    /**
     * Set by loadUrl from "fullheight=1" or by setFullHeight. While it is true, injectHeader adds
     * no top padding.
     */
    private boolean m_fullHeight;
    private FloatingActionButton m_fabButton;
    /**
     * NFC recognition settings stored here for other code through their getters.
     */
    private int m_nfcRecognitionInterval;
    private boolean m_nfcRecognitionVibrate;
    /**
     * JavaScript that onNFCCardRecognitionEvent queues as a tab callback when a card disconnects;
     * it is cleared once queued.
     */
    private String m_nfcSilentDisconnectCallback;
    /**
     * Web token snapshot taken in init and refreshed when reloadBecauseOfFBAccessTokenChanged
     * detects a change.
     */
    private String m_strWebToken;
    private boolean m_isRestoredState;

    /**
     * Der Facebook Accesstoken wird gespeichert um zu vergleichen ob es sich zum vorherigen
     * zugriff geändert hat und reload anzuwenden
     */
    private String m_strFBOldAccessTooken = "";
    /**
     * Name of the page function used for Bluetooth events when no typed Bluetooth callback is
     * registered; null means none.
     */
    private String m_strBluetoothCallback;
    /**
     * Options of the current watchdog; reset reads isOngoing from them to decide whether the
     * watchdog survives.
     */
    private WatchdogCall.WatchDogOptions mWatchDogOptions;
    /**
     * When true, a web token change reloads the tab URL even when no ACCESS_TOKEN_CHANGE callback
     * is set.
     */
    private boolean m_isChaynsWebsite;
    private GeneralCallsInterface mGeneralCallsInterface;

    private ChaynsCalls mChaynsCalls;
    /**
     * Copy of the last color passed to setBackgroundColor, because View offers no getter for a
     * plain background color.
     */
    private int backgroundColor;
    /**
     * Set by setFileUploadServerUrl and cleared after a FILE_CHOOSER result is delivered.
     */
    private String mFileUploadServerURl;

    /**
     * The standard view constructors all call init with no placeholder container and no progress
     * bar, and leave the tab tag unset, so the tab-dependent branches elsewhere are skipped.
     */
    public ChaynsWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ChaynsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChaynsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChaynsWebView(Context context) {
        super(context);
        init();
    }

    public ChaynsWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    /**
     * Constructor for a tab's page. The tab becomes the view tag that getTab, loadUrl, reload and
     * the event handlers read, and the FAB and pull-to-refresh callback are stored before init
     * runs.
     */
    public ChaynsWebView(Context context, View rlTappPlaceholderContainer, final ProgressBar _progressBar, FloatingActionButton fabButton, ICallback _pulltoRefresh, Tab tab) {
        super(context);
        setTag(tab);
        m_pullToRefreshCallback = _pulltoRefresh;
        m_fabButton = fabButton;
        init(rlTappPlaceholderContainer, _progressBar);
    }

    /**
     * The list is handed to ChaynsCalls as the dispatch targets. Each factory except
     * ChaynsBeaconFactory gets this view, so the calls it serves can reach back into it.
     */
    private ArrayList<Object> initFactories() {
        ArrayList<Object> retval = new ArrayList<>();
        retval.add(new ChaynsAudioFactory(this));
        retval.add(new ChaynsBeaconFactory());
        retval.add(new ChaynsBluetoothFactory(this));
        retval.add(new ChaynsDataFactory(this));
        retval.add(new ChaynsDialogFactory(this));
        retval.add(new ChaynsLoginFactory(this));
        retval.add(new ChaynsNetworkFactory(this));
        retval.add(new ChaynsNFCFactory(this));
        retval.add(new ChaynsQRCodeFactory(this));
        retval.add(new ChaynsTappFactory(this));
        retval.add(new ChaynsUIActionFactory(this));
        retval.add(new ChaynsUIFactory(this));
        retval.add(new ChaynsGeoLocationFactory(this));
        retval.add(new ChaynsFTLFactory(this));
        return retval;
    }

    private void init() {
        init(null, null);
    }

    private void init(View rlTappPlaceholderContainer, final ProgressBar _progressBar) {
        mActivity = (Activity) getContext();
        // The general and payment interfaces are both built on the same dispatcher and this view.
        mChaynsCalls = new ChaynsCalls(initFactories());
        mGeneralCallsInterface = new GeneralCallsInterface(mChaynsCalls, this);
        new PaymentCallsInterface(mChaynsCalls, this);
        // Token snapshots taken here let later login and logout events tell whether a token really
        // changed.
        m_strFBOldAccessTooken = LoginManager.getInstance().getFBAccessToken();
        m_strWebToken = LoginManager.getInstance().getWebToken();

        // Registers the @Subscribe handlers. onResume registers again, and onPause unregisters
        // from this bus.
        EventBus.getInstance().register(this);

        setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

        // Shows the progress bar below 100. At 100 it hides the bar and calls the pull-to-refresh
        // callback, for example to end a refresh spinner. Because this replaces onProgressChanged,
        // these views do not report progress to the window.
        m_webChromeClient = new ChaynsWebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100) {
                    if (_progressBar != null){
                        _progressBar.setVisibility(View.VISIBLE);
                        _progressBar.setProgress(progress);
                    }
                } else {
                    if (_progressBar != null){
                        _progressBar.setVisibility(View.GONE);
                    }
                    if (m_pullToRefreshCallback != null) m_pullToRefreshCallback.callback();
                }
            }
        };
        setWebChromeClient(m_webChromeClient);

        // Software rendering for Nexus devices on Android 5.0
        if (Build.VERSION.SDK_INT == 21 && Build.MODEL.toLowerCase().contains("nexus")) {
            super.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // other plugin setup
        final WebSettings s = super.getSettings();
        // The app's token is appended to the system user agent: app version code, then the
        // location id and both site id parts joined by a hyphen. For version 512, location 42 and
        // parts "AB" and "CD", the tail reads "(App; 42; AB-CD)".
        String currentUserAgent = s.getUserAgentString();
        PackageManager packageManager = getContext().getPackageManager();
        // The package lookup throws when no such package is installed; the exception is only
        // printed and m_version keeps its value.
        try {
            PackageInfo pi = packageManager.getPackageInfo("com.google.android.webview", 0);
            m_version = pi.versionCode;
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        String SiteID = SlitteApp.getAppContext().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getString(R.string.site_id2);
        int locationID = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
        String appVersion = String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext()));
        currentUserAgent += " chayns/" + appVersion + " (App; " + locationID + "; " + SiteID + ")";
        s.setUserAgentString(currentUserAgent);

        // Pinch zoom stays enabled, while the on-screen zoom buttons are hidden from API 11 on.
        s.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            s.setDisplayZoomControls(false);
        }
        // A wide viewport together with overview mode lays the page out at its declared viewport
        // width and starts zoomed out to fit the screen.
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);

        s.setSavePassword(true);
        s.setSaveFormData(true);

        s.setJavaScriptEnabled(true);
        s.setPluginState(WebSettings.PluginState.ON);

        // Geolocation and database storage share one path under the app's files directory.
        s.setGeolocationEnabled(true);
        s.setGeolocationDatabasePath(getContext().getFilesDir().getPath() + "/data/" + getContext().getPackageName() + "/databases/");
        s.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes of application cache, stored in the app's cache
        // directory.
        s.setAppCacheMaxSize(8 * 1024 * 1024);
        String strAppCachePath = SlitteApp.getAppContext().getCacheDir().getAbsolutePath();
        s.setAppCachePath(strAppCachePath);
        s.setDatabasePath(getContext().getFilesDir().getPath() + "/data/" + getContext().getPackageName() + "/databases/");
        s.setDatabaseEnabled(true);
        s.setAllowFileAccess(true);
        s.setAppCacheEnabled(true);

        // With includeDiskFiles false, only the in-memory cache is dropped and the disk cache is
        // kept; this happens for each new view.
        super.clearCache(false);

        // Scrollbars are drawn over the content at the view's outer edge, so they take no layout
        // space.
        super.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // web view client
        super.setWebViewClient(new ChaynsWebViewClient((Activity) getContext(), this, rlTappPlaceholderContainer));
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Returns null unless the activity is a BaseFragmentActivity.
     */
    public BaseFragmentActivity.IActivityResult getActivityResult(){
        return mActivity instanceof BaseFragmentActivity ? ((BaseFragmentActivity) mActivity).getActivityResult() : null;
    }

    /**
     * Returns null when no tag is set; a tag of another type would throw ClassCastException here.
     */
    public Tab getTab() {
        return (Tab) getTag();
    }

    public CallbackManager getFacebookCallbackManager(){
        // Checks SlittePreferenceActivity first, then BaseActivity, then BaseFragmentActivity; any
        // other activity yields null.
        return mActivity instanceof SlittePreferenceActivity ? ((SlittePreferenceActivity)mActivity).getCallbackManager() : mActivity instanceof BaseActivity ? ((BaseActivity)mActivity).getCallbackManager() : mActivity instanceof BaseFragmentActivity ?  ((BaseFragmentActivity) mActivity).getCallbackManager() : null;
    }

    /**
     * Overridden so getBackgroundColor can return the color.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        super.setBackgroundColor(this.backgroundColor);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void onResume() {
        super.onResume();
        // init registers the view already, and a shown tapp's view is resumed again; a repeated
        // registration is only logged, as in ActionBarManager.onResume.
        try {
            EventBus.getInstance().register(this);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Also registers on the notification bus, which onPause does not unregister, so push
            // events still reach this view while it is paused.
            EventBus.getNotificationInstance().register(this);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Re-applies the header padding once the view is resumed.
        injectHeader();
    }

    /**
     * For tabs that request header injection and are not full height, runs JavaScript that appends
     * a top padding equal to the action bar height, for example "padding-top:56px !important" for
     * 56. Each call appends another declaration to cssText, and the last one wins.
     */
    public void injectHeader(){
        Tab tab = null;
        if (getTag() != null && getTag() instanceof Tab)
            tab = (Tab) getTag();

        if (tab != null && tab.isInjectHeader() && !isFullHeight())
            loadUrl("javascript:(function() { document.body.style.cssText += 'padding-top:" + ActionBarManager.getActionBarHeightForWebView() + "px !important';})()");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the game and removes its FTL callback while the view is hidden.
        enabledFTLGame(false);
        try {
            EventBus.getInstance().unregister(this);
        } catch(Exception ex){
            ex.printStackTrace();
        }

        // Leaves fullscreen video so it does not keep playing while paused.
        if(m_webChromeClient != null && m_webChromeClient.isCustomViewActive()){
            m_webChromeClient.onHideCustomView();
        }
    }

    /**
     * Stoppt HTML5 Videos sofort.
     */
    public void stopHTML5Video(){
        if(m_webChromeClient != null && m_webChromeClient.isCustomViewActive()){
            m_webChromeClient.onHideCustomView();
        }
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(client);
    }

    /**
     * Routes every plain loadUrl, including calls made by the WebView clients, through the marker
     * handling below with an empty callback.
     */
    @Override
    public void loadUrl(String url){
        loadUrl(url, new ICallback() {
            @Override
            public void callback() {

            }
        });
    }

    public void loadUrl(String _strUrl, ICallback _callback) {
        Logger.enter();
        // javascript: URLs run directly without marker parsing. The callback fires as soon as the
        // script is queued, not when it finishes.
        if (_strUrl != null && _strUrl.toLowerCase().startsWith("javascript:")) {
            super.loadUrl(_strUrl);
            if (_callback != null)
                _callback.callback();
            return;
        }

        // A URL that contains ".pdf" anywhere, in any case, is wrapped in an embedded document
        // viewer URL, with the original URL appended unencoded.
        if (_strUrl != null && _strUrl.toLowerCase().contains(".pdf")) {
            _strUrl = "http://docs.google.com/gview?embedded=true&url=" + _strUrl;
        }

        if (_strUrl != null) {
            Tab tab = null;
            if (getTag() != null && getTag() instanceof Tab)
                tab = (Tab) getTag();

            // Rufe CaptionButton Methode auf, wenn im Params vorhanden
            String[] straArgs = _strUrl.split("##");
            if (straArgs != null) {
                for (int i = 0; i < straArgs.length; i++) {
                    if (straArgs[i].toLowerCase().contains("captionbutton=")) {
                        String strParams = straArgs[i];
                        initURLTabCaptionButton(strParams);
                    } else if (straArgs[i].toLowerCase().contains("onactivate=")) {
                        String[] straArgs2 = straArgs[i].split("=");
                        if (straArgs2.length >= 2) {
                            String method = straArgs2[1];
                            if (method != null && method.contains("("))
                                method = method.substring(0, method.indexOf("("));
                            final String fCallback = method;
                            setCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED, new IValueCallback<String>() {
                                @Override
                                public void callback(String Value) {
                                    loadUrl("javascript:" + fCallback + "(\"" + Value + "\")");
                                }
                            });
                        }
                    }
                }
            }
            // Both flags are recomputed on every non-JavaScript load, so a URL without the marker
            // clears them, and fullheight here overrides an earlier setFullHeight.
            m_documentReadySend = _strUrl.toLowerCase().contains("##documentready##");
            m_fullHeight = _strUrl.toLowerCase().contains("fullheight=1");
            // NFC is switched on through the event bus, on the UI thread, and only on NFC-capable
            // devices.
            if (_strUrl.toLowerCase().contains("##usenfc##") && StaticMethods.isNFCCompatible(SlitteApp.getAppContext())) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getInstance().post(new OnNFCEvent(true));
                    }
                });
            }

            Map<String, String> header = new HashMap<>();

            if (tab != null) {
                String extraParams = SlitteApp.getTappURLParam(tab.getTappID());
                if (extraParams != null) {
                    if (_strUrl.contains("?"))
                        _strUrl += "&" + extraParams;
                    else
                        _strUrl += "?" + extraParams;
                }
            }
            final boolean loadPost;
            // A Bearer Authorization header is sent only for HTTPS tabs that request it and only
            // while a web token exists.
            if (tab != null && tab.isSendAuthenticationHeader() && tab.isURLHTTPS() && LoginManager.getInstance().getWebToken() != null) {
                header.put("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
            }

            // Under the same HTTPS and token conditions, a tab can ask for a POST whose form body
            // carries the web token as a single field, encoded with the platform default charset.
            if (tab != null && tab.isLoadPostURL() && tab.isURLHTTPS() && LoginManager.getInstance().getWebToken() != null)
                loadPost = true;
            else
                loadPost = false;

            byte[] postData = null;
            if (loadPost) {
                postData = ("TobitAccessToken=" + LoginManager.getInstance().getWebToken()).getBytes();
            }

            // With a social login marker and no active login, login is started and the URL is
            // loaded raw, without replaceURLParams, so its placeholders stay unreplaced. The
            // callback is not called in either social branch; a later successful login triggers
            // the reload in onLoggedInEvent.
            if (_strUrl.toLowerCase().contains("##facebookconnect##") || _strUrl.toLowerCase().contains("##facebook-tobitcardlink##")) {
                if (!LoginManager.getInstance().isFBLoggedIn()) {
                    LoginManager.getInstance().login(mActivity, true);
                    if (loadPost) {
                        super.postUrl(_strUrl, postData);
                    } else {
                        super.loadUrl(_strUrl, header);
                    }
                } else {
                    if (loadPost) {
                        super.postUrl(SlitteURLHelper.replaceURLParams(_strUrl), postData);
                    } else {
                        super.loadUrl(SlitteURLHelper.replaceURLParams(_strUrl), header);
                    }
                }
            } else {
                if (loadPost) {
                    super.postUrl(SlitteURLHelper.replaceURLParams(_strUrl), postData);
                } else {
                    super.loadUrl(SlitteURLHelper.replaceURLParams(_strUrl), header);
                }
                // Runs after the load is queued; reload uses it to drop the pending tapp parameter
                // once it has been appended.
                if (_callback != null)
                    _callback.callback();
            }
        }
    }

    public void onLoadFromCacheComplete(OnLoadFromCacheCompleteEvent _event) {
        if (_event.getWebView() != null && StaticMethods.hasNetworkConnection(getContext())) {
            _event.getWebView().loadUrl(_event.getURL());
        }
    }

    /**
     * Initialisiert den Caption Button, hier mit einem Callback.
     *
     * @param name Name des Buttons
     */
    public void initNewURLTabCaptionButton(String name, com.Renrivo.android.chayns.calls.data.Callback<Void> callback) {
        // Posts an event that carries the button text, this view and the native callback for the
        // tab; a null name posts the event that hides the button.
        if (name != null) {
            ActionBarWebButtonManager.WebButtonDataHolder dataHolder = ActionBarWebButtonManager.getInstance().new WebButtonDataHolder();
            dataHolder.strButtonText = name;
            dataHolder.webView = this;
            dataHolder.callback = callback;
            EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(dataHolder, (Tab) getTag(), true));
        } else {
            EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, (Tab) getTag(), false));
        }
    }

    /**
     * The icon is picked in order: text rendered as a bitmap, then the named icon, then the info
     * icon, each in colorText or white. Colors go through Color.parseColor, which throws
     * IllegalArgumentException for unknown strings. The bitmap is built on the caller's thread,
     * and the button is updated on the UI thread.
     */
    public void showFabButton(final String _text, final String _icon, final String _color, final String colorText, final ICallback _callback){
        if(m_fabButton != null) {
            Bitmap icon;
            if(_text != null) {
                icon = textAsBitmap(_text, getResources().getDimensionPixelSize(R.dimen.design_fab_image_size), colorText != null ? Color.parseColor(colorText) : Color.WHITE);
            } else if(_icon != null) {
                icon = iconAsBitmap(_icon, colorText != null ? Color.parseColor(colorText) : Color.WHITE);
            } else {
                icon = iconAsBitmap(Iconify.IconValue.fa_info.name(), colorText != null ? Color.parseColor(colorText) : Color.WHITE);
            }
            if(icon != null) {
                final Bitmap fIcon = icon;
                if(mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_fabButton.setVisibility(View.VISIBLE);
                            m_fabButton.setImageBitmap(fIcon);
                            if(_color != null)
                                m_fabButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(_color)));
                            // Slides the button back to its resting position. The click listener
                            // is only replaced when a callback is given, so otherwise the previous
                            // one stays.
                            m_fabButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                            if(_callback != null) {
                                m_fabButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        _callback.callback();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Slides the button down by its height plus the FAB margin so it moves off screen; its
     * visibility stays VISIBLE.
     */
    public void hideFabButton(){
        if(m_fabButton != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_fabButton.animate().translationY(m_fabButton.getHeight() + getResources().getDimensionPixelSize(R.dimen.fab_margin)).setInterpolator(new AccelerateInterpolator(2)).start();
                }
            });
        }
    }

    /**
     * Size comes from the text metrics: the width is the measured text width rounded, the height
     * is ascent plus descent rounded. With ascent -22.3 and descent 5.9 the baseline is 22.3 and
     * the height 28. An empty text measures 0 wide, and createBitmap rejects a zero width with
     * IllegalArgumentException.
     */
    private Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Draws a font icon glyph, centered, into a square bitmap of the FAB image size. Any exception
     * is printed, and the bitmap created so far is returned, possibly blank, or null if the bitmap
     * itself could not be created.
     */
    private Bitmap iconAsBitmap(String _iconName, final int _color){
        Bitmap retval = null;
        try {
            Resources res = getResources();
            retval = Bitmap.createBitmap(res.getDimensionPixelSize(R.dimen.design_fab_image_size), res.getDimensionPixelSize(R.dimen.design_fab_image_size), Bitmap.Config.ARGB_8888);
            final Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(_iconName);

            IconDrawable id = new IconDrawable(SlitteApp.getAppContext(), iconValue) {
                @Override
                public void draw(Canvas canvas) {
                    TextPaint paint = new TextPaint();
                    // When no icon value matches the name, the draw fails on the null value below;
                    // that exception is caught in iconAsBitmap and the blank bitmap is returned.
                    paint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setUnderlineText(false);
                    paint.setColor(_color);
                    paint.setAntiAlias(true);
                    paint.setTextSize(getBounds().height());
                    Rect textBounds = new Rect();
                    String textValue = String.valueOf(iconValue.character());
                    paint.getTextBounds(textValue, 0, 1, textBounds);
                    // Centers the glyph vertically by placing its baseline at (H - h) / 2 + h -
                    // bottom. For H = 24 and glyph bounds from top -20 to bottom 2 (h = 22), the
                    // baseline is 21, so the glyph spans 1 to 23.
                    float textBottom = (getBounds().height() - textBounds.height()) / 2f + textBounds.height() - textBounds.bottom;
                    canvas.drawText(textValue, getBounds().width() / 2f, textBottom, paint);
                }
            }.sizeRes(R.dimen.design_fab_image_size);

            // sizeRes gives the drawable bounds of the FAB image size, so drawing fills the bitmap
            // of the same size.
            Drawable d = id.getCurrent();
            Canvas c1 = new Canvas(retval);
            d.draw(c1);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return retval;
    }

    /**
     * Initialisiert die Button Caption Methode, hier mit einer JS Methode.
     *
     * @param _strParams Liste von Parameter um Caption Button zu initialisieren
     */
    public void initURLTabCaptionButton(String _strParams) {
        // After splitting on '=', a single part is a show or hide command, which only direct
        // callers reach, since loadUrl passes parts that contain "captionbutton=". Otherwise the
        // second part is split on ','. The first piece becomes the button text with quotes
        // removed, trimmed and URL-decoded, and the second piece the JS function. For example,
        // captionbutton="Save%20now",doSave() gives "Save now" and "doSave()". Fewer than two
        // comma pieces posts nothing.
        Logger.enter();
        if (this != null && _strParams != null) {
            String[] straParams = _strParams.split("=");
            if (straParams != null && straParams.length == 1) {
                if (_strParams.toLowerCase().contains("slitte://showcaptionbutton"))
                    EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, (Tab) getTag(),true));
                else if (_strParams.toLowerCase().contains("slitte://hidecaptionbutton"))
                    EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, (Tab) getTag(),false));
            } else if (straParams != null && straParams.length >= 2) {

                String[] straParams2 = straParams[1].split(",");
                if (straParams2 != null && straParams2.length >= 2) {
                    String strButtonText = straParams2[0].replace("\"", "");
                    strButtonText = strButtonText.trim();
                    String strJSFunction = straParams2[1].trim();
                    try {
                        strButtonText = URLDecoder.decode(strButtonText, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    ActionBarWebButtonManager.WebButtonDataHolder dataHolder = ActionBarWebButtonManager.getInstance().new WebButtonDataHolder();
                    dataHolder.strButtonText = strButtonText;
                    dataHolder.strMethodeName = strJSFunction;
                    dataHolder.webView = this;
                    EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(dataHolder, (Tab) getTag(),true));
                }
            }
        }
    }

    public boolean canGoBack() {
        // Reports true when a page back function, a BACK_BUTTON callback, history or fullscreen
        // video exists, so the back key reaches goBack even with empty history.
        return !TextUtils.isEmpty(m_strBackJSMethodeName) || hasCallback(ChaynsWebViewCallback.BACK_BUTTON) || super.canGoBack() || (m_webChromeClient != null && m_webChromeClient.isCustomViewActive()) ? true : super.canGoBack();
    }

    @Override
    public void goBack() {
        Logger.enter();
        // Order of precedence: close fullscreen video first, then the page's back function, then
        // the BACK_BUTTON callback with null, then history.
        if (m_webChromeClient != null && m_webChromeClient.isCustomViewActive()) {
            m_webChromeClient.onHideCustomView();
            return;
        }

        if (!TextUtils.isEmpty(m_strBackJSMethodeName)) {
            // The stored text is used verbatim as a JavaScript expression, so it must include its
            // call, such as "onBack()".
            super.loadUrl("javascript:" + m_strBackJSMethodeName);
        }
        else if (hasCallback(ChaynsWebViewCallback.BACK_BUTTON)) {
            getCallback(ChaynsWebViewCallback.BACK_BUTTON).callback(null);
        }
        else if(super.canGoBack()) {
            super.goBack();
        }
    }

    public void setCallback(ChaynsWebViewCallback _which, IValueCallback _callback) {
        m_callbacks.put(_which.ordinal(), _callback);
    }

    public boolean hasCallback(ChaynsWebViewCallback _which) {
        return m_callbacks.get(_which.ordinal()) != null;
    }

    public void removeCallback(ChaynsWebViewCallback _which) {
        m_callbacks.remove(_which.ordinal());
    }

    /**
     * Stops the location updates and the watchdog timer tied to those callbacks before clearing
     * the table; other running features are not stopped here.
     */
    public void removeCallbacks(){
        if(m_callbacks.get(ChaynsWebViewCallback.GEO_LOCATION.ordinal()) != null)
            stopLiveGeoLocation();
        if(m_callbacks.get(ChaynsWebViewCallback.WATCHDOG.ordinal()) != null)
            setWatchDog(null);
        m_callbacks.clear();
    }

    /**
     * Prepares the view for another page. An ongoing watchdog whose callback exists survives the
     * reset: its timer keeps running and the callback is put back after the table is cleared. Any
     * other watchdog is cancelled. The reset then turns off keep-screen-on, posts NFC off,
     * restores a saved orientation, stops the Bluetooth scan and the FTL game, and restores the
     * overscroll mode and the default background.
     */
    public void reset(){
        IValueCallback watchDogCallback = null;
        if(mWatchDogOptions != null && mWatchDogOptions.isOngoing() && m_callbacks.get(ChaynsWebViewCallback.WATCHDOG.ordinal()) != null) {
            watchDogCallback = m_callbacks.get(ChaynsWebViewCallback.WATCHDOG.ordinal());
        }
        else
            setWatchDog(null);
        m_callbacks.clear();
        if(watchDogCallback != null)
            setCallback(ChaynsWebViewCallback.WATCHDOG, watchDogCallback);
        setKeepScreenOn(false);
        EventBus.getInstance().post(new OnNFCEvent(false));
        // -2: keine gespeicherte Bildschirmausrichtung
        if(mActivity != null && SlitteApp.getCurrentScreenOrientation() != -2) {
            mActivity.setRequestedOrientation(SlitteApp.getCurrentScreenOrientation());
            // The marker is stored after restoring, so the orientation is restored only once per
            // saved value.
            SlitteApp.setCurrentScreenOrientation(-2);
        }
        enableBluetoothScan(false);
        enabledFTLGame(false);
        setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
    }


    private IValueCallback getCallback(ChaynsWebViewCallback _which) {
        return m_callbacks.get(_which.ordinal());
    }

    /**
     * @param _strParams Liste von Parameter um JS Methode zu initialisieren
     */
    public void initURLTabBackEvent(String _strParams) {
        Logger.enter();
        if (this != null && _strParams != null) {
            String[] straParams = _strParams.split(",");
            if (straParams != null && straParams.length == 1) {
                if (_strParams.toLowerCase().contains("slitte://hidebackbutton"))
                    m_strBackJSMethodeName = "";
            } else if (straParams != null && straParams.length >= 2) {
                if (_strParams.toLowerCase().contains("slitte://showbackbutton")) {
                    String strJSFunction = straParams[1].trim();
                    m_strBackJSMethodeName = strJSFunction;
                }
            }
        }
    }

    /**
     * Aufruf einer JSMethode, mit übergabe von Params.
     *
     * @param _params Liste von Parameter für das ausführen der Methode
     */
    public void invokeJSMethode(String... _params) {
        // Joins the arguments with '|', for example ("onFocus", "1") becomes "onFocus|1", and
        // passes the string to the visibility callback. A callback set from an onactivate marker
        // then runs onShow("onFocus|1"). Without that callback nothing happens, and no arguments
        // give an empty string.
        Logger.enter();
        String strParams = "";
        if (hasCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED)) {
            for (int i = 0; i < _params.length; i++) {
                if (i == _params.length - 1)
                    strParams += _params[i];
                else
                    strParams += _params[i] + "|";
            }
            if (hasCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED))
                getCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED).callback(strParams);
        }
    }

    /**
     * Flag welches markiert dass die history gelöscht werden muss beim nächsten Laden
     *
     * @param _clearHistory Verändert den Flag
     */
    public void setClearHistory(boolean _clearHistory) {
        m_clearHistory = _clearHistory;
    }

    public boolean isClearHistory() {
        return m_clearHistory;
    }


    public void setHasInitiateFacebookConnect(boolean _value) {
        m_bHasInitiateFacebookConnect = _value;

    }

    public void setFBPermissions(ArrayList<String> _permissions) {
        m_fbPermissions = _permissions;
    }

    public ArrayList<String> getFBPermissions() {
        return m_fbPermissions;
    }

    public void setFullHeight(boolean _fullHeight) {
        m_fullHeight = _fullHeight;
    }

    public boolean isFullHeight() {
        return m_fullHeight;
    }

    /**
     * Stores the value as a pending parameter for this tab's tapp id, which the next loadUrl
     * appends; it needs the tab tag to be set.
     */
    public void setRequestPermissionURLParams(String _value) {
        Tab tab = (Tab) getTag();
        SlitteApp.addTappURLParam(tab.getTappID(), _value);
    }

    public void enableBluetoothScan(boolean _enable) {
        if (_enable)
            BluetoothManager.getInstance().startScan();
        else
            BluetoothManager.getInstance().stopScan();
    }

    /**
     * Starts the game only when an FTL callback is registered. The listener checks for the
     * callback again on each event, because it can be removed while the game runs. Volume events
     * pass the volume to getText. Disabling, or enabling without a callback, removes the callback
     * and stops the manager.
     */
    public void enabledFTLGame(boolean enable) {
        if(enable && hasCallback(ChaynsWebViewCallback.FTL)) {
            FTLManager.getINSTANCE().start(mActivity, new OnFTLEventListener() {
                @Override
                public void onEvent(FTL_EVENT event) {
                    if(hasCallback(ChaynsWebViewCallback.FTL)) {
                        getCallback(ChaynsWebViewCallback.FTL).callback(new FTLStartCall.FTLStartCallResponse(event.getValue(), event.getText(0)));
                    }
                }

                @Override
                public void onVolumeEvent(FTL_EVENT event, int volume) {
                    if(hasCallback(ChaynsWebViewCallback.FTL)) {
                        getCallback(ChaynsWebViewCallback.FTL).callback(new FTLStartCall.FTLStartCallResponse(event.getValue(), event.getText(volume)));
                    }
                }
            });
        } else {
            removeCallback(ChaynsWebViewCallback.FTL);
            FTLManager.getINSTANCE().stop();
        }
    }

    public void setBluetoothCallbackFunction(String _callback) {
        setBluetoothCallbackFunction(_callback, false);
    }

    /**
     * With _onlyCallback true only the function name changes; otherwise a null name stops the scan
     * and any other name starts it.
     */
    public void setBluetoothCallbackFunction(String _callback, boolean _onlyCallback) {
        m_strBluetoothCallback = _callback;
        if (!_onlyCallback) {
            if (m_strBluetoothCallback == null) {
                BluetoothManager.getInstance().stopScan();
            } else {
                BluetoothManager.getInstance().startScan();
            }
        }
    }

    public boolean isFTLRegistered(){
        return hasCallback(ChaynsWebViewCallback.FTL);
    }

    public void addErrorListener(String _filter, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse> _callback) {
        if(m_errorListeners == null) {
            m_errorListeners = new HashMap<>();
        }
        m_errorListeners.put(_filter, _callback);
    }

    @Subscribe
    public void onNetworkChangeEvent(OnNetworkChangeEvent _event) {
        if (_event != null) {
            if (_event.getResponse() != null && _event.getResponse().isConnected()) {
                Tab tab = (Tab) getTag();
                // Wenn nur eine URL im Tab hinterlegt ist und diese noch nicht aufgerufen wurde, wird diese nun aufgerufen
                if (tab != null && !tab.isUrlLoaded())
                    loadUrl(tab.getUrl());
            }
            if (hasCallback(ChaynsWebViewCallback.NETWORK_LISTENER))
                getCallback(ChaynsWebViewCallback.NETWORK_LISTENER).callback(_event.getResponse());
        }
    }

    @Subscribe
    public void onRequestPermissionsChangedEvent(final OnRequestPermissionsChangedEvent _event) {
        Logger.enter();
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Tab tab = (Tab) getTag();
                    String param = SlitteApp.getTappURLParam(tab.getTappID());
                    if (param != null) {
                        clearHistory();
                        loadUrl(tab.getUrl(), new ICallback() {
                            @Override
                            public void callback() {

                            }
                        });
                    }
                    if(hasCallback(ChaynsWebViewCallback.REQUEST_PERMISSION)) {
                        getCallback(ChaynsWebViewCallback.REQUEST_PERMISSION).callback(_event.isSuccess());
                        removeCallback(ChaynsWebViewCallback.REQUEST_PERMISSION);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onLoggedOutEvent(OnLoggedOutEvent _event) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Tab tab = (Tab) getTag();
                    reloadBecauseOfFBAccessTokenChanged(tab);
                }
            });
        }
    }

    @Subscribe
    public void onLoggedInEvent(OnLoggedInEvent _event) {
        if(getCallback(ChaynsWebViewCallback.LOGIN) != null) {
            getCallback(ChaynsWebViewCallback.LOGIN).callback(_event.isSuccess());
            removeCallback(ChaynsWebViewCallback.LOGIN);
        }

        if (_event.isSuccess()) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tab tab = (Tab) getTag();
                        String param = SlitteApp.getTappURLParam(tab.getTappID());
                        // A pending tapp parameter forces a reload that appends it; otherwise the
                        // page reloads only if a token changed.
                        if (param != null) {
                            loadUrl(tab.getUrl(), new ICallback() {
                                @Override
                                public void callback() {

                                }
                            });
                        } else {
                            reloadBecauseOfFBAccessTokenChanged(tab);
                        }
                    }
                });
            }

            if (m_bHasInitiateFacebookConnect && mActivity != null) {
                // Die Logininformationen für den Login an die entsprechende chaynsWebView übergeben
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String strFacebookId = LoginManager.getInstance().getFBID();
                        // Escapes double and single quotes because the name sits inside double
                        // quotes within a single-quoted argument. For ID 123 and name O'Neil the
                        // call is facebookLogin('"123","O\'Neil","0"').
                        String strFacebookName = LoginManager.getInstance().getName().replace("\"", "\\\"").replace("'", "\\'").trim();
                        String strParams = "\"" + (strFacebookId == null ? "" : strFacebookId) + "\"";
                        strParams += ",\"" + strFacebookName + "\"";
                        strParams += ",\"0\""; // Kein GoogleID vorhanden wenn man über FB einloggt
                        loadUrl("javascript:facebookLogin('" + strParams + "')");
                        m_bHasInitiateFacebookConnect = false;
                    }
                });
            }
        }
    }

    @Subscribe
    public void onBluetoothDeviceFoundEvent(final OnBluetoothDeviceFoundEvent _event) {
        if (mActivity != null && (m_strBluetoothCallback != null || hasCallback(ChaynsWebViewCallback.BLUETOOTH))) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hasCallback(ChaynsWebViewCallback.BLUETOOTH))
                        getCallback(ChaynsWebViewCallback.BLUETOOTH).callback(_event.getDevice());
                    else
                        loadUrl("javascript:" + m_strBluetoothCallback + "(" + _event.getDevice().toJSON() + ")");
                }
            });
        }
    }

    @Subscribe
    public void onBluetoothDeviceReadDataEvent(final OnBluetoothDeviceReadDataEvent _event) {
        if (mActivity != null && (m_strBluetoothCallback != null || hasCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT))) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.e("Bluetooth Data: " + _event.getData());
                    if (hasCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT))
                        getCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT).callback(_event.getData());
                    else
                        loadUrl("javascript:" + m_strBluetoothCallback + "('" + escapeJSString(_event.getData()) + "')");
                }
            });
        }
    }

    @Subscribe
    public void onBluetoothErrorEvent(final OnBluetoothErrorEvent _event) {
        if (mActivity != null && (m_strBluetoothCallback != null || hasCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT) || hasCallback(ChaynsWebViewCallback.BLUETOOTH) || hasCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE))) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hasCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT)) {
                        getCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT).callback(_event.getError());
                        removeCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT);
                    }
                    else if (hasCallback(ChaynsWebViewCallback.BLUETOOTH)) {
                        getCallback(ChaynsWebViewCallback.BLUETOOTH).callback(_event.getError());
                        removeCallback(ChaynsWebViewCallback.BLUETOOTH);
                    }
                    else if (hasCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE)) {
                        getCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE).callback(_event.getError());
                        removeCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE);
                    }
                    else {
                        loadUrl("javascript:" + m_strBluetoothCallback + "('" + escapeJSString(_event.getError()) + "')");
                        m_strBluetoothCallback = null;
                    }
                }
            });
        }
    }

    private static String escapeJSString(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '%' || c == '&'
                    || c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Subscribe
    public void onBluetoothEnabledCallback(OnBluetoothEnabledCallback _event) {
        if (mActivity != null && hasCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED)) {
            // The state is read on the posting thread. The callback is checked again on the UI
            // thread because it may have been removed in between, and it is removed after one
            // call.
            final boolean enabled = BluetoothManager.getInstance().isBluetoothEnabled();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(hasCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED)) {
                        getCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED).callback(enabled);
                        removeCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED);
                    }
                }
            });
        }
    }

    public void facebookReload() {
        Logger.enter();
        Tab tabTag = (Tab) getTag();
        if (tabTag == null) {
            Log.e("reload: ", "Args waren null!");
        } else if (TextUtils.isEmpty(tabTag.getUrl())) {
            Log.i("reload: ", "Kein URLTab");
        } else {
            // Skips the reload while a picture is being chosen.
            if(!m_isChoosePicture)
                reloadBecauseOfFBAccessTokenChanged(tabTag);
        }
    }

    public void setForceReloadOnNextLoad(boolean _bForceReload) {
        Logger.enter();
        m_bForceReload = _bForceReload;
    }

    public void reload() {
        Logger.enter();
        Tab tabTag = null;
        if (getTag() != null)
            tabTag = (Tab) getTag();

        if (tabTag == null) {
            Log.e("reload: ", "Args waren null!");
        } else if (TextUtils.isEmpty(tabTag.getUrl())) {
            Log.i("reload: ", "Kein URLTab");
        } else {
            if(tabTag != null && tabTag.isUrlLoaded() && SlitteApp.getTappCallbacks(tabTag.getTappID()) != null) {
                loadUrl("javascript:" + SlitteApp.getTappCallbacks(tabTag.getTappID()));
                SlitteApp.removeTappCallbacks(tabTag.getTappID());
            }
            else {
                if(!reloadBecauseOfFBAccessTokenChanged(tabTag)) {
                    if(getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE) == null || m_bForceReload) {
                        if(!m_bForceReload) {
                            // noRefresh is true unless the URL contains ##refresh##, so by default
                            // a loaded page is not reloaded.
                            boolean noRefresh = !tabTag.getUrl().toLowerCase().contains("##refresh##");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && tabTag.isUrlLoaded() && (tabTag.getUrl().toLowerCase().contains("##norefresh##") || noRefresh)) {
                                Log.i("reload", "");
                                return;
                            }
                        }
                        m_bForceReload = false;
                        setClearHistory(true);
                        final Tab finalTabTag = tabTag;
                        loadUrl(tabTag.getUrl(), new ICallback() {
                            @Override
                            public void callback() {
                                // Drops the pending tapp parameter after loadUrl has appended it,
                                // so it is applied to one load only.
                                SlitteApp.removeTappURLParam(finalTabTag.getTappID());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Adjusts the prefix to the tab's base URL and stores the result as the pending tapp
     * parameter. If the base URL has '?', every '?' in parameters that start with '?' becomes '&',
     * so "?b=2" gives "&b=2". Without '?', "&b=2" and "b=2" both become "?b=2".
     */
    public void setAdditionalParams(String _strParams){
        Logger.enter();
        Tab tabTag = (Tab) getTag();
        if (tabTag == null) {
            Log.e("setAdditionalParams", "Args waren null!");
        } else {
            String strBaseUrl = tabTag.getUrl();
            if (TextUtils.isEmpty(strBaseUrl)) {
                Log.i("setAdditionalParams", "Kein URLTab");
            } else {
                if (strBaseUrl.contains("?")){
                    if (_strParams.startsWith("?"))
                        _strParams = _strParams.replace("?","&");
                } else {
                    if (!_strParams.startsWith("?")) {
                        if (_strParams.startsWith("&"))
                            _strParams = _strParams.substring(1);
                        _strParams = "?" + _strParams;
                    }
                }
                Tab tab = (Tab) getTag();
                SlitteApp.addTappURLParam(tab.getTappID(), _strParams);
            }
        }
    }

    /**
     * Returns true when it reloaded or notified the page. First, a changed non-null social token
     * updates the snapshot, even without a reload, and reloads only if the URL has ##fbtoken##.
     * Second, if nothing was done, the page is a website or has an ACCESS_TOKEN_CHANGE callback,
     * and the web token changed, the snapshot is updated and the callback is notified, or the URL
     * is reloaded when no callback is set.
     */
    private boolean reloadBecauseOfFBAccessTokenChanged(Tab _tabTag) {
        boolean returnValue = false;
        if (LoginManager.getInstance().getFBAccessToken() != null && !LoginManager.getInstance().getFBAccessToken().equals(m_strFBOldAccessTooken)) {
            m_strFBOldAccessTooken = LoginManager.getInstance().getFBAccessToken();

            // Wenn die URL den ##fbtoken## Platzhalter enthält, wird sie neu geladen
            if (_tabTag.getUrl().contains("##fbtoken##")) {
                loadUrl(_tabTag.getUrl(), new ICallback() {
                    @Override
                    public void callback() {

                    }
                });
                returnValue = true;
            }
        }

        // The comparison ignores case: snapshot "abc" against a current "ABC" is no change, while
        // a current null against snapshot "abc" counts as a change.
        if (!returnValue && (m_isChaynsWebsite || getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE) != null) && ((LoginManager.getInstance().getWebToken() != null && !LoginManager.getInstance().getWebToken().equalsIgnoreCase(m_strWebToken)) || (LoginManager.getInstance().getWebToken() == null && m_strWebToken != null))) {
            m_strWebToken = LoginManager.getInstance().getWebToken();
            if (getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE) != null)
                getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE).callback(null);
            else
                loadUrl(_tabTag.getUrl(), new ICallback() {
                    @Override
                    public void callback() {

                    }
                });
            returnValue = true;
        }
        return returnValue;
    }

    public boolean isGPSPermanentScanning(){
        return m_permanentGPSScanning;
    }

    public void stopLiveGeoLocation(){
        m_isGPSScanning = false;
        m_permanentGPSScanning = false;
        GPSManager.getINSTANCE().stopLiveLocationData();
    }

    @RequiresPermission(anyOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    public void startLiveGeoLocation(boolean _permanent){
        Logger.enter();
        m_isGPSScanning = true;
        m_permanentGPSScanning = _permanent;
        if(SlitteApp.isGoogleApiClientConnected()) {
            GPSManager.getINSTANCE().startLiveLocationData(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", String.valueOf(location.getLongitude()));
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", String.valueOf(location.getLatitude()));
                    if(hasCallback(ChaynsWebViewCallback.GEO_LOCATION))
                        getCallback(ChaynsWebViewCallback.GEO_LOCATION).callback(location.getSpeed());
                    if(!m_permanentGPSScanning) {
                        m_isGPSScanning = false;
                        GPSManager.getINSTANCE().stopLiveLocationData();
                    }
                }
            });
        }
    }

    public boolean isGPSScanning(){
        return m_isGPSScanning;
    }

    @Subscribe
    public void onProCard(final OnProCardEvent _event) {
        Logger.enter();
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hasCallback(ChaynsWebViewCallback.NFC_RFID) || hasCallback(ChaynsWebViewCallback.NFC_PERSONID)) {
                        if (_event == null || _event.getAccount() == null) {
                            String strRfid = _event != null && _event.getRFID() != null ? _event.getRFID() : "";
                            if (hasCallback(ChaynsWebViewCallback.NFC_PERSONID))
                                getCallback(ChaynsWebViewCallback.NFC_PERSONID).callback(strRfid);
                        } else if (hasCallback(ChaynsWebViewCallback.NFC_PERSONID))
                            getCallback(ChaynsWebViewCallback.NFC_PERSONID).callback(_event.getAccount().getPersonId());
                    }
                    if (hasCallback(ChaynsWebViewCallback.NFC_RFID)) {
                        String strRfid = _event != null && _event.getRFID() != null ? _event.getRFID() : "";
                        if (hasCallback(ChaynsWebViewCallback.NFC_RFID))
                            getCallback(ChaynsWebViewCallback.NFC_RFID).callback(strRfid);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onWebViewDebuggingChanged(OnWebViewDebuggingChanged _event) {
        // Reads the preference, false by default. The static setting applies to every WebView in
        // the process.
        WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", false));
    }

    @Subscribe
    public void onChoosePictureEvent(final OnChoosePictureEvent _event) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(hasCallback(ChaynsWebViewCallback.UPLOAD_IMAGE)) {
                    getCallback(ChaynsWebViewCallback.UPLOAD_IMAGE).callback(_event.getURL());
                    removeCallback(ChaynsWebViewCallback.UPLOAD_IMAGE);
                }
                m_isChoosePicture = false;
            }
        });
    }

    @Subscribe
    public void onFileUploadResultEvent(final OnFileUploadResultEvent event) {
        if (event != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hasCallback(ChaynsWebViewCallback.FILE_CHOOSER)) {
                        getCallback(ChaynsWebViewCallback.FILE_CHOOSER).callback(event.getResponse());
                        removeCallback(ChaynsWebViewCallback.FILE_CHOOSER);
                        mFileUploadServerURl = null;
                    }
                }
            });
        }
    }

    @Subscribe
    public void onNFCCardRecognitionEvent(OnNFCCardRecognitionEvent event) {
        if(hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION)) {
            getCallback(ChaynsWebViewCallback.NFC_RECOGNITION).callback(event);
        }
        if(m_nfcSilentDisconnectCallback != null && event != null && !event.isConnected()) {
            if(getTag() instanceof Tab) {
                Tab tab = (Tab) getTag();
                if(tab != null) {
                    SlitteApp.addTappCallback(tab.getTappID(), m_nfcSilentDisconnectCallback);
                    m_nfcSilentDisconnectCallback = null;
                }
            }
        } else {
            if(getTag() instanceof Tab) {
                Tab tab = (Tab) getTag();
                if(tab != null) {
                    SlitteApp.removeTappCallbacks(tab.getTappID());
                }
            }
        }
    }

    @Subscribe
    public void onPushArrivedEvent(final OnPushArrivedEvent event) {
        if(event != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    String pushReg = "var chaynsEventPush = new CustomEvent('chaynsPush',{bubbles: true});";
                    pushReg += "if (typeof chaynsEventPush != 'undefined'){chaynsEventPush.chaynsData = " + event.getPushMessage() + ";window.dispatchEvent(chaynsEventPush);}";
                    loadUrl("javascript:" + pushReg);
                }
            });

        }
    }

    public void setImageOptions(UploadImageCall.Options _imageOptions) {
        m_fileChooserOptions = _imageOptions;
    }

    public UploadImageCall.Options getImageOptions() {
        return m_fileChooserOptions;
    }

    public String getFileUploadServerUrl() {
        return mFileUploadServerURl;
    }

    public void setFileUploadServerUrl(String serverUrl) {
        this.mFileUploadServerURl = serverUrl;
    }

    public void closeInternalFired(String _object) {
        // The callback is not removed, so it fires for every call.
        if(hasCallback(ChaynsWebViewCallback.CLOSE_INTERNAL)) {
            getCallback(ChaynsWebViewCallback.CLOSE_INTERNAL).callback(_object);
        }
    }

    public void fireSpeechToTextCallback(ArrayList<String> text){
        if(hasCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT)) {
            getCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT).callback(text);
        }
    }

    public boolean isSendDocumentReady() {
        return m_documentReadySend;
    }

    public void setIsChoosePicture(boolean _value){
        m_isChoosePicture = _value;
    }

    /**
     * One-shot: removed after delivering a result.
     */
    public void fireQRCodeResult(String _result) {
        if(hasCallback(ChaynsWebViewCallback.QR_CODE)) {
            getCallback(ChaynsWebViewCallback.QR_CODE).callback(_result);
            removeCallback(ChaynsWebViewCallback.QR_CODE);
        }
    }

    /**
     * True while a person-id or RFID callback is registered.
     */
    public boolean isNFCEnabled(){
        return hasCallback(ChaynsWebViewCallback.NFC_PERSONID) || hasCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    public boolean isNFCRecognitionOn(){
        return hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION);
    }

    public boolean isNFCRfidCallbackOn(){
        return hasCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    public boolean isNFCPersonIDCallbackOn(){
        return hasCallback(ChaynsWebViewCallback.NFC_PERSONID);
    }

    public void setNFCRecognitionInterval(int interval) {
        m_nfcRecognitionInterval = interval;
    }

    public int getNFCRecognitionInterval() {
        return m_nfcRecognitionInterval;
    }

    public void setNFCRecognitionVibrate(boolean vibrate) {
        this.m_nfcRecognitionVibrate = vibrate;
    }

    public void setNFCSilentDisconnectCallback(String callback) {
        m_nfcSilentDisconnectCallback = callback;
    }

    public boolean getNFCRecognitionVibrate() {
        return m_nfcRecognitionVibrate;
    }

    /**
     * Stores the value as the pending parameter for this tab's tapp id, which the next loadUrl
     * appends; it needs the tab tag to be set.
     */
    public void setTobitLoginExtraParams(String _extraParams) {
        Tab tab = (Tab) getTag();
        SlitteApp.addTappURLParam(tab.getTappID(), _extraParams);
    }

    /**
     * The existing timer is always cancelled first, and null options leave the watchdog off. For
     * enabled options, an ongoing watchdog fires at a fixed rate every interval, for example at 5
     * s, 10 s and 15 s for 5000 ms, and any other fires once. The callback runs on the Timer
     * thread, not the UI thread.
     */
    public void setWatchDog(WatchdogCall.WatchDogOptions options) {
        if(mWatchDogTimerTask != null) {
            mWatchDogTimerTask.cancel();
            mWatchDogTimerTask = null;
        }
        if(mWatchDogTimer != null) {
            mWatchDogTimer.cancel();
            mWatchDogTimer.purge();
            mWatchDogTimer = null;
        }
        mWatchDogOptions = options;
        if(mWatchDogOptions != null && mWatchDogOptions.isEnabled()) {
            mWatchDogTimer = new Timer();
            mWatchDogTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The check happens at each firing, so removing the WATCHDOG callback silences
                    // the task without cancelling the timer.
                    if(getCallback(ChaynsWebViewCallback.WATCHDOG) != null) {
                        getCallback(ChaynsWebViewCallback.WATCHDOG).callback(null);
                    }
                }
            };
            if(mWatchDogOptions.isOngoing()) {
                mWatchDogTimer.scheduleAtFixedRate(mWatchDogTimerTask, mWatchDogOptions.getInterval(), mWatchDogOptions.getInterval());
            } else {
                mWatchDogTimer.schedule(mWatchDogTimerTask, mWatchDogOptions.getInterval());
            }
        }
    }

    public void setIsChaynsWebsite(boolean _value) {
        m_isChaynsWebsite = _value;
    }

    public void setIsRestoredState(boolean _restoredState) {
        m_isRestoredState = _restoredState;
    }

    public boolean isRestoredState() {
        return m_isRestoredState;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Forwards the new left and top offsets; the old ones are dropped.
        if(m_onScrollCallback != null) {
            m_onScrollCallback.onScroll(l, t);
        }
    }

    public void setOnScrollListener(OnScrollWebViewCallback _listener) {
        m_onScrollCallback = _listener;
    }

    /**
     * 0 when the version lookup in init failed.
     */
    public int getWebViewVersion(){
        return m_version;
    }

    /**
     * Stored for other code through iamKioskMode; this class does not act on it.
     */
    public void setIamKioskMode(boolean iamKioskMode) {
        m_IamKioskMode = iamKioskMode;
    }

    public boolean iamKioskMode(){
        return m_IamKioskMode;
    }
}
