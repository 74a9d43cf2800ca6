/*
 * Manages the toolbar and an optional collapsing header above it, which stacks a background image,
 * a second image layer and a looping video. One constructor sets up only the toolbar. The other
 * also looks up the header views, sizes the header and loads its media. Both register with the
 * event bus, whose events reload the background, show a no-connection snackbar or offer an update
 * from Play, Amazon or a direct APK download. List scrolling moves the header through
 * onTappScroll. Header heights are cached in static fields where 0 means recompute, so every
 * header state change clears them and calls resizeActionBar.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Renrivo.android.chayns.api.models.Image;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.animation.ActionBarShowAnimation;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.network.APKDownloader;
import com.Renrivo.android.slitte.network.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.VideoTextureView;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class ActionBarManager implements BaseListFragment.OnTappScroll {
    private Activity mActivity;
    private Toolbar m_toolbar;
    /**
     * Header container; null after the toolbar-only constructor, in which case the scroll, show
     * and resize methods return early.
     */
    private View m_rlActionBar;
    /**
     * Header height in pixels and the same value passed through pxToDp for web views; static so
     * getActionBarHeight works without an instance, shared by all instances, and 0 means not
     * computed yet.
     */
    private static int m_actionBarHeight, m_actionBarHeightForWebView;
    private ImageView m_ivTitleImage, m_ivToolbarLogo;
    private ImageView m_ivSecondLayer;
    private VideoTextureView m_vtvVideo;
    /**
     * Cleared by the toolbar-only constructor and set by the header constructor; only while it is
     * true can the header get a nonzero height or hideTitleImage toggle anything.
     */
    private static boolean titleImageHide = false;
    /**
     * True while hideTitleImage keeps the header media hidden; it blocks background reloads and
     * makes the computed height 0.
     */
    private static boolean titleImageToggled = false;
    /**
     * Set when the user taps OK on the matching snackbar, so this instance does not offer it
     * again.
     */
    private boolean mNoInternetConnectionClosed;
    private boolean mUpdateClosed;

    /**
     * Prefixes that the package name is appended to when opening a store page.
     */
    private static final String AMAZON_APPSTORE = "amzn://apps/android?p=";
    private static final String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";

    /**
     * Toolbar-only setup: no header views are looked up, so the header fields stay null.
     */
    public ActionBarManager(Activity activity, Toolbar _toolbar, ImageView _ivToolbarLogo, View rlActionBarInfos) {
        mActivity = activity;

        m_toolbar = _toolbar;
        m_toolbar.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());

        m_ivToolbarLogo = _ivToolbarLogo;

        // Checks for an update right away instead of waiting for an update event.
        onUpdateAvailable(null);

        // Static, so this also makes any later getActionBarHeight call return 0 until the header
        // constructor runs again.
        titleImageHide = false;

        EventBus.getInstance().register(this);
    }

    public ActionBarManager(Activity activity, View _actionBar, Toolbar _toolbar, View _backgroundHolder, ImageView _ivToolbarLogo) {
        mActivity = activity;

        m_rlActionBar = _actionBar;

        m_toolbar = _toolbar;
        m_toolbar.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());

        m_ivToolbarLogo = _ivToolbarLogo;

        // Must be true before resizeActionBar's posted task runs, since getActionBarHeight2
        // returns 0 otherwise.
        titleImageHide = true;

        if (m_rlActionBar != null) {
            m_ivTitleImage = (ImageView) m_rlActionBar.findViewById(R.id.ivMainImageView);
            m_ivSecondLayer = (ImageView) m_rlActionBar.findViewById(R.id.ivSecondLayer);
            m_vtvVideo = (VideoTextureView) m_rlActionBar.findViewById(R.id.vtvVideo);

            resizeActionBar();
            onUpdateAvailable(null);

            // Passing true makes the first load also start or hide the video, not only set the
            // images.
            onBackgroundImageUpdate(new OnBackgroundImageUpdate(true));
        }

        EventBus.getInstance().register(this);
    }

    @Override
    public void onTappScroll(int _scrollY, int currentScrollPosition) {
        if (m_rlActionBar == null) {
            return;
        }
        // Fully hidden position, the header shifted up by its whole height, e.g. -300 for a 300 px
        // header.
        float endTranslationY = -m_rlActionBar.getHeight();

        // Moves the header while it is partly visible, or when the delta is positive and it is at
        // or above its resting place; a fully hidden header with a negative delta stays where it
        // is.
        if ((m_rlActionBar.getTranslationY() > endTranslationY && m_rlActionBar.getTranslationY() <= 0) || (_scrollY > 0 && m_rlActionBar.getTranslationY() <= 0)) {
            float translationY = m_rlActionBar.getTranslationY() + _scrollY;

            // Snaps instead of adding the delta: when the content position is past the header
            // height the header is fully hidden, otherwise when the delta alone exceeds that
            // height it is fully shown. Example with a 300 px header at -100, delta -50 and
            // position 120: no snap, so the result is -150.
            if (-_scrollY < endTranslationY || currentScrollPosition > -endTranslationY) {
                if (currentScrollPosition > -endTranslationY) {
                    translationY = endTranslationY;
                } else {
                    translationY = 0;
                }
            }

            // Clamps the result to the range from endTranslationY to 0 so the header never leaves
            // its two end positions.
            if (translationY > 0) {
                translationY = 0;
            }
            if (translationY < endTranslationY) {
                translationY = endTranslationY;
            }

            m_rlActionBar.setTranslationY(translationY);
            // Layers move back down by a share of the header's shift, 0.5 for image and video and
            // 0.8 for the second layer; at -150 they sit at 75 and 120, so they appear to scroll
            // slower than the header.
            m_ivTitleImage.setTranslationY(translationY * -1 * 0.5f);
            m_ivSecondLayer.setTranslationY(translationY * -1 * 0.8f);
            m_vtvVideo.setTranslationY(translationY * -1 * 0.5f);
        }
    }

    @Override
    public void showActionBar() {
        // Acts only when the header is at least partly scrolled away; the layers jump to 0 at once
        // and only the container is animated back.
        if (m_rlActionBar != null && m_rlActionBar.getTranslationY() < 0) {
            ActionBarShowAnimation anim = new ActionBarShowAnimation(m_rlActionBar, null);

            if (m_ivTitleImage != null) {
                m_ivTitleImage.setTranslationY(0);
            }
            if (m_ivSecondLayer != null) {
                m_ivSecondLayer.setTranslationY(0);
            }
            if (m_vtvVideo != null) {
                m_vtvVideo.setTranslationY(0);
            }

            m_rlActionBar.startAnimation(anim);
        }
    }

    @Override
    public float getScrollY() {
        // The header's current offset, 0 when there is no header.
        return m_rlActionBar != null ? m_rlActionBar.getTranslationY() : 0;
    }

    @Subscribe
    public void onBackgroundImageUpdate(OnBackgroundImageUpdate _event) {
        // Skipped while hideTitleImage has hidden the media, so a background event does not make
        // them visible again.
        if (m_ivTitleImage != null && !titleImageToggled) {
            WindowManager wm = (WindowManager) SlitteApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Screen width in pixels, used as the decode target width for the header images.
            final int width = size.x;

            // The video is only started or stopped when the event marks a video change; otherwise
            // it keeps its current state.
            if (_event != null && _event.isVideoChange()) {
                File video = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_title_video.mp4"));

                if (m_vtvVideo != null) {
                    if (video.exists()) {
                        // View changes are posted so they run on the UI thread, whatever thread
                        // delivered the event.
                        m_vtvVideo.post(new Runnable() {
                            @Override
                            public void run() {
                                m_vtvVideo.setVisibility(View.VISIBLE);
                                m_vtvVideo.setVideoPath(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_title_video.mp4"), true);
                                m_vtvVideo.start();
                            }
                        });
                    } else {
                        m_vtvVideo.post(new Runnable() {
                            @Override
                            public void run() {
                                m_vtvVideo.stop();
                                m_vtvVideo.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }

            final File fileBackground = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png"));
            // A downloaded background is decoded for full screen width and the header image
            // height; without one, the bundled drawable is decoded for half of both, which lets
            // calculateInSampleSize pick a larger step.
            if (fileBackground.exists()) {
                m_ivTitleImage.post(new Runnable() {
                    @Override
                    public void run() {
                        m_ivTitleImage.setVisibility(View.VISIBLE);
                        m_ivTitleImage.setImageBitmap(decodeSampledBitmap(fileBackground.getAbsolutePath(), width, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height)));
                    }
                });
            } else {
                m_ivTitleImage.post(new Runnable() {
                    @Override
                    public void run() {
                        m_ivTitleImage.setVisibility(View.VISIBLE);
                        m_ivTitleImage.setImageBitmap(decodeSampledBitmapFromResource(R.drawable.background, width / 2, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height) / 2));
                    }
                });
            }

            // The second layer is hidden when its file is absent, not replaced by a bundled image.
            if (m_ivSecondLayer != null) {
                final File secondLayer = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_second_layer.png"));
                if (secondLayer.exists()) {
                    m_ivSecondLayer.post(new Runnable() {
                        @Override
                        public void run() {
                            m_ivSecondLayer.setVisibility(View.VISIBLE);
                            m_ivSecondLayer.setImageBitmap(decodeSampledBitmap(secondLayer.getAbsolutePath(), width, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height)));
                        }
                    });
                } else {
                    m_ivSecondLayer.post(new Runnable() {
                        @Override
                        public void run() {
                            m_ivSecondLayer.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void onNetworkChangeEvent(OnNetworkChangeEvent _event) {
        // On reconnect the offline snackbar is hidden and the update check runs again, which may
        // show the update snackbar in its place.
        if (_event.getResponse().isConnected()) {
            SnackbarManager.getINSTANCE().hideSnackbar();

            onUpdateAvailable(null);
        } else {
            // The offline snackbar is shown only until the user has tapped OK on it once in this
            // instance.
            if (!mNoInternetConnectionClosed) {
                SnackbarManager.Options options = new SnackbarManager.Options().setMessageId(R.string.STR_NO_INTERNET).setActionId(R.string.ok).setIcon("fa-warning");
                SnackbarManager.getINSTANCE().showSnackbar(mActivity.findViewById(R.id.vSnackbarContainer), options, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNoInternetConnectionClosed = true;

                        SnackbarManager.getINSTANCE().hideSnackbar();
                    }
                });
            }
        }
    }

    @Subscribe
    public void onUpdateAvailable(OnUpdateAvailableEvent event) {
        // Offers an update only if this instance has not had it dismissed, the app was not
        // installed from the Play Store, and the settings' version info asks for updates and lists
        // store versions.
        if (!mUpdateClosed && !SlitteApp.isInstalledFromPlayStore() && SettingsManager.getINSTANCE().getVersionInfo() != null && SettingsManager.getINSTANCE().getVersionInfo().isShowUpdate() && SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores() != null) {
            int currentVersion = StaticMethods.getVersionCode(SlitteApp.getAppContext());
            boolean showUpdate = false;
            int type = -1;

            // Store entries are version codes compared with the installed one. Play wins when set,
            // newer, and the app is not from Amazon (type 0); with no Play entry, Amazon installs
            // use Amazon (type 1), else the cloud APK (type 2). Example: installed 40, play 0,
            // amazon 0, cloud 42 gives type 2.
            if (SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getPlay() > 0 && currentVersion < SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getPlay() && !SlitteApp.isInstalledFromAmazonStore()) {
                showUpdate = true;
                type = 0;
            } else if (SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getPlay() == 0 && SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getAmazon() > 0 && currentVersion < SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getAmazon() && SlitteApp.isInstalledFromAmazonStore()) {
                showUpdate = true;
                type = 1;
            } else if (SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getPlay() == 0 && SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getCloud() > 0 && currentVersion < SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getCloud()) {
                showUpdate = true;
                type = 2;
            }

            if (showUpdate) {
                // Final copy so the click listener can read the chosen store.
                final int fType = type;

                SnackbarManager.Options options = new SnackbarManager.Options().setMessageId(R.string.STR_UPDATE_AVAILABLE).setActionId(R.string.ok).setIcon("fa-warning");
                SnackbarManager.getINSTANCE().showSnackbar(mActivity.findViewById(R.id.vSnackbarContainer), options, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SnackbarManager.getINSTANCE().hideSnackbar();

                        switch (fType) {
                            case 0:
                                final String pn = SlitteApp.getAppContext().getPackageName();
                                Intent i = new Intent(Intent.ACTION_VIEW, pn != null ? Uri.parse(GOOGLE_PLAY + pn) : null);

                                // Sends the Play link to the Play Store app when it is installed;
                                // otherwise any app that handles the https link may open it.
                                if (isPackageExists(SlitteApp.getAppContext(), "com.android.vending")) {
                                    i.setPackage("com.android.vending");
                                }

                                mActivity.startActivity(i);
                                break;
                            case 1:
                                final String pn1 = SlitteApp.getAppContext().getPackageName();
                                Intent i1 = new Intent(Intent.ACTION_VIEW, pn1 != null ? Uri.parse(AMAZON_APPSTORE + pn1) : null);

                                mActivity.startActivity(i1);
                                break;
                            case 2:
                                // Storage permission is requested first; on grant the APK named
                                // from the two site id strings joined by a hyphen is downloaded,
                                // on refusal nothing happens.
                                PermissionManager.checkPermission(mActivity, PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
                                    @Override
                                    public void callback(Boolean Value) {
                                        if (Value) {
                                            APKDownloader downloader = new APKDownloader();
                                            downloader.execute(SlitteApp.getAppContext().getResources().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getResources().getString(R.string.site_id2) + ".apk");
                                        }
                                    }
                                });
                                break;
                        }

                        // Set after any choice so later network or update events do not offer the
                        // update again.
                        mUpdateClosed = true;
                    }
                });
            }
        }
    }

    public void onResume() {
        if (m_vtvVideo != null) {
            m_vtvVideo.resume();
        }

        try {
            // The constructor already registers, so the first resume may be a second registration;
            // any exception from the bus is printed and ignored.
            EventBus.getInstance().register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onPause() {
        if (m_vtvVideo != null) {
            m_vtvVideo.pause();
        }

        try {
            // Unregistering while paused stops event delivery to a hidden screen; a failure is
            // printed and ignored.
            EventBus.getInstance().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onDestroy() {
        if (m_vtvVideo != null) {
            m_vtvVideo.destroy();
        }
    }

    public void onConfigurationChanged() {
        // Clears both cached heights so resizeActionBar measures again with the new screen width.
        m_actionBarHeight = 0;
        m_actionBarHeightForWebView = 0;

        resizeActionBar();
    }

    /**
     * Linear scan of installed applications; true once a package name matches exactly.
     */
    private static boolean isPackageExists(Context context, String targetPackage) {
        boolean exists = false;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        Iterator it = packages.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ApplicationInfo packageInfo = (ApplicationInfo) it.next();
            if (packageInfo.packageName.equals(targetPackage)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    private void resizeActionBar() {
        if (m_rlActionBar != null) {
            // Posted so it runs after layout; the cast requires the header's parent to be a
            // RelativeLayout.
            m_rlActionBar.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_rlActionBar.getLayoutParams();
                    params.height = getActionBarHeight2();
                    m_rlActionBar.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Shows the stored logo instead of the title text, or hides the logo and shows location_name
     * when none is stored. The preference holds an Image as JSON; a missing preference or empty
     * URL counts as no logo.
     */
    public void setLogo(final ActionBar _actionBar) {
        if (m_ivToolbarLogo != null && _actionBar != null) {
            Image logoImage = null;

            String strLogoImage = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null);
            if (strLogoImage != null) {
                logoImage = new Gson().fromJson(strLogoImage, Image.class);
            }

            if (logoImage != null && logoImage.getUrl() != null && logoImage.getUrl().length() > 0) {
                // The timestamp is appended as a query, so a changed timestamp yields a new URL
                // for the loader.
                final String url = logoImage.getUrl() + "?" + logoImage.getTimestamp();

                m_ivToolbarLogo.post(new Runnable() {
                    @Override
                    public void run() {
                        NewImageLoader.getINSTANCE().loadImage(url, m_ivToolbarLogo, new ICallback() {
                            @Override
                            public void callback() {
                                // The title is hidden only after the logo has loaded, so the bar
                                // is not left without both.
                                m_ivToolbarLogo.setVisibility(View.VISIBLE);

                                _actionBar.setDisplayShowTitleEnabled(false);
                                _actionBar.setTitle(null);
                            }
                        });
                    }
                });
            } else {
                m_ivToolbarLogo.post(new Runnable() {
                    @Override
                    public void run() {
                        m_ivToolbarLogo.setVisibility(View.GONE);

                        _actionBar.setDisplayShowTitleEnabled(true);
                        _actionBar.setTitle(R.string.location_name);
                    }
                });
            }
        }
    }

    public static int getActionBarHeight() {
        return getActionBarHeight2();
    }

    private static int getActionBarHeight2() {
        // Recomputes only when the cache is 0; the else branch stores 0 again, so without a header
        // every call recomputes and returns 0.
        if (m_actionBarHeight == 0) {
            if (titleImageHide && !titleImageToggled) {
                WindowManager wm = (WindowManager) SlitteApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                // Starts from a fixed fraction of the screen width; 1080 px gives 399.
                m_actionBarHeight = (int) (width * 0.3701527614571093);

                final File fileBackground = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png"));
                // A downloaded background that is flatter caps the height at its aspect ratio at
                // screen width: a 1000x300 image at 1080 px gives 324, replacing 399, while a
                // taller image leaves 399. Only the bounds are decoded, so no bitmap is allocated
                // here.
                if (fileBackground.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    String path = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png");

                    BitmapFactory.decodeFile(path, options);

                    if (options.outWidth > 0 && options.outHeight > 0) {
                        float heightPic = (float) width * ((float) options.outHeight / (float) options.outWidth);
                        if (m_actionBarHeight > heightPic) {
                            m_actionBarHeight = (int) heightPic;
                        }
                    }
                }

                // Keeps the web view value in step with the pixel value just computed.
                m_actionBarHeightForWebView = StaticMethods.pxToDp(m_actionBarHeight);
            } else {
                m_actionBarHeight = 0;
            }
        }

        return m_actionBarHeight;
    }

    public static int getActionBarHeightForWebView() {
        // Fills the web view value from the pixel height when it has been cleared.
        if (m_actionBarHeightForWebView == 0) {
            m_actionBarHeightForWebView = StaticMethods.pxToDp(getActionBarHeight());
        }

        return m_actionBarHeightForWebView;
    }

    /**
     * Hides or restores the header media; acts only in header mode and when the requested state
     * differs from the current one, and returns whether anything changed.
     */
    public boolean hideTitleImage(boolean hide) {
        boolean retval = false;

        if (titleImageHide && titleImageToggled != hide) {
            // Set before the restore branch calls onBackgroundImageUpdate, which skips while this
            // flag is true; while hidden it also makes the computed height 0.
            titleImageToggled = hide;

            if (hide) {
                m_vtvVideo.setVisibility(View.GONE);
                m_vtvVideo.stop();

                m_ivTitleImage.setVisibility(View.GONE);
                m_ivSecondLayer.setVisibility(View.GONE);
            } else {
                onBackgroundImageUpdate(new OnBackgroundImageUpdate(true));
            }

            // Both caches are cleared before resizing, otherwise the old height would be reused.
            m_actionBarHeightForWebView = 0;
            m_actionBarHeight = 0;

            resizeActionBar();

            // The header may have been scrolled away, so it is brought back to show the new state.
            showActionBar();

            retval = true;
        }

        return retval;
    }

    /**
     * Picks a power-of-two step for BitmapFactory from the bounds in options; 1 when the image
     * already fits the target.
     */
    private int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles only while both halved sides stay above the targets, so the decoded sides
            // remain above them. Example: 2000x1000 to 500x200 halves to 1000x500; step 1 passes,
            // step 2 gives 500, not above 500, so the result is 2.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Two passes: the first reads only the bounds, the second decodes at the computed step;
     * returns null when the file cannot be decoded.
     */
    private Bitmap decodeSampledBitmap(String  _fileName, int reqWidth, int reqHeight) {
        Bitmap retval = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(_fileName, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        retval = BitmapFactory.decodeFile(_fileName, options);

        return retval;
    }

    /**
     * Same two-pass decode as decodeSampledBitmap, but for a bundled drawable resource.
     */
    private Bitmap decodeSampledBitmapFromResource(int  _resID, int reqWidth, int reqHeight) {
        Bitmap retval = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource( SlitteApp.getAppContext().getResources(), _resID, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        retval = BitmapFactory.decodeResource( SlitteApp.getAppContext().getResources(), _resID, options);

        return retval;
    }
}
