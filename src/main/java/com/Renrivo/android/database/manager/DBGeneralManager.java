/*
 * Groups maintenance actions that act on the whole database rather than on one table: dropping a
 * named table and deleting the database file. Each action also adjusts the first-ticker-load
 * preference. It owns no table, so its create and upgrade hooks do nothing.
 */
package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

public class DBGeneralManager extends DBBaseManager {

    private static DBGeneralManager INSTANCE;
    /*
     * Singleton implementation
     */
    public static DBGeneralManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBGeneralManager();
        }
        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }

    @Override
    public void onCreateTable(SQLiteDatabase _database) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {

    }

    /**
     * A null name throws at the equals call, lands in the catch and is logged like any drop
     * failure. After any drop, the news and albums tables are set up again through their managers
     * whichever table was named, so other dropped tables are not recreated here.
     */
    public void deleteTable(String _strName) {
        try {

            // Sets the first-ticker-load flag to true whenever the table being dropped is the news
            // table.
            if (_strName.equals("news")) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_TICKER_LOAD", true);
            }

            super.open();
            database.execSQL("DROP TABLE IF EXISTS " + _strName);
            DBNewsManager.getInstance().onCreateTable(database);
            DBAlbumsManager.getInstance().onCreateTable(database);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Cannot drop Table");
        }
    }

    public void deleteDatabase() {
        Logger.enter();
        try {
            // Closes the connection before the file is deleted. The deleteDatabase result is only
            // logged and any exception is printed, so callers get no outcome.
            close();
            Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_TICKER_LOAD");
            boolean result = SlitteApp.getAppContext().deleteDatabase("Slitte.db");
            Logger.e("Database deleted Result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
