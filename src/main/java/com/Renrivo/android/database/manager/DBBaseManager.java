/*
 * Shared base for the table managers. It holds the helper from SQLDatabaseNew.getInstance() and a
 * database handle that open() fills. Subclasses open the handle and then use getDataset to build
 * raw SELECT text from pieces, getCount to count rows, del to delete and updateColumn to run an
 * UPDATE. onCreateTable and onUpgrade are the hooks through which SQLDatabaseNew has a manager
 * build or rebuild its tables.
 */
package com.Renrivo.android.database.manager;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.helpers.Logger;

public abstract class DBBaseManager {

    /**
     * Each manager keeps its own reference. It stays null until that manager's first successful
     * open().
     */
    protected SQLiteDatabase database;

    protected SQLDatabaseNew dbHelper;

    protected DBBaseManager() {

        dbHelper = SQLDatabaseNew.getInstance();
    }

    /**
     * getWritableDatabase may create or upgrade the file, which triggers the helper's onCreate or
     * onUpgrade. An exception is printed, and database keeps its previous value.
     */
    protected void open() {
        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the helper itself, which is shared by every manager built from the same getInstance
     * result.
     */
    protected void close() {

        dbHelper.close();
    }

    /**
     * Dataset-Helper
     */
    protected synchronized Cursor getDataset(final String _strTabelle, final String _strAuswahl, final String _strWhere, final String _strOrderBy, final boolean _bAsc,
                                             final int _offset, final int _iLimit) {
        // Builds "SELECT sel FROM table[ where][ ORDER BY col ASC|DESC][ LIMIT n offset m]". For
        // example, ("albums","*","WHERE _id=5",null,false,0,1) gives "SELECT * FROM albums WHERE
        // _id=5 LIMIT 1 offset 0". _strWhere must bring its own WHERE or GROUP BY keyword. Returns
        // null when database is null or cannot be reopened. The caller owns the returned cursor
        // and must close it.
        Cursor retval = null;

        String strWhere = "";
        String strOrderBy = "";
        String strLimit = "";
        if (database != null) {
            if (!database.isOpen()) {
                open();
            }

            if (database.isOpen()) {

                if (_strWhere != null) {
                    strWhere = " " + _strWhere;
                }

                if (_strOrderBy != null) {

                    strOrderBy = " ORDER BY " + _strOrderBy + (_bAsc ? " ASC" : " DESC");
                }

                // A limit of 0 or less leaves out both LIMIT and offset, so the offset is ignored
                // in that case.
                if (_iLimit > 0) {

                    strLimit = " LIMIT " + _iLimit + " offset " + _offset;
                }

                retval = database.rawQuery("SELECT " + _strAuswahl + " FROM " + _strTabelle + strWhere + strOrderBy + strLimit, null);
            } else {
                Logger.e("Die Datenbank konnte nicht geoeffnet werden!");
            }
        } else {
            Logger.e("Die Datenbank ist nicht initialisiert!");
        }

        return retval;
    }

    /**
     * Same query with offset 0.
     */
    protected synchronized Cursor getDataset(final String _strTabelle, final String _strAuswahl, final String _strWhere, final String _strOrderBy, final boolean _bAsc,
                                             final int _iLimit) {
        return getDataset(_strTabelle, _strAuswahl, _strWhere, _strOrderBy, _bAsc, 0, _iLimit);
    }

    protected synchronized int getCount(final String _strTable, final String _strSelect, final String _strWhereString) {
        // Counts by loading every matching row into a cursor. A result of -1 means no cursor could
        // be made, not zero rows.
        int iNrOfDatasets = -1;
        Cursor cursor = getDataset(_strTable, _strSelect, _strWhereString, null, false, 0);

        if (cursor != null) {
            iNrOfDatasets = cursor.getCount();
            cursor.close();
        }

        return iNrOfDatasets;
    }

    protected synchronized int getCount(final String _strTable, final String _strSelect, final String _strWhereString, final int _limit) {
        // With _limit above 0, the count is capped at _limit, because the query itself is limited.
        int iNrOfDatasets = -1;
        Cursor cursor = getDataset(_strTable, _strSelect, _strWhereString, null, false, _limit);

        if (cursor != null) {
            iNrOfDatasets = cursor.getCount();
            cursor.close();
        }

        return iNrOfDatasets;
    }

    protected synchronized boolean del(final String _strTabelle, final String _whereString) {

        Logger.enter("del from " + _strTabelle + " where " + _whereString);
        try {
            if (database != null && database.isOpen()) {

                // delete returns the number of rows removed, so deleting 0 rows still returns
                // true. false comes only from a database that is null or closed, or from an
                // exception. Nothing is opened here.
                if (database.delete(_strTabelle, _whereString, null) != -1) {

                    return true;
                }
            }
        } catch (Exception e) {
            Logger.e("Fehler beim Loeschen eines Datensatzes! " + e);
        }

        return false;
    }

    /**
     * strColumnsAndValues is appended after SET exactly as given, so it may carry a WHERE clause;
     * without one, every row of the table changes. Returns true unless the database is unavailable
     * or a SQLException occurs.
     */
    protected boolean updateColumn(final String _strTabelle, final String strColumnsAndValues) {
        Logger.enter();
        open();

        if (database != null && database.isOpen()) {

            try {
                database.execSQL("UPDATE " + _strTabelle + " SET " + strColumnsAndValues);

                return true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public abstract void onCreateTable(final SQLiteDatabase _database);

    public abstract void onUpgrade(final SQLiteDatabase _database, final int _oldVersion);
}
