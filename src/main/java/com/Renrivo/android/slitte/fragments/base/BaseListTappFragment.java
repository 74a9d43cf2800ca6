/*
 * A generic paged list fragment for one Tab. It reads the Tab from its arguments and shows the
 * Tab's headline and hint text in a header row. A subclass fills the adapter, and further pages
 * load in the background as the user reaches the end of the list. The instance is retained and
 * registered on the EventBus; onTabChanged and onServerData re-read the Tab from TabManager and
 * refresh either the header or the whole list. Subclasses supply the adapter through
 * initializeAdapter and setAdapter, the page loader getItems, and click handlers that return an
 * Intent to start. The scroll listener is attached in onActivityCreated on first creation, and on
 * a retained instance only once initFragment has been called.
 */
package com.Renrivo.android.slitte.fragments.base;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

public abstract class BaseListTappFragment<T> extends BaseListFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Set by subclasses through setAdapter, normally inside initializeAdapter. While it is null,
     * onScroll never starts paging and onServerData does nothing.
     */
    private ArrayAdapter<T> m_adapter              = null;
    /**
     * Tab shown by this list: first the argument copy, later replaced by TabManager's current
     * version.
     */
    private Tab             m_tab                  = null;

    /**
     * True from the start of a page load until its onPostExecute, so onScroll does not start
     * overlapping loads.
     */
    private boolean         m_loadingMore          = false;
    /**
     * Header row holding the tvHeadline and tvText views filled by addHintTextHeader.
     */
    private View            m_headerView           = null;

    /**
     * Becomes true after the first onActivityCreated and survives recreation because the instance
     * is retained.
     */
    private boolean         m_init                 = false;
    private boolean         m_initFragmentCalled   = false;

    /**
     * Page size passed to getItems for each background load.
     */
    private int             m_listLoadingItemsLimit = 20;
    /**
     * Header plus footer count, read after the adapter is set; onScroll subtracts it to work in
     * adapter positions.
     */
    private int             m_headerViewCount      = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the adapter, tab and flags across configuration changes, so only the views are
        // rebuilt.
        setRetainInstance(true);

        Bundle bundleArgs = getArguments();
        if (bundleArgs != null)
        {
            try
            {
                // A failing parcel read is logged and leaves m_tab null, which stops header
                // filling at its catch and the refresh in onServerData.
                m_tab = bundleArgs.getParcelable("TAB_ARGS_PARCEL");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
        EventBus.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Logger.enter();
        super.onActivityCreated(savedInstanceState);

        getListView().setDividerHeight(0);

        if (m_tab != null)
        {
            // Prefers TabManager's current Tab with the same id; if there is none, the argument
            // copy stays.
            Tab tab = TabManager.getINSTANCE().getTapp(m_tab.getTappID());

            if (tab != null)
            {
                m_tab = tab;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Both branches add m_headerView. On a retained instance a new header view is inflated
        // for the new list.
        if (m_adapter == null)
        {
            m_headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_eticket_infotext, null);
            getListView().addHeaderView(m_headerView);
            addHintTextHeader();
        }
        else
        {
            m_headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_eticket_infotext, null);
            getListView().addHeaderView(m_headerView);
            addHintTextHeader();
        }
        getListView().setHorizontalScrollBarEnabled(false);
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
        getListView().setSelector(R.color.list_selector_transparent);


        // Headers were added above before setListAdapter runs here, as older ListView versions
        // require.
        initListView();

        getListView().setVisibility(View.VISIBLE);
        // On a retained instance this is skipped until initFragment has run; initFragment then
        // attaches the listener itself.
        if (m_initFragmentCalled || !m_init)
        {
            getListView().setOnScrollListener(this);
        }
        m_init = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Host hook that enables scroll tracking. Before the first onActivityCreated it only records
     * the call, and the catch covers getListView throwing when no content view exists.
     */
    public void initFragment()
    {
        Logger.enter();
        m_initFragmentCalled = true;

        if (m_init)
        {
            try
            {
                getListView().setOnScrollListener(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while detached. m_headerViewCount includes the dummy header from
     * BaseListFragment and m_headerView, for example 2 when there are no footers.
     */
    private void initListView()
    {
        if (getActivity() != null)
        {
            initializeAdapter();
            addHintTextHeader();

            setListAdapter(m_adapter);
            if (getListView() != null)
            {
                m_headerViewCount = getListView().getHeaderViewsCount() + getListView().getFooterViewsCount();
            }
        }
    }

    /**
     * Inflates and adds the header only when none exists, then shows or hides the headline and the
     * hint text. An exception, such as a null m_tab, is printed and leaves the rest of the update
     * undone.
     */
    private void addHintTextHeader()
    {
        try
        {
            if(m_headerView == null)
            {
                m_headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_eticket_infotext, null);
                getListView().addHeaderView(m_headerView);
            }
            TextView tvInfoText = (TextView) m_headerView.findViewById(R.id.tvText);
            tvInfoText.setTextColor(ColorManager.getINSTANCE().getBodyText());

            if (m_tab.getHintText() != null && !TextUtils.isEmpty(m_tab.getHintText()))
            {
                tvInfoText.setText(m_tab.getHintText());
                tvInfoText.setVisibility(View.VISIBLE);
            }
            else
            {
                tvInfoText.setVisibility(View.GONE);
            }

            TextView tvHeadline = (TextView) m_headerView.findViewById(R.id.tvHeadline);
            tvHeadline.setTextColor(ColorManager.getINSTANCE().getTitle());
            if (m_tab.getHeadline() != null && !TextUtils.isEmpty(m_tab.getHeadline()))
            {
                tvHeadline.setText(m_tab.getHeadline());
                tvHeadline.setVisibility(View.VISIBLE);
            }
            else
            {
                tvHeadline.setVisibility(View.GONE);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onTabChanged()
    {
        // Needs m_tab to be set; the Tab is looked up again by its id.
        Tab tab = TabManager.getINSTANCE().getTapp(m_tab.getTappID());
        if (tab != null)
        {
            boolean headerchange = false;
            // Texts are compared ignoring case, and a switch between null and non-null also counts
            // for headline and hint text. Intro text counts only when both values are non-null,
            // and addHintTextHeader does not display it.
            if (tab.getHintText() != null && (m_tab.getHintText() != null)
                    && !tab.getHintText().equalsIgnoreCase(m_tab.getHintText()))
            {
                headerchange = true;
            }
            else if (tab.getIntroText() != null && (m_tab.getIntroText() != null)
                    && !tab.getIntroText().equalsIgnoreCase(m_tab.getIntroText()))
            {
                headerchange = true;
            }
            else if (tab.getHeadline() != null && (m_tab.getHeadline() != null)
                    && !tab.getHeadline().equalsIgnoreCase(m_tab.getHeadline()))
            {
                headerchange = true;
            }
            else if (tab.getHeadline() == null && m_tab.getHeadline() != null
                    || tab.getHeadline() != null && m_tab.getHeadline() == null)
            {
                headerchange = true;
            }
            else if (tab.getHintText() == null && m_tab.getHintText() != null
                    || tab.getHintText() != null && m_tab.getHintText() == null)
            {
                headerchange = true;
            }

            if (headerchange)
            {
                // m_tab is replaced only when a header text changed, and the redraw is posted to
                // the UI thread.
                m_tab = tab;
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            addHintTextHeader();
                        }
                    });
                }

            }
        }
    }

    public void onServerData()
    {
        Logger.enter();

        // Does nothing unless the fragment is attached, has an adapter and has a tab.
        if (getActivity() != null && m_adapter != null && getActivity() != null && m_tab != null)
        {
            final Tab newTab = TabManager.getINSTANCE().getTapp(m_tab.getTappID());

            if (newTab != null && getActivity() != null)
            {
                // The rest runs on the UI thread because it touches views and the adapter.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // When listValide returns false, the adapter is rebuilt through
                        // initListView, which also refreshes the header, and checkItems runs, but
                        // only while the view exists. Otherwise only the header texts are
                        // compared, as in onTabChanged.
                        if(!listValide(newTab))
                        {
                            m_tab = newTab;
                            if (getView() != null)
                            {
                                initListView();
                                checkItems();
                            }
                        }
                        else
                        {

                            boolean headerchange = false;
                            if (newTab.getHintText() != null && (m_tab.getHintText() != null)
                                    && !newTab.getHintText().equalsIgnoreCase(m_tab.getHintText()))
                            {
                                headerchange = true;
                            }
                            else if (newTab.getIntroText() != null && (m_tab.getIntroText() != null)
                                    && !newTab.getIntroText().equalsIgnoreCase(m_tab.getIntroText()))
                            {
                                headerchange = true;
                            }
                            else if (newTab.getHeadline() != null && (m_tab.getHeadline() != null)
                                    && !newTab.getHeadline().equalsIgnoreCase(m_tab.getHeadline()))
                            {
                                headerchange = true;
                            }
                            else if (newTab.getHeadline() == null && m_tab.getHeadline() != null
                                    || newTab.getHeadline() != null && m_tab.getHeadline() == null)
                            {
                                headerchange = true;
                            }
                            else if (newTab.getHintText() == null && m_tab.getHintText() != null
                                    || newTab.getHintText() != null && m_tab.getHintText() == null)
                            {
                                headerchange = true;
                            }

                            if (headerchange)
                            {
                                m_tab = newTab;
                                addHintTextHeader();
                            }
                        }
                        // m_tab ends up as newTab on every path, even when the view was gone and
                        // nothing was rebuilt.
                        m_tab = newTab;
                    }
                });

            }
        }
    }

    /**
     * Runs on a background thread. offset is the number of adapter items already loaded, limit the
     * page size; null or an empty list adds nothing.
     */
    protected abstract ArrayList<T> getItems(final int offset, final int limit);

    protected abstract void initializeAdapter();

    protected abstract void checkItems();

    protected abstract boolean isSameItem(T first, T second);

    /**
     * Returning null makes the tap do nothing.
     */
    protected abstract Intent onListItemClick(T item);

    protected abstract Intent onListItemLongClick(T item);

    /**
     * Returning false makes onServerData rebuild the whole list for the new Tab.
     */
    protected abstract boolean listValide(Tab _newTab);

    protected Tab getTab()
    {
        return m_tab;
    }

    protected void setAdapter(ArrayAdapter<T> _adapter)
    {
        m_adapter = _adapter;
    }

    protected ArrayAdapter<T> getAdapter()
    {
        return m_adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions include the header rows, so taps on headers are ignored and item positions are
        // shifted: with two headers, position 2 is adapter item 0.
        if (position >= getListView().getHeaderViewsCount())
        {
            Intent intent = onListItemClick(m_adapter.getItem(position - getListView().getHeaderViewsCount()));
            clickItem(intent, view);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(final AbsListView _view, final int _firstVisibleItem, final int _visibleItemCount,
            final int _totalItemCount)
    {
        // Lets BaseListFragment report the scroll to the host before the paging check.
        super.onScroll(_view, _firstVisibleItem, _visibleItemCount, _totalItemCount);

        // load the next page once the last item is on screen
        if (_firstVisibleItem + _visibleItemCount - m_headerViewCount == _totalItemCount - m_headerViewCount
                && !m_loadingMore && m_adapter != null)
        {
            // The check reduces to first + visible == total. The offset is then the adapter item
            // count: 2 header rows and 20 items give total 22, and first 15 with visible 7 loads
            // from offset 20.
            loadMoreItems(_firstVisibleItem + _visibleItemCount - m_headerViewCount, m_listLoadingItemsLimit);
        }
    }

    private void loadMoreItems(final int _offset, final int _limit)
    {
        Logger.enter();
        // The flag is set on the UI thread before the task starts, so later scroll events do
        // not start a second load.
        m_loadingMore = true;
        // TaskExecutor passes offset and limit as the task's two Integer params.
        TaskExecutor.executeAsyncTask(new AsyncTask<Integer, Void, ArrayList<T>>()
        {
            @Override
            protected ArrayList<T> doInBackground(Integer... params)
            {
                return getItems(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(ArrayList<T> _result)
            {
                // A null or empty page adds nothing but still clears the flag, so the next scroll
                // event at the end of the list asks again.
                if (_result != null && _result.size() > 0)
                {
                    // ArrayAdapter.addAll exists from API 11; earlier versions add the items one
                    // by one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        m_adapter.addAll(_result);
                    }
                    else
                    {
                        for (T item : _result)
                        {
                            m_adapter.add(item);
                        }
                    }

                    m_adapter.notifyDataSetChanged();
                }

                m_loadingMore = false;
            }
        }, _offset, _limit);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> _parent, View _view, int _postion, long _id)
    {
        Logger.enter();
        boolean returnValue = false;

        // Uses the same header offset as onItemClick, and reports the long click as consumed for
        // any item row, even when no Intent is returned.
        if (_postion >= getListView().getHeaderViewsCount())
        {
            Intent intent = onListItemLongClick(m_adapter.getItem(_postion - getListView().getHeaderViewsCount()));
            clickItem(intent, _view);
            returnValue = true;
        }

        return returnValue;
    }

    private void clickItem(Intent _intent, View _view)
    {
        if (_intent != null)
        {

            // On API 16 and up, the new activity scales up from the tapped row's bounds; a null
            // Intent starts nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                Bundle b = ActivityOptions.makeScaleUpAnimation(_view, 0, 0, _view.getWidth(), _view.getHeight())
                        .toBundle();
                getActivity().startActivity(_intent, b);
            }
            else
            {
                getActivity().startActivity(_intent);
            }
        }
    }
}
