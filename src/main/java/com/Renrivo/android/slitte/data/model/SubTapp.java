/*
 * Models a sub tab shown under one or more parent tapps, built empty, from a Tapp description, or
 * from text, URL and color. The parent id list drives membership: setParentTappID, isMySubTapp and
 * removeParentTappID scan it by value. checkTapp decides whether the sub tab should stay, first by
 * requiring that at least one parent is known to TabManager and, on restart, by probing the
 * callback URL on a background thread, whose failure makes SubTappManager drop this sub tab.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.AsyncTask;

import com.Renrivo.android.chayns.calls.data.Tapp;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SubTapp extends Tab {

    public static final String INTERNAL_NAME = "SubTapp";
    private String iconText;
    private String colorText;
    private String color;
    private boolean replaceParent;
    private boolean boldText;
    /**
     * Parent ids compared by value; setParentTappID keeps it free of duplicates, though a list
     * taken from a Tapp is used as is.
     */
    private ArrayList<Integer> parentTappIDs;
    private String callbackURL;

    public SubTapp() {
        parentTappIDs = new ArrayList<Integer>();
        setIsSubTapp(true);
    }

    /**
     * parentTappIDs is whatever the Tapp returns, or an empty list when that is null.
     */
    public SubTapp(Tapp tapp) {
        this.iconText = tapp.getIconText();
        // The icon text doubles as the tab text here, unlike the text constructor, which sets only
        // iconText.
        setText(iconText);
        setIsSubTapp(true);
        this.callbackURL = tapp.getCallbackURL();
        this.color = tapp.getColor();
        this.colorText = tapp.getColorText();
        this.parentTappIDs = tapp.getParentTappIDs() != null ? tapp.getParentTappIDs() : new ArrayList<Integer>();
        this.boldText = tapp.isBoldText();
        this.replaceParent = tapp.isReplaceParent();
        this.setSortId(tapp.getSortId());
        this.setUrl(tapp.getUrl());
        this.setTappID(tapp.getTappId());
        this.setExclusiveTapp(tapp.isExclusiveView());
        this.setName(tapp.getInternalName());
    }

    public SubTapp(String _text, String _url, String _color) {
        iconText = _text;
        setUrl(_url);
        color = _color;
        // No callback URL is set here, so checkTapp with restart always returns false for such a
        // sub tab.
        parentTappIDs = new ArrayList<Integer>();
        setIsSubTapp(true);
    }

    public void setParentTappID(int _parentTappID) {
        for (int i = 0; i < parentTappIDs.size(); i++) {
            // get returns an Integer that is unboxed for the == test, so ids compare by value, not
            // by object identity.
            if (parentTappIDs.get(i) == _parentTappID) {
                return;
            }
        }
        parentTappIDs.add(_parentTappID);
    }

    public boolean isMySubTapp(int _parentTappID) {
        for (int i = 0; i < parentTappIDs.size(); i++) {
            if (parentTappIDs.get(i) == _parentTappID) {
                return true;
            }
        }
        return false;
    }

    public void removeParentTappID(int _parentTappID) {
        for (int i = 0; i < parentTappIDs.size(); i++) {
            if (parentTappIDs.get(i) == _parentTappID) {
                // remove(int) removes by index, which is why the index is searched first; only the
                // first match is removed.
                parentTappIDs.remove(i);
                break;
            }
        }
    }

    public String getIconText() {
        return iconText;
    }

    public void setIconText(String _iconText) {
        this.iconText = _iconText;
    }

    public String getColorText() {
        return colorText;
    }

    public String getColor() {
        return color;
    }

    public boolean isReplaceParent() {
        return replaceParent;
    }

    public boolean isBoldText() {
        return boldText;
    }

    public boolean checkTapp(boolean _restart) {
        boolean bResult = false;
        boolean bParent = false;

        // The sub tab counts as anchored when any parent id resolves to a tapp in TabManager.
        for (int i = 0; i < parentTappIDs.size(); i++) {
            if (TabManager.getINSTANCE().getTapp(parentTappIDs.get(i)) != null) {
                bParent = true;
                break;
            }
        }

        // No known parent gives false; not restarting gives true without a network check;
        // restarting without a callback URL gives false; otherwise the probe starts and true is
        // returned at once, before its result, so a later failure still removes the sub tab.
        if (!bParent) {
            bResult = false;
        } else if (!_restart) {
            bResult = true;
        } else if (callbackURL == null) {
            bResult = false;
        } else {
            CheckSubTappAsync task = new CheckSubTappAsync();
            task.execute(callbackURL);
            bResult = true;
        }

        return bResult;
    }

    // Checks if the tapp's callback URL still answers; removes the sub tapp otherwise.
    private class CheckSubTappAsync extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            boolean bIsOk = false;

            // Without a network connection the check counts as passed, so sub tabs are not removed
            // while offline.
            if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
                URL url = null;
                try {
                    url = new URL(params[0]);
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                }
                if (url != null) {
                    HttpURLConnection urlConnection = null;
                    try {
                        urlConnection = (HttpURLConnection) url.openConnection();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (urlConnection != null) {
                        try {
                            // Only status 200 counts; any other code, a malformed URL or a failed
                            // connection leads to removal.
                            if (urlConnection.getResponseCode() == 200) {
                                bIsOk = true;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            urlConnection.disconnect();
                        }
                    }
                }
            } else {
                bIsOk = true;
            }

            if (!bIsOk) {
                // getTappID belongs to the enclosing SubTapp; the removal runs on the background
                // thread.
                SubTappManager.getINSTANCE().removeSubTapp(getTappID());
            }

            return null;
        }

    }
}
