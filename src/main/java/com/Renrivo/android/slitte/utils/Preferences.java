/*
 * Wraps the app's default SharedPreferences with typed getters and setters and keeps a capped list
 * of favorite orders. Each getter returns the caller's default when reading throws, for example
 * when the key holds a different type. Each setter skips an empty key and commits synchronously.
 * Each favorite sits in a numbered slot, the favourites prefix followed by an index from 0, as
 * JSON with "order" and "timestamp". The count key tracks how many slots are in use.
 * getFavoriteOrders loads the slots into a map sorted newest first, and the delete and set methods
 * edit that map and write it back.
 */
package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class Preferences {

    public static boolean exists(Context _context, String _strPreferenceName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        return preferences.contains(_strPreferenceName);
    }

    public static String getPreference(Context _context, String _strPreferenceName, String _strDefault) {
        String strPreferenceValue = _strDefault;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        try {
            strPreferenceValue = preferences.getString(_strPreferenceName, _strDefault);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strPreferenceValue;
    }

    public static void removePreference(Context _context, String _strPreferenceName) {
        // Writes nothing when the name is empty. commit writes synchronously, so the removal is
        // stored before the method returns.
        if (_strPreferenceName.compareTo("") != 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            SharedPreferences.Editor editor = preferences.edit();

            editor.remove(_strPreferenceName);

            editor.commit();
        }
    }

    /**
     * Clears every key in the default preferences, including the favorite slots and counts.
     */
    public static void removeAllPreferences(Context _context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.clear();

        editor.commit();
    }


    public static void setPreference(Context _context, String _strPreferenceName, String _strPreferenceValue) {
        if (_strPreferenceName.compareTo("") != 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(_strPreferenceName, _strPreferenceValue);

            editor.commit();
        }
    }

    public static int getPreference(Context _context, String _strPreferenceName, int _nDefault) {
        int nPref = _nDefault;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        try {
            nPref = preferences.getInt(_strPreferenceName, _nDefault);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nPref;
    }

    public static long getPreference(Context _context, String _strPreferenceName, long _lDefault) {
        long lPref = _lDefault;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        try {
            lPref = preferences.getLong(_strPreferenceName, _lDefault);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lPref;
    }

    public static void setPreference(Context _context, String _strPreferenceName, int _nPreferenceValue) {
        if (_strPreferenceName.compareTo("") != 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt(_strPreferenceName, _nPreferenceValue);

            editor.commit();
        }
    }

    public static void setPreference(Context _context, String _strPreferenceName, long _lPreferenceValue) {
        if (_strPreferenceName.compareTo("") != 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putLong(_strPreferenceName, _lPreferenceValue);

            editor.commit();
        }
    }

    public static boolean getPreference(Context _context, String _strPreferenceName, boolean _fDefault) {
        boolean fPref = _fDefault;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        try {
            fPref = preferences.getBoolean(_strPreferenceName, _fDefault);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fPref;
    }

    public static void setPreference(Context _context, String _strPreferenceName, boolean _fPreferenceValue) {
        if (_strPreferenceName.compareTo("") != 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(_strPreferenceName, _fPreferenceValue);

            editor.commit();
        }
    }

    /**
     * Returns null when the count is 0 or when any slot fails to parse, for example a missing
     * slot, because new JSONObject(null) throws. The map sorts by timestamp in reverse, so
     * timestamps 100, 300 and 200 iterate as 300, 200, 100. Two slots with the same timestamp
     * collapse into one entry.
     */
    public static SortedMap<Long, JSONArray> getFavoriteOrders(Context _context, String _favourites, String _favouritesCount) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);

        SortedMap smOrders = null;
        try {
            int iCount = preferences.getInt(_favouritesCount, 0);

            if (iCount == 0) {
                return null;
            }

            smOrders = new TreeMap<Long, JSONArray>(Collections.reverseOrder());

            for (int i = 0; i < iCount; i++) {
                String strValue = preferences.getString(_favourites + i, null);
                JSONObject jsonFavorite = new JSONObject(strValue);

                long lTimestamp = jsonFavorite.getLong("timestamp");
                JSONArray jsonArrayOrder = jsonFavorite.getJSONArray("order");

                smOrders.put(lTimestamp, jsonArrayOrder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return smOrders;
    }

    /**
     * Finds the order whose JSON mentions the article id, removes it and packs the remaining
     * orders into slots 0 upward. Nothing is written when no order matches.
     */
    public static void deleteArticleFromFavoriteOrder(Context _context, long _lKey, String _favourites, String _favouritesCount) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = preferences.edit();

        SortedMap<Long, JSONArray> smOrders = getFavoriteOrders(_context, _favourites, _favouritesCount);

        if (smOrders != null) {
            Set<Long> lKeySet = smOrders.keySet();
            Long lDeleteKey = (long) -1;
            int i = 0;

            for (JSONArray entry : smOrders.values()) {
                JSONObject jasonArticle;
                try {
                    // Builds an object from the array, using its elements both as keys and as
                    // values. Its text therefore contains each element's JSON, which the substring
                    // test on the next lines searches. An empty array yields null and is skipped.
                    jasonArticle = entry.toJSONObject(entry);

                    if (jasonArticle != null) {

                        // The match is plain text against the "ArticleID": key. If several orders
                        // match, the last one in iteration wins, which is the oldest, since
                        // lDeleteKey is overwritten.
                        if (jasonArticle.toString().contains("\"ArticleID\":" + _lKey)) {
                            // The key array and values() iterate in the same sorted order, so
                            // index i gives the key of the current entry.
                            lDeleteKey = (Long) lKeySet.toArray()[i];
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i++;
            }

            // The remaining entries are rewritten from slot 0, the count key is lowered and the
            // slots past the new count are removed.
            if (lDeleteKey != -1) {
                smOrders.remove(lDeleteKey);

                i = 0;

                for (JSONArray entry : smOrders.values()) {
                    long lKey = (Long) smOrders.keySet().toArray()[i];

                    JSONObject jsonOrder = new JSONObject();
                    try {
                        jsonOrder.put("order", smOrders.get(lKey));
                        jsonOrder.put("timestamp", lKey);

                        editor.putString(_favourites + i, jsonOrder.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    i++;
                }

                // Removes the slots past the new count. For example, with 5 old slots and 4
                // rewritten, slot 4 is deleted and the count becomes 4.
                int iOldCount = preferences.getInt(_favouritesCount, 0);
                for (int j = i; j < iOldCount; j++) {
                    editor.remove(_favourites + j);
                }
                editor.putInt(_favouritesCount, i);
            }

            editor.commit();
        }
    }

    /**
     * A positive _lTimestamp moves the existing order with that timestamp to the current time and
     * rewrites the slots newest first. Otherwise _jsonArrayOrder is added as a new order. When the
     * list already holds _favouritesmaxCount orders, the oldest one is dropped first.
     */
    public static void setFavoriteOrder(Context _context, JSONArray _jsonArrayOrder, long _lTimestamp, String _favourites, String _favouritesCount, int _favouritesmaxCount) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);

        int iCount = preferences.getInt(_favouritesCount, 0);
        // The current time becomes the key of the added or moved order, so that order sorts first
        // on the next read.
        long lTimestamp = System.currentTimeMillis();

        SharedPreferences.Editor editor = preferences.edit();

        try {
            if (_lTimestamp > 0) {

                SortedMap<Long, JSONArray> smOrders = getFavoriteOrders(_context, _favourites, _favouritesCount);
                JSONArray jsonArrayOrder = smOrders.get(_lTimestamp);

                // Re-keying the entry keeps the map size the same, so the rewrite covers exactly
                // the slots already in use and the count does not change.
                smOrders.remove(_lTimestamp);
                smOrders.put(lTimestamp, jsonArrayOrder);

                // Indexes up to the stored count, but never past the number of entries in the map.
                for (int i = 0; i < iCount && i < smOrders.size(); i++) {
                    long lKey = (Long) smOrders.keySet().toArray()[i];

                    JSONObject jsonOrder = new JSONObject();
                    jsonOrder.put("order", smOrders.get(lKey));
                    jsonOrder.put("timestamp", lKey);

                    editor.putString(_favourites + i, jsonOrder.toString());
                }
            } else {

                // There is room, so the order is written to the next free slot and the count
                // rises. For example, a count of 2 with a maximum of 5 writes slot 2 and stores a
                // count of 3. Slot order then no longer follows time, but getFavoriteOrders sorts
                // on read.
                if (iCount < _favouritesmaxCount) {
                    JSONObject jsonOrder = new JSONObject();
                    jsonOrder.put("order", _jsonArrayOrder);
                    jsonOrder.put("timestamp", lTimestamp);
                    iCount++;

                    editor.putInt(_favouritesCount, iCount);

                    editor.putString(_favourites + (iCount - 1), jsonOrder.toString());
                } else {
                    // list is full: drop the oldest entry and rewrite all slots
                    SortedMap<Long, JSONArray> smOrders = getFavoriteOrders(_context, _favourites, _favouritesCount);

                    // In the reversed map lastKey is the oldest timestamp. Removing it before
                    // adding the new entry keeps the size at the maximum.
                    smOrders.remove(smOrders.lastKey());
                    smOrders.put(lTimestamp, _jsonArrayOrder);

                    for (int i = 0; i < _favouritesmaxCount && i < smOrders.keySet().toArray().length; i++) {
                        long lKey = (Long) smOrders.keySet().toArray()[i];

                        JSONObject jsonOrder = new JSONObject();
                        jsonOrder.put("order", smOrders.get(lKey));
                        jsonOrder.put("timestamp", lKey);

                        editor.putString(_favourites + i, jsonOrder.toString());
                    }
                }
            }

            // All edits from the chosen branch are stored together. A JSONException skips this
            // commit, so none of them are written.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
