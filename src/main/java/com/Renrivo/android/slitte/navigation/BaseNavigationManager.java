/*
 * Base for the manager that shows one fragment per tab and forwards activity lifecycle, back,
 * result and refresh events to the web view of the selected tab. Subclasses store the fragments
 * and are reached through getINSTANCE, which reads the layout setting once and picks
 * NormalNavigationManager, the only mode. Methods look the current fragment up through
 * getFragmentNew with m_lastSelectedTappId, which only onPageSelectedNew changes. The web-view
 * hooks act only when that fragment is a NewURLFragment whose web view exists.
 */
package com.Renrivo.android.slitte.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slitte.ExclusiveActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

import java.util.ArrayList;

public abstract class BaseNavigationManager {

	public static enum NAVIGATION_MODE{NORMAL};
	protected OnPageChanged m_onpageChanged;
	private static BaseNavigationManager INSTANCE;
	private static NAVIGATION_MODE m_navigationMode = NAVIGATION_MODE.NORMAL;
	public static enum LAYOUT_MODE{TITLE_IMAGE, WITHOUT_TITLE_IMAGE};
	private static LAYOUT_MODE m_layoutMode = LAYOUT_MODE.TITLE_IMAGE;
	/**
	 * Id of the selected tab. It is 0 until a page is first selected, so lookups before then use
	 * tab id 0.
	 */
	private int m_lastSelectedTappId;
	
	public static BaseNavigationManager getINSTANCE(){		
    	if(INSTANCE == null){
    		// Maps the stored integer to the LAYOUT_MODE with that index: 0 gives TITLE_IMAGE, 1
    		// gives WITHOUT_TITLE_IMAGE, and any other value leaves the mode unchanged. This runs
    		// only while no instance exists, so a changed setting is read only after
    		// clearINSTANCE.
    		int iLayoutMode = SettingsManager.getINSTANCE().getLayoutMode();
    		for(int i=0;i<LAYOUT_MODE.values().length;i++){
    			if(i == iLayoutMode)m_layoutMode = LAYOUT_MODE.values()[i];
    		}
    		switch(m_navigationMode){
    		case NORMAL:
    			INSTANCE = NormalNavigationManager.getINSTANCE();
    			break;
    		default:
    			INSTANCE = NormalNavigationManager.getINSTANCE();
    			break;
    		}
    	}
    	return INSTANCE;
	}
	
	public void clearINSTANCE(){
		INSTANCE = null;
	}
	
	public abstract void init(AppCompatActivity _parent, int _containerViewId, OnPageChanged _onPageChanged);
	public abstract void update(ArrayList<TabGroup> _tapps);
	protected abstract Fragment setFragmentNew(int _tappId);
	protected abstract Fragment getFragmentNew(int _tappId);
	public abstract void clearAllFragments();
	public abstract View getRootView();
	
	public NAVIGATION_MODE getNavigationMode(){
		return m_navigationMode;
	}
	
	public LAYOUT_MODE getLayoutMode(){
		return m_layoutMode;
	}
	
	public void onResume(){
			if (getFragmentNew(m_lastSelectedTappId) instanceof NewURLFragment
					&& (NewURLFragment) getFragmentNew(m_lastSelectedTappId) != null
					&& ((NewURLFragment) getFragmentNew(m_lastSelectedTappId))
							.getWebView() != null) {
				((NewURLFragment) getFragmentNew(m_lastSelectedTappId))
						.getWebView().facebookReload();
			}

	}
	
	public void onRestart(){
		if(getFragmentNew(m_lastSelectedTappId) instanceof NewURLFragment){
			ChaynsWebView webView = ((NewURLFragment) getFragmentNew(m_lastSelectedTappId)).getWebView();
			if(webView != null){
				// On restart the page is told through its onFocus method that it regained focus,
				// and the web view's timers are resumed.
				webView.invokeJSMethode("onFocus");
				webView.resumeTimers();
			}
		}
	}
	
