/*
 * Stores the current beacon definitions received as JSON models and hands them back as BeaconModel
 * objects. Each definition holds a uuid, major and minor, a display name, an action, push text and
 * coordinates. addBeacons replaces the table contents wholesale, getBeacons reads every row, and
 * hasBeacons reports whether any row exists. prepareDBBeacon and fillBeaconCursor are the two
 * halves of the column mapping, so a new column has to be added to CREATE_TABLE and to both of
 * them. Every public method calls open() first and falls back to its default result when the
 * database is not open.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.Renrivo.android.slitte.json.beacon.JSONBeaconModel;

import java.util.ArrayList;

public class DBBeaconManager extends DBBaseManager {

    /**
     * Created lazily on the first getInstance call; clearInstance sets it back to null so the next
     * call builds a new manager.
     */
    private static DBBeaconManager INSTANCE;

    private static String TABLE = "beacons";

    private static String FIELD_ID = "_id";
    private static String FIELD_UUID = "uuid";
    private static String FIELD_MAJOR = "major";
    private static String FIELD_MINOR = "minor";
    private static String FIELD_SHOWNAME = "showname";
    private static String FIELD_ACTION = "action";
    private static String FIELD_ACTIONPARAMETER = "actionparameter";
    private static String FIELD_PUSHMESSAGE = "pushmessage";
    private static String FIELD_LATITUDE = "latitude";
    private static String FIELD_LONGITUDE = "longitude";

    /**
     * Built from the column names above; the table declares no key, so the _id column is just a
     * stored value.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " " +
            "(" + DBBeaconManager.FIELD_ID + " integer, " +
            DBBeaconManager.FIELD_UUID + " text, " +
            DBBeaconManager.FIELD_MAJOR + " integer, " +
            DBBeaconManager.FIELD_MINOR + " integer, " +
            DBBeaconManager.FIELD_SHOWNAME + " text, " +
            DBBeaconManager.FIELD_ACTION + " integer, " +
            DBBeaconManager.FIELD_ACTIONPARAMETER + " text, " +
            DBBeaconManager.FIELD_PUSHMESSAGE + " text, " +
            DBBeaconManager.FIELD_LATITUDE + " real, " +
            DBBeaconManager.FIELD_LONGITUDE + " real)";

    /*
     * Table Methods
     */

    @Override
    public void onCreateTable(SQLiteDatabase _database) {
        _database.execSQL(CREATE_TABLE);
    }

    /**
     * Empty, so a version change keeps this table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {

    }

    // ---------------------------------------------------------------------------------------------

    public static DBBeaconManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBBeaconManager();
        }
        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }

    /**
     * replaces all stored beacons with the given ones
     *
     * @param _beacons
     * @return true if the beacons were inserted
     */
    public boolean addBeacons(ArrayList<JSONBeaconModel> _beacons) {
        // The delete runs before the transaction and before the list is checked, so a null or
        // empty list still empties the table and returns false.
        Logger.enter();
        boolean retval = false;

        open();
        if ((database != null) && (database.isOpen())) {
            del(TABLE, null);
            if ((_beacons != null) && (_beacons.size() > 0)) {
                try {
                    // Grouping the inserts in one transaction makes them a single commit instead
                    // of one per row.
                    database.beginTransaction();

                    for (JSONBeaconModel beacon : _beacons) {
                        database.insertWithOnConflict(TABLE, null, prepareDBBeacon(beacon), SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    // Reached only when every insert call returned without throwing. Insert
                    // results below zero are not checked, so a failed row still counts as success.
                    retval = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Marked successful inside finally, so rows inserted before an exception are
                    // committed while the method returns false.
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
            }
        }

        return retval;
    }

    /**
     * get all beacons from db as array
     *
     * @return
     */
    public ArrayList<BeaconModel> getBeacons() {
        // Never returns null: an unopened database, a null cursor or an error all give an empty or
        // partly filled list. Rows come in the order the base query returns them, since no sort
        // column is given.
        Logger.enter();
        ArrayList<BeaconModel> retval = new ArrayList<BeaconModel>();

        open();
        if ((database != null) && (database.isOpen())) {
            Cursor cBeacons = null;

            try {
                cBeacons = getDataset(TABLE, "*", null, null, true, 0);

                if ((cBeacons != null) && (cBeacons.moveToFirst())) {
                    do {
                        BeaconModel beacon = fillBeaconCursor(cBeacons);

                        if (beacon != null) {
                            retval.add(beacon);
                        }
                    } while (cBeacons.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cBeacons != null) {
                    cBeacons.close();
                }
            }
        }

        return retval;
    }

    /**
     * returns if table has entries or not.
     *
     * @return boolean
     */
    public boolean hasBeacons() {
        // Also returns false when the database could not be opened.
        Logger.enter();
        boolean retval = false;
        open();

        if ((database != null) && (database.isOpen())) {

            if (getCount(TABLE, "*", null) > 0) {
                retval = true;
            } else {
                retval = false;
            }
        }

        return retval;
    }

    /**
     * Builds the ContentValues for the Beacon db table.
     *
     * @param _beacon
     * @return ContentValues
     */
    private ContentValues prepareDBBeacon(JSONBeaconModel _beacon) {
        // Keys follow the CREATE_TABLE columns one for one, and the JSON model's getters supply
        // the values as they are.
        ContentValues retval = new ContentValues();

        retval.put(FIELD_ID, _beacon.getID());
        retval.put(FIELD_UUID, _beacon.getUUID());
        retval.put(FIELD_MAJOR, _beacon.getMajor());
        retval.put(FIELD_MINOR, _beacon.getMinor());
        retval.put(FIELD_SHOWNAME, _beacon.getShowName());
        retval.put(FIELD_ACTION, _beacon.getAction());
        retval.put(FIELD_ACTIONPARAMETER, _beacon.getActionParameter());
        retval.put(FIELD_PUSHMESSAGE, _beacon.getPushMessage());
        retval.put(FIELD_LATITUDE, _beacon.getLatitude());
        retval.put(FIELD_LONGITUDE, _beacon.getLongitude());

        return retval;
    }

    /**
     * creates a BeaconModel from cursor and returns it.
     *
     * @param _cursor
     * @return BeaconModel
     */
    private BeaconModel fillBeaconCursor(Cursor _cursor) {
        // Each column is read by name, so column order in the table does not matter. Uuid, major
        // and minor go to the constructor and the rest go through setters.
        BeaconModel retval = null;

        if (_cursor != null) {
            retval = new BeaconModel(null, _cursor.getString(_cursor.getColumnIndex(FIELD_UUID)), _cursor.getInt(_cursor.getColumnIndex(FIELD_MAJOR)), _cursor.getInt(_cursor.getColumnIndex(FIELD_MINOR)));

            retval.setAction(_cursor.getInt(_cursor.getColumnIndex(FIELD_ACTION)));
            retval.setID(_cursor.getInt(_cursor.getColumnIndex(FIELD_ID)));
            retval.setActionParameter(_cursor.getString(_cursor.getColumnIndex(FIELD_ACTIONPARAMETER)));
            retval.setLatitude(_cursor.getDouble(_cursor.getColumnIndex(FIELD_LATITUDE)));
            retval.setLongitude(_cursor.getDouble(_cursor.getColumnIndex(FIELD_LONGITUDE)));
            retval.setPushMessage(_cursor.getString(_cursor.getColumnIndex(FIELD_PUSHMESSAGE)));
            retval.setShowName(_cursor.getString(_cursor.getColumnIndex(FIELD_SHOWNAME)));
        }

        return retval;
    }
}
