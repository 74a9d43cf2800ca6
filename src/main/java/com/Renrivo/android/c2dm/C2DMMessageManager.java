/*
 * Keeps received push messages as one Gson-serialized JSON list in a single preference.
 * getAllNotifications reads and parses the whole list, and addPushMessages reads it, appends one
 * message and writes the whole list back. The list is shared through the preference key, so any
 * code that removes that key empties it for both methods.
 */
package com.Renrivo.android.c2dm;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.json.push.JsonPushBaseModel;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class C2DMMessageManager {

    private Gson gson = new Gson();
    private static C2DMMessageManager m_c2dmMessageManager = null;

    private C2DMMessageManager() {
        // Nothing todo
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards; the
     * private constructor leaves no other way to build one.
     */
    public static C2DMMessageManager getInstance() {
        Logger.enter();

        if (m_c2dmMessageManager == null)
            m_c2dmMessageManager = new C2DMMessageManager();

        return m_c2dmMessageManager;
    }

    /**
     * returns all notifications stored via Shared Preferences
     * 
     * @return
     */
    public ArrayList<JsonPushBaseModel> getAllNotifications() {
        Logger.enter();
        ArrayList<JsonPushBaseModel> alDataModelReturnArray = null;
        try {
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds JsonPushBaseModel items instead of generic maps.
            Type listType = new TypeToken<ArrayList<JsonPushBaseModel>>() {
            }.getType();

            // A missing key parses the default "[]" into an empty list. A parse failure is printed
            // and leaves the result null, which is replaced below, so callers never get null.
            alDataModelReturnArray = gson.fromJson(
                    Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES", "[]"), listType);

        } catch (Exception _e) {
            _e.printStackTrace();
        }

        if (alDataModelReturnArray == null) {
            alDataModelReturnArray = new ArrayList<JsonPushBaseModel>();
        }

        return alDataModelReturnArray;
    }

    /**
     * saves a new notification in shared preferences
     * 
     * @param _message
     */
    public void addPushMessages(JsonPushBaseModel _message) {
        ArrayList<JsonPushBaseModel> pushBaseModels = getAllNotifications();

        if (pushBaseModels == null) {
            pushBaseModels = new ArrayList<JsonPushBaseModel>();
        }

        pushBaseModels.add(_message);

        // The whole list is serialized again, so each added message rewrites every stored one. The
        // stored list keeps growing until the preference key is removed.
        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES", gson.toJson(pushBaseModels));
    }

}
