/*
 * Hosts one tab's web page inside a swipe-to-refresh web view and keeps it alive across
 * recreation. onCreate reads the Tab from the arguments and retains the instance. onCreateView
 * builds the view once, then loads the URL or restores saved web state. onPause saves that state
 * into m_webViewBundle, and the next view build restores it. The Tab set as the web view's tag
 * records whether its URL has been loaded. Scroll positions are passed on to SlitteActivity while
 * the tab is visible or the navigation mode allows it.
 */
package com.Renrivo.android.slitte.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.web.ChaynsSwipeToRefreshWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;

public class NewURLFragment extends BaseFragment implements ChaynsWebView.OnScrollWebViewCallback {

    private Tab                           m_tab;
    /**
     * Web view state plus the Tab, written by onPause. While it is null, onCreate reads the
     * arguments and onCreateView loads instead of restoring.
     */
    private Bundle                        m_webViewBundle;
    private ChaynsSwipeToRefreshWebView   m_webView;
    private View                          m_dummyHeader;
    private boolean                       m_forceReload;
    private ProgressBar                   mpbURLTabLoading;
    private boolean                       m_IamKioskMode;
    /**
     * Root view cached across onCreateView calls, so the web view is built only once.
     */
    private RelativeLayout                mTest;
    private boolean                       mTappVisibile;
    /**
     * Last scroll offset passed to the activity; onScroll uses it to work out the next delta.
     */
    private int                           lastScrollY;

    /**
     * Set once in onCreate. When true, scrolls are forwarded even while the tab is not marked
     * visible.
     */
    private boolean                       mCorrectLayoutMode;

    public NewURLFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is kept across activity recreation, so the cached view, web view and saved
        // bundle all survive.
        setRetainInstance(true);

        Bundle bundleArgs = getArguments();

