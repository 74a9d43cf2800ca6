/*
 * Shows the RSS news of one tab as a list and opens an item's link in a web screen when tapped.
 * Pages are read from the news database, filtered by this tab's name. checkItems merges the
 * database state into the rows already shown. Two bus events drive updates: an RSS change reloads
 * only the tabs it names, and a tab change rebuilds the tab and reloads when the display type or
 * the date flag differs from the registered tab.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.content.Intent;

import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterCompact;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterDefault;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterShort;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseListTappFragment;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.events.OnRssChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class RSSTapp extends BaseListTappFragment<RssNews> {

    @Subscribe
    public void onRssChangedEvent(OnRssChangedEvent _event){
        // Events list the tab names they affect, so other RSS tabs ignore this one.
        if(_event.getTappNames().contains(getTab().getName())){
            super.onServerData();
        }
    }

    @Subscribe
    public void onTabsChangedEvent(OnTabsChangedEvent _event) {
        // onTabChanged runs first; the comparison below then sets this fragment's tab against the
        // copy TabManager holds under the same tapp id.
        super.onTabChanged();

        Tab tab = TabManager.getINSTANCE().getTapp(getTab().getTappID());

        //reload when the display type or the date setting has changed
        if(tab != null && (tab.getRssDisplayType() != getTab().getRssDisplayType() || tab.getShowRSSDate() != getTab().getShowRSSDate())){
            super.onServerData();
        }
    };


    @Override
    protected void initializeAdapter() {
        // Display types 0, 1 and 2 choose the default, compact and short layouts, and each one is
        // told whether to show dates. Any other value sets no adapter here.
        switch (getTab().getRssDisplayType()) {
            case 0:
                setAdapter(new TickerListAdapterDefault(getActivity(), new ArrayList<RssNews>()));
                ((TickerListAdapterDefault) getAdapter()).setShowRSSDate(getTab().getShowRSSDate());
                break;
            case 1:
                setAdapter(new TickerListAdapterCompact(getActivity(), new ArrayList<RssNews>()));
                ((TickerListAdapterCompact) getAdapter()).setShowRSSDate(getTab().getShowRSSDate());
                break;
            case 2:
                setAdapter(new TickerListAdapterShort(getActivity(), new ArrayList<RssNews>()));
                ((TickerListAdapterShort) getAdapter()).setShowRSSDate(getTab().getShowRSSDate());
                break;
        }
    }

    @Override
    protected boolean listValide(Tab _tab) {
        return false;
    }

    @Override
    protected ArrayList<RssNews> getItems(int _offset, int _limit) {
        // Only news stored under this tab's name is returned, in the order the database gives.
        return DBNewsManager.getInstance().getNews(getTab().getName(), _offset, _limit);
    }

    @Override
    protected void checkItems() {
        // Nothing is merged while the list is empty; the first page comes from getItems.
        if (getAdapter().getCount() > 0) {

            int count = 0;

            // count is the index of the first RssNews row; earlier rows are not checked.
            for (int i = 0; i < getAdapter().getCount(); i++) {
                if (getAdapter().getItem(i) instanceof RssNews) {
                    count = i;
                    break;
                }
            }

            // Fetches as many items as are shown from count on, keyed by id. For example, 10 rows
            // with count 0 ask for offset 0, limit 10 for this tab.
            HashMap<Long, RssNews> newItems = DBNewsManager.getInstance().getNewsAsHashMap(getTab().getName(), 0, getAdapter().getCount() - count);

            ArrayList<RssNews> removeList = new ArrayList<>();
            RssNews news;
            // Rows missing from the map are queued for removal. Found rows copy the fresh values,
            // are marked as animated and are dropped from the map, so only unseen news stays in
            // it.
            for (int i = count; i < getAdapter().getCount(); i++) {
                news = newItems.get(getAdapter().getItem(i).getId());

                if (news == null) {
                    removeList.add(getAdapter().getItem(i));
                } else {
                    news.setHasAnimated(true);
                    getAdapter().getItem(i).setAllValues(news);
                    newItems.remove(getAdapter().getItem(i).getId());
                }
            }

            // Removing after the scan keeps the loop indexes from shifting.
            for (RssNews news1 : removeList) {
                getAdapter().remove(news1);
            }

            for (RssNews news2 : newItems.values()) {
                // Each remaining new item goes in at the top, position 0.
                getAdapter().insert(news2, 0);
            }

            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isSameItem(RssNews item1, RssNews item2) {
        return item1.getId() == item2.getId();
    }

    @Override
    protected Intent onListItemClick(RssNews _item) {
        Intent intent = new Intent(getActivity(), WebActivity.class);

        // Builds a new Tab that carries only the current tab's icon and the item's URL, and hands
        // it to WebActivity under the tapp extra.
        Tab tab = new Tab();
        tab.setIcon(getTab().getIcon());
        tab.setUrl(_item.getUrl());

        intent.putExtra("INTENT_EXTRA_TAPP", tab);
        return intent;
    }

    @Override
    protected Intent onListItemLongClick(RssNews _item) {
        // A long press behaves the same as a tap.
        return onListItemClick(_item);
    }
}