	public void onBackground(){
		Fragment lastFragment = getFragmentNew(m_lastSelectedTappId);
		// Geolocation tracking is stopped and its callback removed only while it is running, so
		// the page stops receiving positions while the app is in the background.
		if(lastFragment instanceof NewURLFragment 
				&& ((NewURLFragment) lastFragment).getWebView()!=null && 
				((NewURLFragment) lastFragment).getWebView().isGPSScanning()){
			// stop gps on last fragment and remove callback
			((NewURLFragment) lastFragment).getWebView().stopLiveGeoLocation();
			((NewURLFragment) lastFragment).getWebView().removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
		}
	}
	
	public void onStop(){
		Fragment f = getFragmentNew(m_lastSelectedTappId);
		if(f instanceof NewURLFragment){
			ChaynsWebView webView = ((NewURLFragment) f).getWebView();
			if(webView != null){
				webView.invokeJSMethode();
				// The Tab is written back under the same key so the fragment's arguments carry the
				// reload-on-first-show flag when it is shown again.
				Tab tab = ((Tab) f.getArguments().getParcelable(
						"TAB_ARGS_PARCEL"));
				if(tab != null){
					tab.setLoadOnFirstShow(true);
					Bundle bundleFragmentArgs = new Bundle();
					bundleFragmentArgs.putParcelable("TAB_ARGS_PARCEL", tab);
					f.getArguments().putAll(bundleFragmentArgs);
				}
			}
		}
		if(f != null){
			Tab tab = ((Tab) f.getArguments().getParcelable(
					"TAB_ARGS_PARCEL"));
			if(tab != null){
				// Persists the selected tab id for any fragment type holding a Tab argument, not
				// only web fragments.
				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LAST_SELECTED_TAPP", tab.getTappID());
			}
		}
	}
	
	public void onDestroy(){
		Fragment f = getFragmentNew(m_lastSelectedTappId);
		if(f instanceof NewURLFragment){
			ChaynsWebView webView = ((NewURLFragment) f).getWebView();
			if(webView != null){
				Tab tab = ((Tab) f.getArguments().getParcelable(
						"TAB_ARGS_PARCEL"));
				if(tab != null){
					// Resets the tab so its URL is loaded again the next time it is shown.
					tab.setUrlLoaded(false);
					tab.setLoadOnFirstShow(true);
				}
				webView.invokeJSMethode("onFocus");
				webView.resumeTimers();
			}
		}
	}

