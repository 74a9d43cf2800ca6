/*
 * Keeps a per-day history of sightings for each beacon id in its own SQLite table, reached through
 * a lazily created shared instance. addBeacon reads the stored row for the id and then takes one
 * of two paths: it rewrites that row when it falls on the current calendar day after a six-hour
 * shift, or it inserts a fresh row and trims one row once the table has grown past 365 rows.
 * getBeacons reads rows back for one id or for all ids. Both read paths turn rows into BeaconModel
 * objects through fillBeaconCursor, and each public method calls open() first and does nothing
 * when the database is not open.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.Renrivo.android.slitte.manager.TimeManager;

import java.util.ArrayList;
import java.util.Calendar;

public class DBBeaconHistoryManager extends DBBaseManager {

    /**
     * Shared instance created on the first getInstance call; clearInstance drops it, and the next
     * getInstance call builds a new manager.
     */
    private static DBBeaconHistoryManager INSTANCE;

    public static DBBeaconHistoryManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBBeaconHistoryManager();
        }
        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }

    private static final String TABLE = "beaconhistory2";

    private static final String FIELD_ID = "dbid";
    private static final String FIELD_UUID = "uuid";
    private static final String FIELD_MAJOR = "major";
    private static final String FIELD_MINOR = "minor";
    private static final String FIELD_MAJORV2 = "majorv2";
    private static final String FIELD_MINORV2 = "minorv2";
    private static final String FIELD_SUBNUMBER = "subnumber";
    private static final String FIELD_TIMESTAMP = "timestamp";

    /**
     * Rows have no key or unique constraint, so a day's entry is identified by the pair of dbid
     * and timestamp. That pair is how the update in addBeacon and the delete in deleteOldBeacon
     * pick their row.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE
            + " ("
            + FIELD_ID + " integer, "
            + FIELD_UUID + " text, "
            + FIELD_MAJOR + " integer, "
            + FIELD_MINOR + " integer, "
            + FIELD_MAJORV2 + " integer, "
            + FIELD_MINORV2 + " integer, "
            + FIELD_SUBNUMBER + " integer, "
            + FIELD_TIMESTAMP + " long"
            + ")";

    /*
     * Table Methods
     */

    @Override
    public void onCreateTable(SQLiteDatabase _database) {
        Logger.enter();
        _database.execSQL(CREATE_TABLE);
    }

    /**
     * Empty, so a schema version change leaves this table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {

    }

    /*
     * Beacon History Methods
     */

    public synchronized BeaconModel addBeacon(BeaconModel _beacon) {
        // Returns the row stored for this id before the call, not the values just written. The
        // result is null when there was no row, when the argument is null or when the database is
        // not open.
        Logger.enter();
        BeaconModel retval = null;

        open();
        if ((database != null) && (database.isOpen()) && (_beacon != null)) {
            // Count is taken before the insert, so trimming starts on the insert that takes the
            // table from 366 to 367 rows and brings it back to 366.
            int count = getCount();

            // Only one row is read, chosen by the ordering in getBeacon, and its timestamp is the
            // one compared with today below.
            BeaconModel beacon = getBeacon(_beacon.getID());
            retval = beacon;

            // Written as the timestamp of both the updated and the inserted row; the stored value
            // is multiplied by 1000 below, so it is handled as seconds.
            long currentTimeStamp = TimeManager.getInstance().getUTCTime();

            ContentValues cvBeacon = new ContentValues();
            cvBeacon.put(FIELD_ID, _beacon.getID());
            cvBeacon.put(FIELD_TIMESTAMP, currentTimeStamp);
            cvBeacon.put(FIELD_MAJOR, _beacon.getTobitMajor());
            cvBeacon.put(FIELD_MINOR, _beacon.getTobitMinor());
            cvBeacon.put(FIELD_MAJORV2, _beacon.getMajor());
            cvBeacon.put(FIELD_MINORV2, _beacon.getMinor());
            cvBeacon.put(FIELD_UUID, _beacon.getUUID());
            cvBeacon.put(FIELD_SUBNUMBER, _beacon.getSubNumber());

            if (beacon != null) {

                Calendar calCurrent = Calendar.getInstance();

                Calendar calBeacon = Calendar.getInstance();
                calBeacon.clear();
                calBeacon.setTimeInMillis(beacon.getLastFound()*1000L);

                // Shifting the stored time back six hours moves early-morning sightings to the
                // previous day. A row stored at 03:00 on the 5th becomes 21:00 on the 4th, so a
                // sighting later on the 5th inserts a new row rather than updating it. The current
                // time is not shifted.
                calBeacon.add(Calendar.HOUR_OF_DAY, -6);

                // same day: update the existing entry instead of adding a new one
                if (calCurrent.get(Calendar.YEAR) == calBeacon.get(Calendar.YEAR) && calCurrent.get(Calendar.DAY_OF_YEAR) == calBeacon.get(Calendar.DAY_OF_YEAR)) {
                    // Matches the old row by id and its previous timestamp and overwrites every
                    // column. The row's timestamp moves to the current time, and the next sighting
                    // compares against that.
                    if (database.updateWithOnConflict(TABLE, cvBeacon, FIELD_ID + "=" + _beacon.getID() + " and " + FIELD_TIMESTAMP + "=" +  beacon.getLastFound(), null, SQLiteDatabase.CONFLICT_REPLACE) < 0) {
                        Logger.e("BEACON " + _beacon.getShowName() + " not updated");
                    } else {
                        Logger.e("BEACON " + _beacon.getShowName() + " updated");
                    }
                    // Returns early so a same-day sighting never adds a row or triggers trimming.
                    return retval;
                }
            }

            if (database.insertWithOnConflict(TABLE, null, cvBeacon, SQLiteDatabase.CONFLICT_REPLACE) < 0) {
                Logger.e("BEACON " + _beacon.getShowName() + " not inserted");
            } else {
                Logger.e("BEACON " + _beacon.getShowName() + " inserted");

                // Trimming runs only after a successful insert, never after an update.
                if (count > 365) {
                    deleteOldBeacon();
                }
            }
        }

        return retval;
    }

    /**
     * Reads at most one row for the id, sorted by id and then timestamp; any failure is printed
     * and yields null.
     */
    private BeaconModel getBeacon(int _dbid) {
        BeaconModel retval = null;

        Cursor cBeacon = null;

        try {
            cBeacon = getDataset(TABLE, "*", "WHERE " + FIELD_ID + "=" + _dbid, FIELD_ID + "," + FIELD_TIMESTAMP, false, 1);

            if ((cBeacon != null) && (cBeacon.moveToFirst())) {
                retval = fillBeaconCursor(cBeacon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cBeacon != null) {
                cBeacon.close();
            }
        }


        return retval;
    }

    private int getCount() {
        return getCount(TABLE, "*", null);
    }

    /**
     * Deletes a single row: the first one returned when the whole table is sorted by timestamp,
     * matched again by its id and timestamp. Errors are printed and swallowed.
     */
    private void deleteOldBeacon() {

        Cursor cBeacon = null;

        try {
            cBeacon = getDataset(TABLE, "*", null, FIELD_TIMESTAMP, true, 1);

            if ((cBeacon != null) && (cBeacon.moveToFirst())) {
                del(TABLE, FIELD_ID + "=" + cBeacon.getInt(cBeacon.getColumnIndex(FIELD_ID)) + " and " + FIELD_TIMESTAMP + "=" +  cBeacon.getLong(cBeacon.getColumnIndex(FIELD_TIMESTAMP)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cBeacon != null) {
                cBeacon.close();
            }
        }

    }

    /**
     * A negative id returns rows for every beacon, otherwise only that id's rows, both sorted by
     * id then timestamp. The result is null when the database is not open or no cursor comes back,
     * and an empty list when there are no rows. On an exception it holds whatever rows were
     * collected before it.
     */
    public ArrayList<BeaconModel> getBeacons(int _dbid) {
        ArrayList<BeaconModel> retval = null;

        open();
        if ((database != null) && (database.isOpen())) {
            Cursor cBeacons = null;

            try {
                if (_dbid > -1) {
                    cBeacons = getDataset(TABLE, "*", "WHERE " + FIELD_ID + "=" + _dbid, FIELD_ID + "," + FIELD_TIMESTAMP, true, 0);
                } else {
                    cBeacons = getDataset(TABLE, "*", null, FIELD_ID + "," + FIELD_TIMESTAMP, true, 0);
                }

                if (cBeacons == null) {
                    return retval;
                }

                retval = new ArrayList<BeaconModel>();

                if (cBeacons.moveToFirst()) {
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
     * The v2 major and minor columns feed the constructor. The plain major and minor columns go
     * back through the setters matching the getters addBeacon read them from.
     */
    private BeaconModel fillBeaconCursor(Cursor _cBeacon) {
        BeaconModel retval = null;

        if (_cBeacon != null) {
            retval = new BeaconModel(null,
                    _cBeacon.getString(_cBeacon.getColumnIndex(FIELD_UUID)),
                    _cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_MAJORV2)),
                    _cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_MINORV2)));

            retval.setID(_cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_ID)));
            retval.setLastFound(_cBeacon.getLong(_cBeacon.getColumnIndex(FIELD_TIMESTAMP)));
            retval.setTobitMajor(_cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_MAJOR)));
            retval.setTobitMinor(_cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_MINOR)));
        }

        return retval;
    }
}
