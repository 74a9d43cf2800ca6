/*
 * Keeps one fragment per tab ID and swaps it into a single container, creating fragments on demand
 * and caching them so that reopening a tab reuses the same instance. A shared instance comes from
 * getINSTANCE, and init must run before navigation because it supplies the activity, the container
 * and the fragment manager. update prunes cached fragments whose tabs have disappeared or changed,
 * and clearAllFragments drops the whole cache. Both go through removeFragment, which keeps the two
 * ID maps in step.
 */
package com.Renrivo.android.slitte.navigation;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.TabManager;

import java.util.ArrayList;

public class NormalNavigationManager extends BaseNavigationManager{

    /**
     * getINSTANCE creates this lazily, and clearINSTANCE resets it to null so that the next
     * getINSTANCE builds a fresh manager.
     */
    private static NormalNavigationManager INSTANCE = null;
    private AppCompatActivity m_activity;
    private FragmentManager m_fragmentManager;
    private int m_fragmentContainerID;

    /**
     * Cached fragments keyed by tab ID; setFragmentNew adds an entry only when it creates a new
     * fragment, and removeFragment deletes it.
     */
    private SparseArray<Fragment> m_fragments;
    /**
     * Used as a set of shown tab IDs: the values are always null and only the keys matter, and
     * update walks these keys to decide what to prune.
     */
    private SparseArray<Integer> tappIds;

    public static NormalNavigationManager getINSTANCE(){
        if(INSTANCE == null){
            INSTANCE = new NormalNavigationManager();
        }

        return INSTANCE;
    }

    @Override
    public void clearINSTANCE(){
        INSTANCE = null;
        super.clearINSTANCE();
    }

    public NormalNavigationManager(){
        m_fragments = new SparseArray<>();
        tappIds = new SparseArray<>();
    }

    /**
     * Must be called before any navigation, because setFragmentNew and removeFragment use the
     * fragment manager taken from the activity here.
     */
    @Override
    public void init(AppCompatActivity _activity, int _containerID, OnPageChanged _onpageChangeListener) {
        m_activity = _activity;
        m_fragmentContainerID = _containerID;
        m_onpageChanged = _onpageChangeListener;
        m_fragmentManager = m_activity.getSupportFragmentManager();
    }


    @Override
    protected Fragment setFragmentNew(int tappID) {

        // Reuses the cached fragment for this tab if there is one; fragmentFound records this so
        // the cache is only appended to for new fragments.
        Fragment fragment = getFragmentNew(tappID);
        boolean fragmentFound = fragment != null;

        // The tab is marked to inject its header and to load on first show, and its ID is
        // registered in tappIds, on every call, whether or not the fragment is reused.
        Tab tab = TabManager.getINSTANCE().getTapp(tappID) ;
        tab.setInjectHeader(true);
        tappIds.put(tab.getTappID(), null);
        tab.setLoadOnFirstShow(true);

        if (fragment == null){
            fragment = TabManager.createViewFragment(tab);
        }

        FragmentTransaction transaction = m_fragmentManager.beginTransaction();

        // Fade animations are set only on API 19 and above; older versions replace without a
        // custom animation.
        if(android.os.Build.VERSION.SDK_INT >= 19)
            transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);

        // The tag is the tab ID as a string, and the back stack entry lets the back button return
        // to the previously shown fragment.
        transaction.replace(m_fragmentContainerID, fragment, "" + tab.getTappID());
        transaction.addToBackStack(null);

        if (!fragmentFound)
            m_fragments.append(tab.getTappID(), fragment);

        transaction.commit();

        return fragment;
    }
    @Override
    protected Fragment getFragmentNew(int tappId) {

       // Returns null until init has supplied a fragment manager, even if fragments were cached.
       return m_fragmentManager != null ? m_fragments.get(tappId) : null;
    }


    @Override
    public void update(ArrayList<TabGroup> tabGroups)
    {
        // Stays null when no groups are given, which skips pruning entirely rather than removing
        // every fragment.
        ArrayList<Tab> tTabs = null;

        if(tabGroups != null && tabGroups.size() > 0){
            tTabs = new ArrayList<>();

            for (int i = 0; i < tabGroups.size(); i++) {
                if(tabGroups.get(i).getChildren() != null) {
                    for (int y = 0; y < tabGroups.get(i).getChildren().size(); y++) {
                        // Collects only non-null children that are neither in exclusive view mode
                        // nor SubTapp instances; only these tabs may keep a fragment.
                        if(tabGroups.get(i).getChildren().get(y) != null && tabGroups.get(i).getChildren().get(y).getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE && !(tabGroups.get(i).getChildren().get(y) instanceof SubTapp)) {
                            tTabs.add(tabGroups.get(i).getChildren().get(y));
                        }
                    }
                }
            }
        }

        if(tappIds != null && tTabs != null)
        {
            ArrayList<Integer> removeTappIds = new ArrayList<>();

            // For each shown tab ID, a matching new tab whose cached fragment is missing or
            // unchanged reaches continue mainfor and is kept. A changed tab breaks out of the
            // inner loop and, like a tab with no match, falls through to be queued for removal.
            mainfor:for(int i = 0; i < tappIds.size(); i++) {
                int tappId = tappIds.keyAt(i);

                for (Tab newTab : tTabs) {

                    if (newTab.getTappID() == tappId){

                        Fragment fragment = getFragmentNew(newTab.getTappID());

                        if (fragment != null) {
                            // The fragment's arguments hold the tab it was created from, which is
                            // compared with the new tab to detect a change.
                            Tab oldTab = fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");

                            // a changed tapp gets its fragment removed
                            if (newTab.hasChanged(oldTab))
                                break;
                        }

                        continue mainfor;
                    }
                }

                removeTappIds.add(tappId);
            }

           // Removal runs after the scan because removeFragment deletes from tappIds, which would
           // shift the indices the loop is using.
           for(Integer tappId : removeTappIds)
                removeFragment(tappId);
        }

    }

    @Override
    public View getRootView() {
        return m_activity.findViewById(android.R.id.content).getRootView();
    }


    @Override
    public void clearAllFragments(){
        if(m_fragments != null && m_fragmentManager != null){
            int size = m_fragments.size();

            // Walks keys from the highest index down, so each removal does not shift the indices
            // still to visit; with keys 3, 5 and 8 the order is 8, 5, 3.
            for(int i = 0; i < size; i++){
                removeFragment(m_fragments.keyAt(size - 1 - i));
            }
        }
    }

    private void removeFragment(int tappID){
        Fragment fragment = m_fragments.get(tappID);

        if(fragment != null){
            // Detaches the fragment and calls removeCallbacks on a web view it holds; the cache
            // entries below are dropped even when no fragment was cached.
            m_fragmentManager.beginTransaction().remove(fragment).commit();
            if (fragment instanceof NewURLFragment && ((NewURLFragment) fragment).getWebView() != null)
                ((NewURLFragment) fragment).getWebView().removeCallbacks();

        }

        m_fragments.remove(tappID);
        tappIds.remove(tappID);
    }


}
