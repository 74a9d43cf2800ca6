/*
 * Opens the app's SQLite file through one shared helper and has each table manager create its own
 * tables and indexes when the file is new. On a version change, it runs only the steps that the
 * old version needs, then clears one saved preference.
 */
package com.Renrivo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTapp2UacGroupsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

public class SQLDatabaseNew extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Slitte.db";

    public static final int DATABASE_VERSION = 51;

    private static SQLDatabaseNew INSTANCE = null;

    private SQLDatabaseNew(Context _context) {

        super(_context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Builds the helper from the application context on first use. The method is synchronized, so
     * two threads calling it for the first time cannot each build a helper.
     */
    public synchronized static SQLDatabaseNew getInstance() {

        if (INSTANCE == null) {

            INSTANCE = new SQLDatabaseNew(SlitteApp.getAppContext());
        }

        return INSTANCE;
    }

    /**
     * Only drops the static reference. The next getInstance call builds a new helper, but managers
     * built earlier keep the helper they already hold.
     */
    public synchronized void clearInstance() {

        INSTANCE = null;
    }

    @Override
    public void onCreate(final SQLiteDatabase _database) {

        // Runs only when the database file does not exist yet. The five managers then each create
        // their tables in the same fresh database.
        Logger.enter();
        DBAlbumsManager.getInstance().onCreateTable(_database);
        DBNewsManager.getInstance().onCreateTable(_database);
        DBBeaconHistoryManager.getInstance().onCreateTable(_database);
        DBBeaconManager.getInstance().onCreateTable(_database);
        DBTapp2UacGroupsManager.getInstance().onCreateTable(_database);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase _database, final int _iOldVersion, final int _iNewVersion) {

        Logger.enter();

        // Each step depends on the old version. Upgrading from 40 runs both blocks, from 41 only
        // the first, and from 42 or later neither. The preference below is cleared on every
        // upgrade.
        if(_iOldVersion < 42) {
            DBTapp2UacGroupsManager.getInstance().onUpgrade(_database, _iOldVersion);
        }

        if(_iOldVersion < 41) {
            DBBeaconHistoryManager.getInstance().onCreateTable(_database);
            DBBeaconManager.getInstance().onCreateTable(_database);
        }

        // gespeicherte Tapps nach jedem Upgrade zuruecksetzen
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS", null);
    }

}
