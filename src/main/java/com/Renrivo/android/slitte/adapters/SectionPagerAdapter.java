package com.Renrivo.android.slitte.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This {@code SectionPagerAdapter} manages the interaction between the different
 * tabs of the app. This is really needed for the tab swipe functionality.
 */
public class SectionPagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * This {@code List} contains all tabs of the app. They should normally
	 * be e.g. news, feedback, ticker, ... Every tab is instantiated with 
	 * help of the {@code Tab} model. 
	 */
	private ArrayList<Tab> m_alAllTabs;
	
	/**
	 * This {@link FragmentManager} manages the all active {@link Fragment}s and 
	 * keeps track of the back stack. 
	 */
	private FragmentManager m_fragmentManager;
	
	private boolean m_isChangeTapps = false;
	
	/**
	 * Default constructor. This {@code SectionPagerAdapter} must have the
	 * {@link FragmentManager}. With help of this constructor the instance 
	 * variable {@link SectionPagerAdapter#m_fragmentManager} is assigned.
	 * @param fm
	 */
	public SectionPagerAdapter(FragmentManager fm){
		super(fm);
		m_fragmentManager = fm;
		// The list is owned by the adapter and never replaced, so updateAllTabs copies into it
		// instead of keeping the caller's list.
		m_alAllTabs = new ArrayList<Tab>();
	}
	
	/**
	 * Default constructor. This {@code SectionPagerAdapter} must have the
	 * {@link FragmentManager}. With help of this constructor the instance variable
	 * {@link SectionPagerAdapter#m_fragmentManager} is assigned.
	 * @param fm
	 */
	public SectionPagerAdapter(FragmentManager fm, ViewPager _viewPager){
		super(fm);
		Logger.enter();
		m_fragmentManager = fm;
		m_alAllTabs = new ArrayList<Tab>();
	}
	
	/**
	 * For the performance it is very important, that the different {@link Tab}s
	 * are only instantiated once in the beginning. If something changed about 
	 * the tabs this can be updated with help of this function here. It is only
	 * needed to pass the newly list of tabs.
	 * @param _alAllTabs
	 */
	public void updateAllTabs(ArrayList<Tab> _alAllTabs){
		Logger.enter();
		// Clearing first means a null argument leaves the pager with zero tabs rather than the old
		// ones.
		m_alAllTabs.clear();
		if(_alAllTabs != null){
			m_alAllTabs.addAll(_alAllTabs);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int _iPosition) {
		Logger.enter();
		// Stays null for a position at or beyond the tab count, so callers must handle a null
		// fragment.
		Fragment newFragment = null;
		//Prove whether the _iPosition is valid
		if(_iPosition<m_alAllTabs.size()){
			//Here the passed tab is related to the _iPosition
			
			if(_iPosition == 0) {
				// Only the first tab is flagged to load when first shown; the flag is set on the
				// shared Tab model, so it persists for later calls.
				m_alAllTabs.get(_iPosition).setLoadOnFirstShow(true);
			}
			newFragment = TabManager.createViewFragment(m_alAllTabs.get(_iPosition));
		}
		return newFragment;
	}

	/**
	 * Gets the Fragment at position
	 * @param position
	 * @return
	 */
	public Fragment getFragment(int position) {
		// Looks up an already attached fragment by matching the tab id stored in its arguments,
		// and only creates a new one when none matches.
		Fragment result = null;
		if(m_fragmentManager != null) {
			List<Fragment> fragments = m_fragmentManager.getFragments();

			if(position < m_alAllTabs.size()) {
				Tab tab = m_alAllTabs.get(position);

				if(fragments != null){
					for(int i = 0; i < fragments.size(); i++){
						//Entries of the fragment list can be null
						Fragment tappFragmentTmp = fragments.get(i);
						if(tappFragmentTmp != null){
							Bundle args = tappFragmentTmp.getArguments();
							// Every non-null fragment in the manager is assumed to carry arguments
							// with a Tab under this key; a fragment without them throws here.
							Tab argumentTab = args.getParcelable("TAB_ARGS_PARCEL");
							if(argumentTab.getTappID() == tab.getTappID()){
								result = tappFragmentTmp;
								break;
							}
						}
					}
				}
			}
		}

		// Falls back to a new, unattached fragment, which may itself be null for an out-of-range
		// position.
		if(result == null) {
			result = getItem(position);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return m_alAllTabs.size();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
	 */
	@Override
	public CharSequence getPageTitle(int _iPosition) {
		// Unlike getItem, no range check is made here, so an invalid position throws.
		return m_alAllTabs.get(_iPosition).getText().toUpperCase();
	}
}
