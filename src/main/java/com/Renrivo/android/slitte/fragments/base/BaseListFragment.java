/*
 * A list fragment base that reserves space at the top of its list with a dummy header sized to the
 * action bar height. It also reports an estimated vertical scroll offset to a SlitteActivity host.
 * onCreate fixes whether reporting is always on, which happens for NORMAL navigation with the
 * TITLE_IMAGE layout; otherwise it runs only while setUserVisibleHint has marked the fragment
 * visible. Each onScroll gets its offset from getScrollY, which caches the height of each position
 * seen at the top of the list. That cache is kept across recreation through the saved-state
 * bundle. On API 11 and up, the view is drawn in a hardware layer while a fragment transition
 * animation runs.
 */
package com.Renrivo.android.slitte.fragments.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.SparseIntArrayParcelable;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;

public class BaseListFragment extends ListFragment implements AbsListView.OnScrollListener
{
    /**
     * Pixel height of each list position seen as the first visible child, keyed by list position
     * (header rows included). getScrollY sums it, and it is saved and restored under the "test"
     * key.
     */
    private SparseIntArray      m_scrollItemsHeight;
    /**
     * Scroll estimate from the previous reported onScroll, used to turn the new estimate into a
     * delta for the host.
     */
    private int                 lastScrollY;
    private View                m_dummyHeader;

    /**
     * When true, scroll is reported even if the fragment has not been marked visible to the user.
     */
    private boolean             mCorrectLayoutMode;

    /**
     * Set by setUserVisibleHint and cleared in onDestroyView, so a destroyed view stops reporting
     * until the hint is given again.
     */
    private boolean             mTappVisibile;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_scrollItemsHeight = new SparseIntArray();
        mCorrectLayoutMode = BaseNavigationManager.getINSTANCE().getNavigationMode() == BaseNavigationManager.NAVIGATION_MODE.NORMAL
                && BaseNavigationManager.getINSTANCE().getLayoutMode() == BaseNavigationManager.LAYOUT_MODE.TITLE_IMAGE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        if (savedInstanceState != null)
        {

            // Reads the height cache that onSaveInstanceState wrote under the same key.
            m_scrollItemsHeight = savedInstanceState.getParcelable("test");
        }
        // The bundle may lack the entry, so fall back to an empty cache instead of failing later
        // in getScrollY.
        if (m_scrollItemsHeight == null)
        {
            m_scrollItemsHeight = new SparseIntArray();
        }
        getListView().setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        m_dummyHeader = inflater.inflate(R.layout.fragment_dummy_header, getListView(), false);

        // Posted so the resize runs after the header is attached. The cast below holds because
        // inflate with the list as parent gives the header AbsListView layout params.
        m_dummyHeader.post(new Runnable()
            // size the dummy header to the action bar height
            {

                @Override
                public void run()
                {

                    AbsListView.LayoutParams params = (AbsListView.LayoutParams) m_dummyHeader.getLayoutParams();
                    params.height = ActionBarManager.getActionBarHeight();
                    m_dummyHeader.setLayoutParams(params);
                }
            });

        // Added before super.onActivityCreated, so this header sits above any header a subclass
        // adds later.
        getListView().addHeaderView(m_dummyHeader);

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Re-applies the current action bar height to the dummy header. Nothing happens before
     * onActivityCreated has created the header.
     */
    public void recalculateView()
    {
        if (m_dummyHeader != null)
        {
            m_dummyHeader.post(new Runnable()
            {

                @Override
                public void run()
                {

                    AbsListView.LayoutParams params = (AbsListView.LayoutParams) m_dummyHeader.getLayoutParams();
                    params.height = ActionBarManager.getActionBarHeight();
                    m_dummyHeader.setLayoutParams(params);
                }
            });
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("test", new SparseIntArrayParcelable(m_scrollItemsHeight));
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Detaches the adapter from the destroyed list and stops visibility-driven scroll
        // reporting.
        setListAdapter(null);
        mTappVisibile = false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);

        // On older APIs the animation is returned untouched, and no layer is set.
        if (Build.VERSION.SDK_INT >= 11)
        {
            if (animation == null && nextAnim != 0)
            {
                // Loads the nextAnim resource when the base class supplies no animation, so the
                // layer handling below still applies.
                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }

            if (animation != null)
            {
                if (getView() != null)
                {
                    getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }

                animation.setAnimationListener(new Animation.AnimationListener()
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
                        if (getView() != null)
                        {
                            // Restores normal drawing once the animation ends, provided the view
                            // still exists.
                            getView().setLayerType(View.LAYER_TYPE_NONE, null);
                        }
                    }
                });
            }
        }

        return animation;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {


        // The delta is negated, so scrolling down from an estimate of 100 to 130 sends dy = -30
        // and scrollY = 130.
        if (mTappVisibile || mCorrectLayoutMode)
        {
            int scrollY = getScrollY();
            // Only a SlitteActivity host receives the report, but lastScrollY is updated either
            // way.
            if (getActivity() instanceof SlitteActivity)
            {

                ((SlitteActivity) getActivity()).onTappScroll(-(scrollY - lastScrollY), scrollY);
            }
            lastScrollY = scrollY;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        mTappVisibile = isVisibleToUser;
    }

    // Estimates the scroll offset from the cached heights of the items above the first visible one
    private int getScrollY()
    {

        View c = null;
        if (getView() != null)
        {
            c = getListView().getChildAt(0);
        }

        // No view or no laid-out child yet, so the offset counts as zero.
        if (c == null)
        {
            return 0;
        }

        int scrolledItemPostion = getListView().getFirstVisiblePosition();
        int scrolledItemPixelsDown = c.getTop();

        // The current height of the first visible child replaces any cached value for its
        // position.
        m_scrollItemsHeight.delete(scrolledItemPostion);
        m_scrollItemsHeight.put(scrolledItemPostion, c.getHeight());

        int addToScroll = 0;
        // Positions never cached add 0, the SparseIntArray default, so rows that were skipped over
        // make the estimate low.
        for (int i = scrolledItemPostion; i >= 0; i--)
        {
            addToScroll = addToScroll + m_scrollItemsHeight.get(i);

        }
        // Example: cached heights 200 at 0 and 150 at 1, with position 1 first visible and its top
        // at -40, give 40 + 350 - 150 = 240.
        return (-scrolledItemPixelsDown + addToScroll - c.getHeight());
    }


    public void onVisible()
    {
        if (getActivity() instanceof SlitteActivity)
        {
            float y = ((SlitteActivity) getActivity()).getScrollY();

            // When the host reports a scroll at or below zero, the list is reset to its first row.
            if (y <= 0)
            {
                getListView().setSelection(0);
            }
        }
    }

    /**
     * Host callbacks: onTappScroll takes the delta and estimate sent from onScroll, and onVisible
     * reads getScrollY.
     */
    public interface OnTappScroll
    {
        void onTappScroll(int dy, int scrollY);
        void showActionBar();
        float getScrollY();
    }

}
