/*
 * Stores albums and their images from server JSON in two SQLite tables and reads them back as
 * Album and AlbumImage objects. addAlbum walks an album's image list, removing or upserting each
 * image, and then upserts the album row. The unique indexes on _id make each upsert replace any
 * earlier row with the same id. Reads build SQL through the base class's getDataset, and
 * fillAlbumWithCursor maps both plain album rows and joined rows that carry an image count and a
 * thumbnail. Every read closes its cursor in a finally block.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AlbumImage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBAlbumsManager extends DBBaseManager {

    public static final String ALBUM_TABLE = "albums";
    public static final String ALBUMIMAGE_TABLE = "albumimages";

    /**
     * No primary key is declared; the unique index created in onCreateTable is what keeps _id
     * unique.
     */
    private static final String CREATE_TABLE_ALBUM = "CREATE TABLE IF NOT EXISTS " + ALBUM_TABLE
            + " (_id long, name text, timestamp long, createdtimestamp long, updatedtime long, description text, coverphotoid text)";

    private static final String CREATE_TABLE_ALBUM_IMAGES = "CREATE TABLE IF NOT EXISTS " + ALBUMIMAGE_TABLE
            + " (_id long, name text, albumid long, timestamp long, position integer, source text, width integer, height integer, thumbnail text)";

    /**
     * Created on the first getInstance call. clearInstance resets it, so the next call builds a
     * new manager that takes the current helper.
     */
    private static DBAlbumsManager INSTANCE;

    @Override
    public void onCreateTable(final SQLiteDatabase _database) {
        Logger.enter();
        _database.execSQL(CREATE_TABLE_ALBUM);
        // This unique index is what lets the CONFLICT_REPLACE inserts overwrite an existing album
        // instead of adding a second row with the same id.
        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + ALBUM_TABLE + "_INDEX ON " + ALBUM_TABLE + "(_id)");
        _database.execSQL(CREATE_TABLE_ALBUM_IMAGES);
        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + ALBUMIMAGE_TABLE + "_INDEX ON " + ALBUMIMAGE_TABLE + "(_id)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase _database, final int _oldVersion) {
        Logger.enter();
        // Both tables are dropped before being recreated, so every stored album and image is lost
        // on this path. _oldVersion is not consulted.
        _database.execSQL("DROP TABLE IF EXISTS " + ALBUM_TABLE);
        _database.execSQL("DROP TABLE IF EXISTS " + ALBUMIMAGE_TABLE);
        onCreateTable(_database);
    }

    /*
     * Singleton
     */
    public static DBAlbumsManager getInstance() {

        if (INSTANCE == null) {

            INSTANCE = new DBAlbumsManager();
        }

        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }

    public void close() {
        super.close();
    }

    /**
     * Returns true only when the album row was written. A JSONException or a failed insert is
     * logged and returns false. Images are handled before the album, so if parsing fails partway,
     * the images already processed stay written or deleted while the album row is not stored.
     */
    public boolean addAlbum(final JSONObject _jsonAlbum, final boolean _bIsFirstStart) {
        ContentValues cv = new ContentValues();
        try {
            // optString gives an empty string when Description is absent, unlike name and
            // coverphotoid, which stay null.
            cv.put("description", _jsonAlbum.optString("Description"));
            // A missing AlbumID stores 0 as the id, and the images in this call are then linked to
            // album 0.
            long lAlbumId = 0;

            if (_jsonAlbum.has("AlbumID")) {
                lAlbumId = _jsonAlbum.getLong("AlbumID");
            }
            cv.put("_id", lAlbumId);

            String strName = null;
            if (_jsonAlbum.has("Name")) {
                strName = _jsonAlbum.getString("Name");
            }
            cv.put("name", strName);

            long lTimestamp = 0;
            if (_jsonAlbum.has("TimeStamp")) {
                lTimestamp = _jsonAlbum.getLong("TimeStamp");
            }
            cv.put("timestamp", lTimestamp);

            long lCreatedTimestamp = 0;
            if (_jsonAlbum.has("CreatedTimestamp")) {
                lCreatedTimestamp = _jsonAlbum.getLong("CreatedTimestamp");
            }

            cv.put("createdtimestamp", lCreatedTimestamp);

            String strCoverPhotoId = null;
            if (_jsonAlbum.has("CoverPhotoID")) {
                strCoverPhotoId = _jsonAlbum.getString("CoverPhotoID");
            }
            cv.put("coverphotoid", strCoverPhotoId);

            // optLong gives 0 when UpdatedTimestamp is absent or not a number.
            cv.put("updatedtime", _jsonAlbum.optLong("UpdatedTimestamp"));

            if (_jsonAlbum.has("Images")) {
                JSONArray jsonAlbumImages = _jsonAlbum.getJSONArray("Images");
                if (jsonAlbumImages != null) {
                    for (int i = 0; i < jsonAlbumImages.length(); i++) {
                        JSONObject jsonAlbumImage = jsonAlbumImages.getJSONObject(i);
                        // getLong throws if an image has no AlbumImageID, which ends the whole
                        // call through the catch below and leaves the album row unwritten.
                        long lAlbumImageId = jsonAlbumImage.getLong("AlbumImageID");

                        // Vorhandene Bilddateien nur loeschen, wenn es nicht der erste Start ist
                        if (!_bIsFirstStart) {
                            // Source and Thumbnail, each null when absent, are passed to
                            // AlbumImage.deleteImages for every image, whether the image row is
                            // then deleted or stored again.
                            String strSource = null;
                            if (jsonAlbumImage.has("Source")) {
                                strSource = jsonAlbumImage.getString("Source");
                            }
                            String strThumbnail = null;
                            if (jsonAlbumImage.has("Thumbnail")) {
                                strThumbnail = jsonAlbumImage.getString("Thumbnail");
                            }
                            AlbumImage.deleteImages(strSource, strThumbnail);
                        }

                        // A Deleted value of 1 or more removes the image row by its id. A value of
                        // 0 or a missing key stores the image under this album.
                        if (jsonAlbumImage.has("Deleted") && jsonAlbumImage.getInt("Deleted") > 0) {
                            del(ALBUMIMAGE_TABLE, "_id=" + lAlbumImageId);
                        } else {

                            addAlbumImage(jsonAlbumImage, lAlbumId);
                        }
                    }
                }
            }

            // open() has to run before the insert because database may still be null. A null or
            // closed database falls through to the error log.
            open();
            if (database != null &&
                    database.isOpen() && database.insertWithOnConflict(ALBUM_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.e("Fehler beim Hinzufuegen des Albums!");
        return false;
    }

    /**
     * Upserts one image row linked to _lAlbumId. Every JSON key is optional here, and 0 or null is
     * stored for an absent one. Returns false on a JSONException or when the insert reports -1.
     */
    public boolean addAlbumImage(final JSONObject _jsonAlbumImage, final long _lAlbumId) {
        ContentValues cv = new ContentValues();
        cv.put("albumid", _lAlbumId);

        try {
            long lAlbumImageId = 0;
            if (_jsonAlbumImage.has("AlbumImageID")) {
                lAlbumImageId = _jsonAlbumImage.getLong("AlbumImageID");
            }
            cv.put("_id", lAlbumImageId);

            String strName = null;
            if (_jsonAlbumImage.has("Name")) {
                strName = _jsonAlbumImage.getString("Name");
            }
            cv.put("name", strName);

            long lTimestamp = 0;
            if (_jsonAlbumImage.has("TimeStamp")) {
                lTimestamp = _jsonAlbumImage.getLong("TimeStamp");
            }
            cv.put("timestamp", lTimestamp);

            int iPosition = 0;
            if (_jsonAlbumImage.has("Position")) {
                iPosition = _jsonAlbumImage.getInt("Position");
            }
            cv.put("position", iPosition);

            String strSource = null;
            if (_jsonAlbumImage.has("Source")) {
                strSource = _jsonAlbumImage.getString("Source");
            }
            cv.put("source", strSource);

            int iWidth = 0;
            if (_jsonAlbumImage.has("Width")) {
                iWidth = _jsonAlbumImage.getInt("Width");
            }
            cv.put("width", iWidth);

            int iHeight = 0;
            if (_jsonAlbumImage.has("Height")) {
                iHeight = _jsonAlbumImage.getInt("Height");
            }
            cv.put("height", iHeight);

            String strThumbnail = null;
            if (_jsonAlbumImage.has("Thumbnail")) {
                strThumbnail = _jsonAlbumImage.getString("Thumbnail");
            }
            cv.put("thumbnail", strThumbnail);

            open();
            if (database != null
                    && database.isOpen()
                    && database.insertWithOnConflict(ALBUMIMAGE_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.e("Fehler beim Hinzufuegen des Album-Images!");
        return false;
    }

    public Album getAlbum(final long _lId) {
        Logger.enter();
        Album result = null;
        Cursor cursor = null;
        open();
        try {
            // LIMIT 1 without ordering; since _id is unique, at most one row can match anyway.
            cursor = getDataset(ALBUM_TABLE, "*", "WHERE _id=" + _lId, null, false, 1);
            if (cursor == null) {

                Logger.e("Fehler beim Abrufen des Albums!");
                return result;
            }
            // An unknown id is not an error: it returns null without logging.
            if (!cursor.moveToFirst()) {

                return result;
            }
            result = fillAlbumWithCursor(cursor);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Fehler beim Abrufen des Albums!");
        } finally {
            if (cursor != null && !cursor.isClosed()) {

                cursor.close();
            }
        }

        return result;
    }

    /**
     * Substring match, so "Summer" finds "Summer trip", and SQLite's LIKE also lets "summer" match
     * for ASCII letters. With several matches, LIMIT 1 and no ORDER BY return whichever row SQLite
     * yields first. A null name becomes the text "null" through String.valueOf.
     */
    public Album getAlbum(final String _strName) {
        Logger.enter();
        Album result = null;
        Cursor cursor = null;
        open();
        try {
            // Hochkommas im Namen maskieren, damit die LIKE-Bedingung gueltig bleibt
            cursor = getDataset(ALBUM_TABLE, "*", "WHERE name LIKE '%" + String.valueOf(_strName).replace("'", "''") + "%'", null, false, 1);
            if (cursor == null) {

                Logger.e("Fehler beim Abrufen des Albums!");
                return result;
            }
            if (!cursor.moveToFirst()) {

                return result;
            }
            result = fillAlbumWithCursor(cursor);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Fehler beim Abrufen des Albums!");
        } finally {
            if (cursor != null && !cursor.isClosed()) {

                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns albums newest-created first (createdtimestamp DESC, because _bAsc is false). The
     * LEFT JOIN keeps albums without images, giving them imagecount 0 and a null thumbnail.
     * MIN(i._id) is the only min or max aggregate, so SQLite takes the bare i.thumbnail from the
     * image row with the lowest id. On failure the list is empty or holds the albums read before
     * the error, never null.
     */
    public ArrayList<Album> getAlbums(int _offset, int _limit) {
        Logger.enter();
        Cursor cursor = null;
        ArrayList<Album> alAlbums = new ArrayList<Album>();
        open();
        try {
            // load the albums together with their image count and a thumbnail
            cursor = getDataset(ALBUM_TABLE + " a LEFT JOIN " + ALBUMIMAGE_TABLE + " i ON i.albumid = a._id",
                                "a.*, i.thumbnail, COUNT(i._id) AS imagecount, MIN(i._id)",
                                "GROUP BY a._id",
                                "createdtimestamp",
                                false,
                                _offset,
                                    _limit);
            if (cursor == null) {

                Logger.e("Fehler beim Abrufen der Albums!");
                return alAlbums;
            }
            if (!cursor.moveToFirst()) {

                return alAlbums;
            }

            do {
                Album album = fillAlbumWithCursor(cursor);

                alAlbums.add(album);

            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Fehler beim Abrufen der Albums!");
        } finally {
            if (cursor != null && !cursor.isClosed()) {

                cursor.close();
            }
        }

        return alAlbums;
    }

    /**
     * A limit of 0 makes getDataset leave out the LIMIT clause, so this returns every album.
     */
    public ArrayList<Album> getAlbums() {
        return getAlbums(0, 0);
    }

    /**
     * Runs the same query as getAlbums but keys the results by album id. GROUP BY a._id gives one
     * row per album, so no key is overwritten. A HashMap keeps no order, so the createdtimestamp
     * ordering is not kept.
     */
    public HashMap<Long, Album> getAlbumsAsHashMap(int _offset, int _iLimit) {
        Logger.enter();
        Cursor cursor = null;
        HashMap<Long, Album> alAlbums = new HashMap<Long, Album>();
        open();
        try {
            // load the albums together with their image count and a thumbnail
            cursor = getDataset(ALBUM_TABLE + " a LEFT JOIN " + ALBUMIMAGE_TABLE + " i ON i.albumid = a._id",
                                "a.*, i.thumbnail, COUNT(i._id) AS imagecount, MIN(i._id)",
                                "GROUP BY a._id",
                                "createdtimestamp",
                                false,
                                _offset,
                                    _iLimit);
            if (cursor == null) {

                Logger.e("Fehler beim Abrufen der Albums!");
                return alAlbums;
            }
            if (!cursor.moveToFirst()) {

                return alAlbums;
            }

            do {
                Album album = fillAlbumWithCursor(cursor);

                alAlbums.put(album.getId(), album);

            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Fehler beim Abrufen der Albums!");
        } finally {
            if (cursor != null && !cursor.isClosed()) {

                cursor.close();
            }
        }

        return alAlbums;

    }

    /**
     * An id of -1 leaves out the WHERE clause, so the first row of the image table is returned.
     * Returns null when nothing matches or on any error. Unlike the other reads, this method does
     * not call open() itself, and getDataset returns null while database has never been opened.
     */
    public AlbumImage getAlbumImage(final long _lId) {
        Logger.enter();
        Cursor cursor = null;
        String strWhere = null;
        if (_lId != -1) {

            strWhere = "WHERE _id=" + _lId;
        }
        try {
            cursor = getDataset(ALBUMIMAGE_TABLE, "*", strWhere, null, false, 1);
            if (cursor == null) {

                Logger.e("Fehler beim Abrufen des AlbumImages!");
                return null;
            }
            if (!cursor.moveToFirst()) {

                return null;
            }

            return new AlbumImage(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Fehler beim Abrufen des AlbumImages!");
        } finally {
            if (cursor != null && !cursor.isClosed()) {

                cursor.close();
            }
        }

        return null;
    }

    /**
     * Reads one album's images, sorted by position ascending and without a limit. Returns an empty
     * list when the album has no images, but null when the query could not run or a row failed to
     * map, so callers have to handle both.
     */
    public ArrayList<AlbumImage> getAlbumImages(final long _lAlbumId) {
        Logger.enter();
        Cursor cursor = null;
        open();
        try {
            cursor = getDataset(ALBUMIMAGE_TABLE, "*", "WHERE albumid=" + _lAlbumId, "position", true, 0);
            if (cursor == null) {

                Logger.e("Fehler beim Abrufen der AlbumImages!");
                return null;
            }
            ArrayList<AlbumImage> result = new ArrayList<AlbumImage>();
            if (!cursor.moveToFirst()) {

                return result;
            }

            do {
                AlbumImage image = new AlbumImage(cursor);

                result.add(image);

            } while (cursor.moveToNext());

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Fehler beim Abrufen der AlbumImages!");
        } finally {
            if (cursor != null && !cursor.isClosed()) {

                cursor.close();
            }
        }
        return null;
    }

    /**
     * Removes only the album row; its images stay until deleteImages is called with the same id.
     */
    public void deleteAlbum(final long _albumID) {
        Logger.enter();
        del(ALBUM_TABLE, "_id=" + _albumID);
    }

    /**
     * Deletes every image row of the album in one statement.
     */
    public void deleteImages(final long _albumID) {
        Logger.enter();
        del(ALBUMIMAGE_TABLE, "albumid=" + _albumID);
    }

    /**
     * Each column is read only if the cursor has it. This lets the same mapper serve SELECT *
     * rows, which lack imagecount and thumbnail, and the joined rows from getAlbums. For a missing
     * column the setter is simply skipped.
     */
    private Album fillAlbumWithCursor(final Cursor _cursor) {
        Logger.enter();
        Album data = new Album();
        int iCursorColumnIndex = _cursor.getColumnIndex("_id");
        if (iCursorColumnIndex != -1) {
            data.setId(_cursor.getLong(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("name");
        if (iCursorColumnIndex != -1) {
            data.setName(_cursor.getString(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("timestamp");
        if (iCursorColumnIndex != -1) {
            data.setTimestamp(_cursor.getLong(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("createdtimestamp");
        if (iCursorColumnIndex != -1) {
            data.setCreatedTimestamp(_cursor.getLong(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("coverphotoid");
        if (iCursorColumnIndex != -1) {
            data.setCoverPhotoId(_cursor.getString(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("imagecount");
        if (iCursorColumnIndex != -1) {
            data.setImagecount(_cursor.getInt(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("thumbnail");
        if (iCursorColumnIndex != -1) {
            data.setThumbnail(_cursor.getString(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("updatedtime");
        if (iCursorColumnIndex != -1) {
            data.setUpdatedTime(_cursor.getLong(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("description");
        if (iCursorColumnIndex != -1) {
            data.setDescription(_cursor.getString(iCursorColumnIndex));
        }

        return data;
    }
}
