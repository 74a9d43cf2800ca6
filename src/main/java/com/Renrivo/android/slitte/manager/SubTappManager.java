package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The SubTapp Manager handles the SubTapps in Slitte
 */
public class SubTappManager {
    /** The member _static instance. */
    private static SubTappManager INSTANCE;

    /** The preference key used to save the subtapps. */
    public static String PREF_SUB_TAPPS = "PREF_SUB_TAPPS";

    /** The _gson instance. */
    private Gson m_gson;

    /**
     * Instantiates a new SubTappManager
     */
    private SubTappManager() {
        // One Gson instance is reused for every read and write of the stored list.
        m_gson = new Gson();
    }

    /**
     * Gets the _instance.
     *
     * @return the _instance
     */
    public static SubTappManager getINSTANCE() {
        // Lazy creation with no locking, so two threads calling this at the same time could each
        // build an instance.
        if (INSTANCE == null) {
            INSTANCE = new SubTappManager();
        }
        return INSTANCE;
    }

    /**
     * Creates / updates a new SubTapp
     *
     * @param _tapp the tapp
     */
    public void addSubTapp(SubTapp _tapp) {
        // A null tapp is ignored: nothing is stored and no event is posted.
        if (_tapp != null) {
            // Matching is by tapp ID only. The first stored entry with the same ID is replaced in
            // place, so its position in the list is kept. Otherwise the tapp is appended at the
            // end.
            ArrayList<SubTapp> tapps = getSubTapps();
            boolean found = false;
            for (int i = 0; i < tapps.size(); i++) {
                if (tapps.get(i).getTappID() == _tapp.getTappID()) {
                    tapps.set(i, _tapp);
                    found = true;
                    break;
                }
            }
            if (!found) {
                tapps.add(_tapp);
            }
            // The whole list is written back and then broadcast, so listeners always receive the
            // list that was just saved.
            saveSubTapps(tapps);
            EventBus.getInstance().post(new OnSubTappChanged(tapps));
        }
    }

    /**
     * Returns the specified tapp
     *
     * @param _tappID the tapp id
     * @return the subTapp object
     */
    public SubTapp getSubTapp(int _tappID) {
        // Returns null when no stored subtapp has this ID.
        SubTapp retval = null;
        ArrayList<SubTapp> tapps = getSubTapps();
        for (int i = 0; i < tapps.size(); i++) {
            if (tapps.get(i).getTappID() == _tappID) {
                retval = tapps.get(i);
                break;
            }
        }

        return retval;
    }

    /**
     * Removes the specified subTapp
     *
     * @param _tappID the _tapp id
     */
    public void removeSubTapp(int _tappID) {
        // Only the first entry with this ID is removed. Nothing is saved or posted when no entry
        // matches.
        boolean found = false;
        ArrayList<SubTapp> tapps = getSubTapps();
        for (int i = 0; i < tapps.size(); i++) {
            if (tapps.get(i).getTappID() == _tappID) {
                tapps.remove(i);
                found = true;
                break;
            }
        }
        if (found) {
            saveSubTapps(tapps);
            EventBus.getInstance().post(new OnSubTappChanged(tapps));
        }
    }

    /**
     * Checks if the subtapp have required informations
     */
    public void checkSubTapps() {
        checkSubTapps(false);
    }

    /**
     * Checks if the subtapps have required informations and is restart is true reload the data.
     *
     * @param _restart the restart or reload indicator
     */
    public void checkSubTapps(boolean _restart) {
        // Failing entries are collected first and removed afterwards. Removing them inside the
        // index loop would shift the list and skip the following entry.
        ArrayList<SubTapp> tapps = getSubTapps();
        ArrayList<SubTapp> removeTapps = new ArrayList<>();
        for (int i = 0; i < tapps.size(); i++) {
            // checkTapp receives the restart flag. Any entry for which it returns false is dropped
            // from storage.
            if (!tapps.get(i).checkTapp(_restart)) {
                removeTapps.add(tapps.get(i));
            }
        }
        // Storage is written and the event is posted only when at least one entry was dropped.
        if (removeTapps.size() > 0) {
            for (int i = 0; i < removeTapps.size(); i++) {
                // This removal uses the list's equality lookup, not the tapp ID.
                tapps.remove(removeTapps.get(i));
            }
            saveSubTapps(tapps);
            EventBus.getInstance().post(new OnSubTappChanged(tapps));
        }
    }

    /**
     * Gets the tapps.
     *
     * @param withReplaced boolean to indicate if the list should contain the replaced subtapps
     * @return the tapps
     */
    public ArrayList<SubTapp> getSubTapps(boolean withReplaced) {
        ArrayList<SubTapp> retval = new ArrayList<>();
        // With nothing stored, the result is an empty list.
        String strJson = Preferences.getPreference(SlitteApp.getAppContext(), PREF_SUB_TAPPS, null);
        if (strJson != null) {
            Type type = new TypeToken<ArrayList<SubTapp>>() {
            }.getType();
            retval = m_gson.fromJson(strJson, type);
            if (retval != null) {
                for (int i = 0; i < retval.size(); i++) {
                    // The flag only controls which entries get their name reset. Entries that
                    // replace a parent are still returned either way, they just keep their stored
                    // name when the flag is false.
                    if (withReplaced || !retval.get(i).isReplaceParent()) {
                        // reset the name derived from the tapp id
                        retval.get(i).setName("SubTapp" + retval.get(i).getTappID());
                    }
                }
            }
        }
        // If Gson yields null for the stored text, null is returned instead of an empty list.
        return retval;
    }

    /**
     * Gets the tapps.
     *
     * @return the tapps
     */
    public ArrayList<SubTapp> getSubTapps() {
        // Every entry gets its name reset.
        return getSubTapps(true);

    }

    /**
     * Saves the tapps.
     *
     * @param _tapps the _tapps
     */
    private void saveSubTapps(ArrayList<SubTapp> _tapps) {
        String strJSON = null;
        // A null list stores a null preference value in place of JSON.
        if (_tapps != null) {
            strJSON = m_gson.toJson(_tapps);
        }
        Preferences.setPreference(SlitteApp.getAppContext(), PREF_SUB_TAPPS, strJSON);
    }
}