	public void onActivityResult(Intent _data) {
		Fragment currentFragment = getFragmentNew(m_lastSelectedTappId);
		if(currentFragment != null && currentFragment instanceof NewURLFragment){
			// The page always gets an answer when the web view exists: the scanned code if the
			// result carries one, otherwise null.
			if(_data != null && _data.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT) && ((NewURLFragment)currentFragment).getWebView()!=null)
				((NewURLFragment)currentFragment).getWebView().fireQRCodeResult(_data.getExtras().getString(CameraActivity.INTENT_QR_CODE_RESULT));
			else if(((NewURLFragment)currentFragment).getWebView()!= null)((NewURLFragment)currentFragment).getWebView().fireQRCodeResult(null);
		}
		
	}

	/**
	 * Returns true only when the web view stepped back in its own history; false tells the caller
	 * the back press is still unhandled.
	 */
	public boolean onBackPressed(){
		boolean retval=false;
		Fragment f = getFragmentNew(m_lastSelectedTappId);
		if(f instanceof NewURLFragment && ((NewURLFragment) f).getWebView()!=null && ((NewURLFragment) f).getWebView().canGoBack()){
			((NewURLFragment) f).getWebView().goBack();
			retval=true;
		}
		return retval;
	}
	
	public void selectTapp(Tab _tapp, String _params){
		if(_tapp != null){
			boolean paramsAdded = false;
			// Any non-null params, even an empty string, are registered for the tab, but only
			// non-empty ones make the tab's existing web view reload on its next load.
			if(_params != null){
				SlitteApp.addTappURLParam(_tapp.getTappID(), _params);
				paramsAdded = true;
			}
			if(!TextUtils.isEmpty(_params) && getFragmentNew(_tapp.getTappID()) instanceof NewURLFragment && ((NewURLFragment) getFragmentNew(_tapp.getTappID())).getWebView() != null){
				if(!paramsAdded)((NewURLFragment) getFragmentNew(_tapp.getTappID())).getWebView().setAdditionalParams(_params);
				((NewURLFragment) getFragmentNew(_tapp.getTappID())).getWebView().setForceReloadOnNextLoad(true);
			}
			onPageSelectedNew(_tapp.getTappID());
		}
	}
	
	public boolean checkIfUpdateNeeded(ArrayList<Tab> _newTabs, ArrayList<Tab> _oldTabs){
		return true;
	}
	
	/**
	 * Selection is ignored for ids TabManager does not know. If setFragmentNew returns null, the
	 * existing fragment is used instead. The old id is captured first so the listener gets both
	 * the new and the previous fragment. m_onpageChanged must be set before this runs, or the call
	 * throws NullPointerException.
	 */
	protected void onPageSelectedNew(int position){
		int oldTappId = m_lastSelectedTappId;
		Tab tab = TabManager.getINSTANCE().getTapp(position);
		if (tab != null) {
			m_lastSelectedTappId = position;
			Fragment current = setFragmentNew(position);
			if (current == null)
				current = getFragmentNew(position);
			Fragment last = getFragmentNew(oldTappId);
			m_onpageChanged.onPageChanged(current, last, m_lastSelectedTappId, oldTappId);
		}
	}
	
	public int getCurrentTappId(){
		return m_lastSelectedTappId;
	}
	
	public interface OnPageChanged{
		public void onPageChanged(Fragment currentFragment, Fragment lastFragment, int currentTappId, int lastTappId);
	}
	
	public void onSaveWebButton(Tab _tab, ActionBarWebButtonManager.WebButtonDataHolder _dataHolder){
		if(_tab != null){
			Fragment f = getFragmentNew(_tab.getTappID());
			// The button is stored only when the fragment's web view is tagged with a Tab equal to
			// the given one; a null holder removes the tab's stored button instead.
			if(f instanceof NewURLFragment && ((NewURLFragment) f).getWebView()!=null && ((NewURLFragment) f).getWebView().getTag() instanceof Tab){
				Tab tab = (Tab) ((NewURLFragment) f).getWebView().getTag();
				if(tab.equals(_tab)){
					if(_dataHolder != null){
						ActionBarWebButtonManager.getInstance().putItem(_tab.getTappID(), _dataHolder);
					}
					else ActionBarWebButtonManager.getInstance().removeItem(_tab.getTappID());
				}
			}
		}
	}
	
	public void pullToRefresh(final boolean _on){
		Fragment f = getFragmentNew(m_lastSelectedTappId);
		if(f instanceof NewURLFragment){
			final NewURLFragment urlFragment = (NewURLFragment) f;
			// View.post runs the change on the view's UI thread, so this method may be called from
			// any thread.
			if(urlFragment.getRefreshableView() != null) urlFragment.getRefreshableView().post(new Runnable(){
				@Override
				public void run() {
					urlFragment.getRefreshableView().setEnabled(_on);
				}
			});
		}
	}
	
	public void createShortcut() {
		Fragment fragment=getFragmentNew(m_lastSelectedTappId);
		if (fragment!=null) {

			Bundle fragmentArgs = fragment.getArguments();

			// Reads the Tab the fragment was created with and builds a shortcut for it.
			Tab tapp = fragmentArgs.getParcelable("TAB_ARGS_PARCEL");

			ShortcutBuilder.createShortcut(tapp);

		}
	}

	public boolean startExclusiveView(Activity _activity, Tab _tapp){
		boolean retval = false;
		// Only tabs whose layout options ask for the EXCLUSIVE view mode open in
		// ExclusiveActivity, and the result tells the caller whether that happened.
		if(_activity != null && _tapp != null && _tapp.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE){
			Intent intent = new Intent(_activity, ExclusiveActivity.class);
			intent.putExtra("INTENT_EXTRA_TAPP", _tapp);
			_activity.startActivity(intent);
			retval = true;
		}
		return retval;
	}
	
	public Fragment getCurrentFragment(){
		return getFragmentNew(m_lastSelectedTappId);
	}
}
