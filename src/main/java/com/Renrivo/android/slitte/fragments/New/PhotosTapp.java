/*
 * Shows the stored photo albums as a list tab and opens an album's images when one is tapped.
 * Pages come from the album database through getItems, sorted by the saved sort preference.
 * checkItems then brings the rows already on screen in line with the database, and both bus events
 * hand control back to the base fragment to reload or rebuild.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.content.Intent;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.slitte.PhotoAlbumImagesActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.AlbumAdapter;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseListTappFragment;
import com.Renrivo.android.slitte.network.events.OnAlbumChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PhotosTapp extends BaseListTappFragment<Album> {

    @Subscribe
    public void onAlbumChangedEvent(OnAlbumChangedEvent _event){
        super.onServerData();
    }

    @Subscribe
    public void onTabsChangedEvent(OnTabsChangedEvent _event) {
        super.onTabChanged();
    };

    @Override
    protected void initializeAdapter() {
        // Starts with an empty list; the base fragment fills it through getItems.
        setAdapter(new AlbumAdapter(getActivity(), new ArrayList<Album>()));
    }

    @Override
    protected boolean listValide(Tab _tab) {
        return false;
    }

    @Override
    protected ArrayList<Album> getItems(int _offset, int _limit) {
        ArrayList<Album> retval = DBAlbumsManager.getInstance().getAlbums(_offset, _limit);

        // The stored preference is used as an ordinal into eAlbumSortTypes, so it must lie between
        // 0 and the number of sort types minus one, or the array lookup throws; 0 is the fallback
        // when nothing is stored.
        Collections.sort(retval, new Album.AlbumComperator(Album.eAlbumSortTypes.values()[Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ALBUM_SORT_TYPE", 0)]));
        return retval;
    }

    @Override
    protected void checkItems() {
        // An empty adapter is left alone, so the first page comes only from getItems.
        if (getAdapter().getCount() > 0) {

            int count = 0;

            // count becomes the index of the first Album row, and rows before it are skipped.
            for (int i = 0; i < getAdapter().getCount(); i++) {
                if (getAdapter().getItem(i) instanceof Album) {
                    count = i;
                    break;
                }
            }

            // Loads as many albums as the adapter shows from count on, keyed by id. For example, 6
            // rows with count 0 fetch albums at offset 0, limit 6.
            HashMap<Long, Album> newItems = DBAlbumsManager.getInstance().getAlbumsAsHashMap(0, getAdapter().getCount() - count);

            ArrayList<Album> removeList = new ArrayList<>();
            Album album;
            // A row whose id is missing from the map is queued for removal. A matching row takes
            // the fresh values, is marked as animated and leaves the map, so the map ends up
            // holding only albums not yet shown.
            for (int i = count; i < getAdapter().getCount(); i++) {
                album = newItems.get(getAdapter().getItem(i).getId());

                if (album == null) {
                    removeList.add(getAdapter().getItem(i));
                } else {
                    album.setHasAnimated(true);
                    getAdapter().getItem(i).setAllValues(album);
                    newItems.remove(getAdapter().getItem(i).getId());
                }
            }

            // Removal waits until the scan is done, so the indexes used in the loop stay valid.
            for (Album news1 : removeList) {
                getAdapter().remove(news1);
            }

            for (Album news2 : newItems.values()) {
                // Each leftover album goes in at position 0, ahead of the existing rows.
                getAdapter().insert(news2, 0);
            }

            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isSameItem(Album item1, Album item2) {
        return item1.getId() == item2.getId();
    }

    @Override
    protected Intent onListItemClick(Album _item) {
        Intent intent = new Intent(getActivity(), PhotoAlbumImagesActivity.class);

        intent.putExtra("INTENT_EXTRA_ALBUM_DATA", _item);
        return intent;
    }

    @Override
    protected Intent onListItemLongClick(Album _item) {
        // A long press opens the album the same way as a tap.
        return onListItemClick(_item);
    }
}
