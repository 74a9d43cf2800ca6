/*
 * Keeps a link table that pairs tapp ids with uac group ids and looks up the pairs in either
 * direction. A single shared instance comes from getInstance. insert adds a pair or replaces an
 * identical one, getUACIDs returns the groups for one tapp, getTappIDs returns the tapps for a set
 * of groups, and deleteAll calls del on the table without a where clause.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

import java.util.ArrayList;

public class DBTapp2UacGroupsManager extends DBBaseManager {
    public static final String TAB2UAC_TABLE = "tapp2uacgroups";
    private static final String FIELD_TAPP_ID = "tappid";
    private static final String FIELD_UAC_GROUP_ID = "uacgroupid";
    /**
     * The table has no primary key; the unique index on the (tappid, uacgroupid) pair in
     * onCreateTable is what makes repeated inserts of the same pair replace instead of duplicate.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TAB2UAC_TABLE + " (" + FIELD_TAPP_ID + " integer, " + FIELD_UAC_GROUP_ID + " integer)";

    private static DBTapp2UacGroupsManager INSTANCE = null;

    public static DBTapp2UacGroupsManager getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new DBTapp2UacGroupsManager();
        }

        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }

    @Override
    public void onCreateTable(SQLiteDatabase _database) {
        Logger.enter();
        _database.execSQL(CREATE_TABLE);
        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + TAB2UAC_TABLE + "_INDEX ON " + TAB2UAC_TABLE + "(" + FIELD_TAPP_ID + "," + FIELD_UAC_GROUP_ID + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
        // Upgrading only makes sure the table and its index exist, since CREATE ... IF NOT EXISTS
        // leaves existing ones untouched.
        onCreateTable(_database);
    }

    /**
     * Does nothing when the database is null or closed. Insert errors are printed but not reported
     * to the caller.
     */
    public void insert(int _tappID, int _uacgroupid) {
        Logger.enter();
        open();
        if ((null != database && database.isOpen())) {
            try {
                ContentValues cvRow = new ContentValues();
                cvRow.put(FIELD_TAPP_ID, _tappID);
                cvRow.put(FIELD_UAC_GROUP_ID, _uacgroupid);
                database.insertWithOnConflict(TAB2UAC_TABLE, null, cvRow, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty list when the tapp has no groups or the query fails.
     */
    public ArrayList<Integer> getUACIDs(int _tappId) {
        Logger.enter();

        ArrayList<Integer> retval = new ArrayList<Integer>();
        Cursor cursor = null;
        open();
        try {
            cursor = getDataset(TAB2UAC_TABLE, "*", "WHERE tappid=" + _tappId, null, true, 0);
            if(null != cursor && cursor.moveToFirst()) {
                do {
                    int iCursorColumnIndex = cursor.getColumnIndex(FIELD_UAC_GROUP_ID);
                    if (-1 != iCursorColumnIndex) {
                        retval.add(cursor.getInt(iCursorColumnIndex));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return retval;
    }

    /**
     * Builds an OR chain of group ids. For example, [4, 7] gives "uacgroupid==4 OR uacgroupid==7".
     * A null or empty list runs no query and returns an empty list. The result is not deduplicated
     * here, so a tapp linked to several of the given groups can appear more than once.
     */
    public ArrayList<Integer> getTappIDs(ArrayList<Integer> _uacIDs) {
        Logger.enter();

        ArrayList<Integer> retval = new ArrayList<Integer>();
        Cursor cursor = null;
        open();
        try {
            String uacSelection = "";
            if (null != _uacIDs && _uacIDs.size() > 0) {
                for (int i = 0; i < _uacIDs.size(); i++) {
                    String andOr = "";
                    if (i > 0) {
                        andOr = " OR ";
                    }

                    uacSelection += andOr + FIELD_UAC_GROUP_ID + "==" + String.valueOf(_uacIDs.get(i));
                }
                cursor = getDataset(TAB2UAC_TABLE, "*", "WHERE " + uacSelection, null, true, 0);
            }
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    int iCursorColumnIndex = cursor.getColumnIndex(FIELD_TAPP_ID);
                    if (-1 != iCursorColumnIndex) {
                        retval.add(cursor.getInt(iCursorColumnIndex));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return retval;
    }

    public void deleteAll() {
        del(TAB2UAC_TABLE, null);
    }
}
