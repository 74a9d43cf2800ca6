/*
 * Stores news items parsed from JSON objects into a news table, with their images in a separate
 * news_images table keyed by newsid, and reads them back as RssNews objects. A single shared
 * instance comes from getInstance and lasts until clearInstance. addNews writes a news item's
 * images first (through addNews_Image) and then the news row itself. The readers turn each row
 * into an RssNews through fillNewsWithCursor, which runs a second query for that item's images,
 * and then pass each result to ImageDataConnector.setImagePosition.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.NewsImage;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.network.ImageDataConnector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBNewsManager extends DBBaseManager {
    public static final String NEWS_TABLE = "news";
    public static final String NEWS_IMAGE_TABLE = "news_images";

    /**
     * Built on the first getInstance call; after clearInstance the next getInstance call builds a
     * new instance.
     */
    private static DBNewsManager INSTANCE = null;

    @Override
    public void onCreateTable(SQLiteDatabase _database) {
        Logger.enter();
        // _id is not a primary key, so uniqueness comes from the unique index created just below.
        // That index is what lets CONFLICT_REPLACE inserts overwrite an existing row with the same
        // _id instead of adding a second one.
        _database.execSQL("CREATE TABLE IF NOT EXISTS " + NEWS_TABLE + " (" +
                "_id long, " +
                "creationtimestamp long, " +
                "type integer, " +
                "name text, " +
                "caption text, " +
                "message text, " +
                "url text, " +
                "description text, " +
                "read integer, " +
                "postedby text, " +
                "eventstarttime long, " +
                "tappname text, " +
                "albumid long, " +
                "albumpicturecount integer, " +
                "orderid integer, " +
                "orderno integer, " +
                "pickuptime text, " +
                "expirationtimestamp integer, " +
                "beaconvisibility integer default 3, " +
                "beaconminor integer, " +
                "livebanner integer, " +
                "livebannerheight integer" +
                ")");
        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + NEWS_TABLE + "_INDEX ON " + NEWS_TABLE + "(_id)");

        _database.execSQL("CREATE TABLE IF NOT EXISTS " + NEWS_IMAGE_TABLE + " (" +
                "newsid long, " +
                "url text, " +
                "width integer, " +
                "height integer)");
        // The unique pair (newsid, url) means the same image URL stored twice for one news item
        // replaces the earlier row instead of duplicating it.
        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + NEWS_IMAGE_TABLE + "_INDEX ON " + NEWS_IMAGE_TABLE + "(newsid, url)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
        Logger.enter();
        // All flags start true, so if the probe query throws, none of these columns is added.
        boolean beaconvisibilityExists = true;
        boolean beaconMinorExists = true;
        boolean livebannerExists = true;
        boolean livebannerHeightExists = true;
        Cursor cursor = null;
        try {
            // Only the column names in the cursor are used; getColumnIndex returns -1 for any
            // column the existing table lacks.
            cursor = _database.rawQuery("SELECT * FROM " + NEWS_TABLE, null);
            if (cursor != null) {
                beaconvisibilityExists = (cursor.getColumnIndex("beaconvisibility") != -1);
                beaconMinorExists = (cursor.getColumnIndex("beaconminor") != -1);
                livebannerExists = (cursor.getColumnIndex("livebanner") != -1);
                livebannerHeightExists = (cursor.getColumnIndex("livebannerheight") != -1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Each ALTER adds just one missing column, and beaconvisibility gets the same default of 3
        // that onCreateTable declares.
        if (!beaconvisibilityExists) {
            _database.execSQL("ALTER TABLE " + NEWS_TABLE + " ADD beaconvisibility INTEGER DEFAULT 3");
        }
        if (!beaconMinorExists) {
            _database.execSQL("ALTER TABLE " + NEWS_TABLE + " ADD beaconminor INTEGER");
        }
        if (!livebannerExists) {
            _database.execSQL("ALTER TABLE " + NEWS_TABLE + " ADD livebanner INTEGER");
        }
        if (!livebannerHeightExists) {
            _database.execSQL("ALTER TABLE " + NEWS_TABLE + " ADD livebannerheight INTEGER");
        }
        // This runs after the ALTERs so that missing tables and indexes are created. If the news
        // table did not exist at all, the probe throws, every flag stays true, no ALTER runs, and
        // this call creates the table with all of its columns.
        onCreateTable(_database);
    }

    public static DBNewsManager getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new DBNewsManager();
        }

        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }

    /**
     * Opens the database before deleting, because addNews calls this in the middle of its own
     * work.
     */
    @Override
    public boolean del(String _table, String _Where) {
        open();
        return super.del(_table, _Where);
    }

    /**
     * Passes no Tab, so no tab timestamp is changed.
     */
    public boolean addNews(JSONObject _jsonNews, boolean _bRead) {
        return addNews(_jsonNews, _bRead, null);
    }

    /**
     * Missing long and int fields are stored as 0 and missing strings as null. It returns true
     * only when the news row is inserted; a JSONException, a failed image insert or a closed
     * database leads to logging an error and returning false.
     */
    public boolean addNews(JSONObject _jsonNews, boolean _bRead, Tab _tab) {
        Logger.enter();
        open();
        boolean bError = false;
        ContentValues cvNews = new ContentValues();
        // read is always stored as 1 here.
        cvNews.put("read", 1);
        try {
            long lNewsId = 0;
            if (_jsonNews.has("ID")) {
                lNewsId = _jsonNews.getLong("ID");
            }
            cvNews.put("_id", lNewsId);
            long lCreationTimestamp = 0;
            if (_jsonNews.has("CreationTimeStamp")) {
                lCreationTimestamp = _jsonNews.getLong("CreationTimeStamp");
            }
            cvNews.put("creationtimestamp", lCreationTimestamp);
            int iType = 0;
            if (_jsonNews.has("Type")) {
                iType = _jsonNews.getInt("Type");
                // The tab's timestamp only moves forward. For example, a tab at 100 and a
                // TimeStamp of 150 sets the tab to 150, while a TimeStamp of 90 leaves it at 100.
                // This is checked only when Type is present.
                if (_jsonNews.has("TimeStamp") && _tab != null && (_tab.getTimestamp() < _jsonNews.getLong("TimeStamp"))) {
                    _tab.setTimestamp(_jsonNews.getLong("TimeStamp"));
                }
            }
            cvNews.put("type", iType);
            cvNews.put("tappname", _jsonNews.optString("TappName"));
            String strName = null;
            // type 2: event entries carry their own name and description fields
            if (2 == iType) {
                // optString returns an empty string when the key is absent, so the isEmpty check
                // below falls back to Name. A type 2 item with no EventName therefore still gets
                // its Name.
                strName = _jsonNews.optString("EventName");
            }
            if (TextUtils.isEmpty(strName) && _jsonNews.has("Name")) {
                strName = _jsonNews.getString("Name");
            }
            cvNews.put("name", strName);
            String strCaption = null;
            if (_jsonNews.has("Caption")) {
                strCaption = _jsonNews.getString("Caption");
            }
            cvNews.put("caption", strCaption);
            String strMessage = null;
            if (2 == iType) {
                strMessage = _jsonNews.optString("EventDescription");
            }
            if (TextUtils.isEmpty(strMessage) && _jsonNews.has("Message")) {
                strMessage = _jsonNews.getString("Message");
            }
            cvNews.put("message", strMessage);
            String strUrl = null;
            if (_jsonNews.has("URL")) {
                strUrl = _jsonNews.getString("URL");
            }
            cvNews.put("url", strUrl);
            String strDescription = null;
            if (_jsonNews.has("Description")) {
                strDescription = _jsonNews.getString("Description");
            }
            cvNews.put("description", strDescription);
            String strPostedBy = _jsonNews.optString("PostedBy");
            cvNews.put("postedby", strPostedBy);

            // optLong and optInt return 0 for absent keys, so these three columns are never null.
            long lEventStartTime = _jsonNews.optLong("EventStartTime");
            cvNews.put("eventstarttime", lEventStartTime);
            cvNews.put("albumid", _jsonNews.optLong("AlbumID"));
            cvNews.put("albumpicturecount", _jsonNews.optInt("AlbumPictureCount"));

            if (_jsonNews.has("Images")) {
                JSONArray jsonArray = _jsonNews.getJSONArray("Images");
                // Deleting all stored images for this id before inserting means the JSON list
                // replaces the old set instead of merging with it. These image rows are written
                // before the news row below.
                del(DBNewsManager.NEWS_IMAGE_TABLE, "newsid=" + lNewsId);
                for (int i = 0; i < jsonArray.length(); i++) {
                    int width = 0, height = 0;
                    if (jsonArray.getJSONObject(i).has("Width")) {
                        // A Width or Height that can't be read as an int stays 0, and the image is
                        // still stored.
                        try {
                            width = jsonArray.getJSONObject(i).getInt("Width");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (jsonArray.getJSONObject(i).has("Height")) {
                        try {
                            height = jsonArray.getJSONObject(i).getInt("Height");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // getString throws if an image has no URL, which ends the whole addNews call
                    // with false after earlier images may already have been written.
                    if (!addNews_Image(lNewsId, jsonArray.getJSONObject(i).getString("URL"), width, height)) {
                        bError = true;
                    }
                }
            }

            // The news row is written only if every image insert succeeded and the database is
            // open.
            if (!bError && (null != database && database.isOpen())) {
                // Deleting by _id and then inserting with CONFLICT_REPLACE leaves exactly one row
                // per id.
                del(NEWS_TABLE, "_id=" + lNewsId);
                if (database.insertWithOnConflict(NEWS_TABLE, null, cvNews, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.e("Fehler beim Hinzufuegen der News!");
        return false;
    }

    /**
     * Returns false, and logs an error, when the database is null or closed or the insert returns
     * -1.
     */
    public boolean addNews_Image(long _lNewsId, String _strImageUrl, int _width, int _height) {
        Logger.enter();
        boolean retval = false;
        open();
        ContentValues cvNewsImage = new ContentValues();
        cvNewsImage.put("newsid", _lNewsId);
        cvNewsImage.put("url", _strImageUrl);
        cvNewsImage.put("width", _width);
        cvNewsImage.put("height", _height);
        if ((null != database && database.isOpen()) && (database.insertWithOnConflict(NEWS_IMAGE_TABLE, null, cvNewsImage, SQLiteDatabase.CONFLICT_REPLACE) != -1)) {
            retval = true;
        } else {
            retval = false;
            Logger.e("Fehler beim Hinzufuegen der News - Url-Verknuepfung!");
        }
        return retval;
    }

    /**
     * Returns null when no row matches, when the cursor is null or when any exception occurs. The
     * cursor is closed in every case.
     */
    public RssNews getNews(long _lId) {
        Logger.enter();
        open();
        Cursor cursor = null;
        try {
            cursor = getDataset(NEWS_TABLE, "*", "WHERE _id=" + _lId, null, false, 1);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    RssNews news = fillNewsWithCursor(cursor);
                    ImageDataConnector.setImagePosition(news);
                    return news;
                }

                return null;
            } else {
                Logger.e("Cursor ist null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        Logger.e("Fehler beim Abrufen der News!");

        return null;
    }

    public ArrayList<RssNews> getNews(String _strTappName, int _offset, int _iLimit) {
        Logger.enter();
        open();
        Cursor cursor = null;
        ArrayList<RssNews> alNews = new ArrayList<RssNews>();
        try {
            // double quotes inside the quoted value are escaped by doubling them
            String strTappName = _strTappName == null ? null : _strTappName.replace("\"", "\"\"");
            // Selects only type 50 rows for the given tapp name. The sort key puts type 3 rows
            // before all others and then orders by creationtimestamp.
            cursor = getDataset(NEWS_TABLE, "*", "WHERE tappname=\"" + strTappName + "\" AND type=50",
                    "CASE type WHEN 3 THEN 0 ELSE 1 END, creationtimestamp", false, _offset, _iLimit);
            if (null != cursor) {
                RssNews news = null;
                if (cursor.moveToFirst()) {
                    do {
                        news = fillNewsWithCursor(cursor);
                        ImageDataConnector.setImagePosition(news);
                        alNews.add(news);
                    }
                    while (cursor.moveToNext());
                }
            } else {
                Logger.e("Cursor ist null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Fehler beim Abrufen der News!");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // An empty list is returned both when nothing matches and when the query fails.
        return alNews;
    }

    /**
     * Same query as the list version, but the results are keyed by news id. The HashMap does not
     * keep the sort order of the query.
     */
    public HashMap<Long, RssNews> getNewsAsHashMap(String _strTappName, int _offset, int _iLimit) {
        Logger.enter();
        open();
        Cursor cursor = null;
        HashMap<Long, RssNews> alNews = new HashMap<Long, RssNews>();
        try {
            // double quotes inside the quoted value are escaped by doubling them
            String strTappName = _strTappName == null ? null : _strTappName.replace("\"", "\"\"");
            cursor = getDataset(NEWS_TABLE, "*", "WHERE tappname=\"" + strTappName + "\" AND type==50",
                    "CASE type WHEN 3 THEN 0 ELSE 1 END, creationtimestamp", false, _offset, _iLimit);
            if (null != cursor) {
                RssNews news = null;
                if (cursor.moveToFirst()) {
                    do {
                        news = fillNewsWithCursor(cursor);
                        ImageDataConnector.setImagePosition(news);
                        alNews.put(news.getId(), news);
                    }
                    while (cursor.moveToNext());
                }
            } else {
                Logger.e("Cursor ist null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Fehler beim Abrufen der News!");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return alNews;
    }

    /**
     * Only _id, creationtimestamp, name, caption, message and url are copied onto the object, and
     * each one only if the cursor has that column. The other stored columns are not read here.
     */
    private RssNews fillNewsWithCursor(Cursor _cursor) {
        Logger.enter();
        RssNews news = new RssNews();
        int iCursorColumnIndex = 0;
        iCursorColumnIndex = _cursor.getColumnIndex("_id");
        if (-1 != iCursorColumnIndex) {
            news.setId(_cursor.getLong(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("creationtimestamp");
        if (-1 != iCursorColumnIndex) {
            news.setCreationTimeStamp(_cursor.getLong(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("name");
        if (-1 != iCursorColumnIndex) {
            news.setName(_cursor.getString(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("caption");
        if (-1 != iCursorColumnIndex) {
            news.setCaption(_cursor.getString(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("message");
        if (-1 != iCursorColumnIndex) {
            news.setMessages(_cursor.getString(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("url");
        if (-1 != iCursorColumnIndex) {
            news.setUrl(_cursor.getString(iCursorColumnIndex));
        }

        // Looks up the images by the id just read. When the item has no images, setAllImageUrls is
        // never called.
        Cursor imageCursor = getDataset(NEWS_IMAGE_TABLE, "url,width, height", "WHERE newsid=" + news.getId(), null, false, 0);
        if (imageCursor != null && imageCursor.moveToFirst()) {
            ArrayList<NewsImage> m_alImageUrls = new ArrayList<NewsImage>();
            do {
                NewsImage image = new NewsImage(imageCursor.getInt(imageCursor.getColumnIndex("width")),
                        imageCursor.getInt(imageCursor.getColumnIndex("height")),
                        imageCursor.getString(imageCursor.getColumnIndex("url")));
                m_alImageUrls.add(image);
            } while (imageCursor.moveToNext());
            news.setAllImageUrls(m_alImageUrls);
        }

        if (imageCursor != null) {
            // The image cursor is closed here, but the caller's cursor stays open for the caller
            // to close.
            imageCursor.close();
        }

        return news;
    }
}