        // Arguments are read only while no state has been saved, so a saved Tab is not replaced by
        // the original arguments.
        if (bundleArgs != null && m_webViewBundle == null) {
            try {
                m_tab = bundleArgs.getParcelable("TAB_ARGS_PARCEL");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A surviving web view is marked unloaded, so onCreateView decides again whether to load.
        if (getWebView() != null && getWebView().getTag() instanceof Tab) {
            ((Tab) getWebView().getTag()).setUrlLoaded(false);
        }

        mCorrectLayoutMode = BaseNavigationManager.getINSTANCE().getNavigationMode() == BaseNavigationManager.NAVIGATION_MODE.NORMAL
                && BaseNavigationManager.getINSTANCE().getLayoutMode() == BaseNavigationManager.LAYOUT_MODE.TITLE_IMAGE;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A retained fragment returns its existing view and skips this whole setup.
        if (mTest == null) {
            mTest = (RelativeLayout) inflater.inflate(R.layout.url_tapp_fragment, container, false);
            RelativeLayout rlTappPlaceholderContainer = (RelativeLayout) mTest.findViewById(R.id.rlTappPlaceholderContainer);
            mpbURLTabLoading = (ProgressBar) mTest.findViewById(R.id.pbURLTabLoading);

            FloatingActionButton fabWebView = (FloatingActionButton) mTest.findViewById(R.id.fabWebView);
            mpbURLTabLoading.setBackgroundColor(ColorManager.getINSTANCE().getProgressBarBackground());
            mpbURLTabLoading.getProgressDrawable().setColorFilter(ColorManager.getINSTANCE().getProgressBarLoading(), PorterDuff.Mode.SRC_ATOP);
            Tab tab;

            // The Tab on an existing web view takes priority over the Tab from the arguments.
            if (getWebView() != null && getWebView().getTag() instanceof Tab) {
                tab = (Tab) getWebView().getTag();
            } else {
                tab = m_tab;
            }

            rlTappPlaceholderContainer.setTag(tab);

            m_webView = new ChaynsSwipeToRefreshWebView(getActivity(), rlTappPlaceholderContainer, mpbURLTabLoading, fabWebView, tab);
            m_webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            m_dummyHeader = mTest.findViewById(R.id.llUrlTappContainer);
            ((LinearLayout) mTest.findViewById(R.id.llUrlTappContainer)).addView(m_webView);

            if (getWebView() != null) {
                getWebView().setIamKioskMode(m_IamKioskMode);
            }

            // With an injected header, the refresh spinner starts at the action bar height and
            // stops 50 pixels below it. This fragment also receives scroll callbacks, and the
            // progress bar is moved below the action bar.
            if (tab.isInjectHeader()) {
                m_webView.setProgressViewOffset(true, ActionBarManager.getActionBarHeight(), ActionBarManager.getActionBarHeight() + 50);
                m_webView.getRefreshView().setOnScrollListener(this);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mpbURLTabLoading.getLayoutParams();
                params.setMargins(0, ActionBarManager.getActionBarHeight(),0,0);
                mpbURLTabLoading.setLayoutParams(params);
            }

            // A URL containing the marker, in any letter case, turns pull-to-refresh off.
            if (tab.getUrl() != null && tab.getUrl().toLowerCase().contains("##disablepulltorefresh##")) {
                m_webView.disablePullToRefresh(false);
            }

            // With no saved state, a tab already marked as loaded is reset so that it loads again
            // below. The cast requires the web view's tag to be a Tab.
            if (m_webViewBundle == null && tab.isUrlLoaded()) {
                tab.setUrlLoaded(false);
                ((Tab) getWebView().getTag()).setUrlLoaded(false);
            }

            // A page loads only if it is not loaded yet and either loads on first show or was
            // forced; the force flag is used up here. Saved state is restored in place of a fresh
            // load.
            if (!tab.isUrlLoaded() && (tab.loadOnFirstShow() || m_forceReload)) {
                m_forceReload = false;
                if (m_webViewBundle != null) {
                    m_webView.restoreState(m_webViewBundle);
                } else {
                    getWebView().loadUrl(tab.getUrl());
                    ((Tab) getWebView().getTag()).setUrlLoaded(true);
                }
            } else if (m_webViewBundle != null) {
                m_webView.restoreState(m_webViewBundle);
            }
        }

        return mTest;
    }

    public void recalculateView() {

        // Injects the header again and reapplies the spinner offset and progress bar margin, using
        // m_tab rather than the web view's tag.
        if (getWebView() != null) {
            getWebView().injectHeader();

            if (m_tab != null && m_tab.isInjectHeader() && m_webView != null && mpbURLTabLoading != null) {
                m_webView.setProgressViewOffset(true, ActionBarManager.getActionBarHeight(), ActionBarManager.getActionBarHeight() + 50);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mpbURLTabLoading.getLayoutParams();
                params.setMargins(0, ActionBarManager.getActionBarHeight(),0,0);
                mpbURLTabLoading.setLayoutParams(params);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With visibility cleared, onScroll forwards only if mCorrectLayoutMode is set.
        mTappVisibile = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.enter();
        super.onActivityCreated(savedInstanceState);

        //wiedererzeugung (im gegensatz zu Neu erzeugung)
        if (savedInstanceState != null) {
            Logger.d("savedInstanceState war nicht null");
        }

        // Only logs here: a missing Tab counts as an error, and an empty URL is noted as
        // information.
        if(m_tab == null){
            Log.e("URLFragment: ", "Args waren null!");
        }else if(TextUtils.isEmpty(m_tab.getUrl())){
            Log.i("URLFragment: ", "Kein URLTab");
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (getWebView() != null) {
            try {
                // The web view is resumed only outside kiosk mode and above a fixed web view
                // version. Exceptions are printed rather than thrown.
                if (!m_IamKioskMode && getWebView().getWebViewVersion() > 256410650) {
                    getWebView().onResume();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (getWebView() != null) {
            try {
                // Pausing follows the same kiosk and version check as resuming.
                if (!m_IamKioskMode && getWebView().getWebViewVersion() > 256410650) {
                    getWebView().onPause();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A new bundle on each pause holds the current Tab under the argument key plus the web
            // view state, for the next onCreateView.
            m_webViewBundle = new Bundle();
            Tab tab = (Tab) getWebView().getTag();

            m_webViewBundle.putParcelable("TAB_ARGS_PARCEL", tab);
            getWebView().saveState(m_webViewBundle);
        }

    }

    public ChaynsWebView getWebView() {
        // Returns null until onCreateView has built the view.
        return m_webView != null ? m_webView.getRefreshView() : null;
    }

    public ChaynsSwipeToRefreshWebView getRefreshableView() {
        return m_webView;
    }

    public void setTab(Tab _tab) {
        // Before the view exists, the Tab is only stored for onCreateView to use.
        m_tab = _tab;

        if (getWebView() != null) {
            getWebView().setTag(m_tab);
        }

    }

    public void forceLoad() {
        // Only the first build of onCreateView reads this flag, so it has an effect only when set
        // before that build.
        m_forceReload = true;
    }

    @Override
    public void onScroll(int l, int t) {

        // Delta is the negative change: moving from 100 to 160 passes -60 along with 160.
        // lastScrollY updates only when forwarding, so a skipped stretch counts toward the next
        // delta.
        if (mTappVisibile || mCorrectLayoutMode) {
            if (getActivity() instanceof SlitteActivity) {
                ((SlitteActivity) getActivity()).onTappScroll(-(t - lastScrollY), t);
            }

            lastScrollY = t;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility controls whether onScroll forwards scrolls.
        mTappVisibile = isVisibleToUser;
    }

    public void onVisible() {
        if (getActivity() instanceof SlitteActivity && getWebView() != null) {
            // When the activity reports it is at or above its top, the page is scrolled back to
            // the top as well.
            if (((SlitteActivity) getActivity()).getScrollY() <= 0) {
                getWebView().scrollTo(0, 0);
            }
        }
    }

    public void setIamKioskMode(boolean iamKioskMode) {
        // Applied now if the web view exists; otherwise onCreateView applies the stored value.
        m_IamKioskMode = iamKioskMode;
        if (getWebView() != null) {
            getWebView().setIamKioskMode(iamKioskMode);
        }
    }
}
