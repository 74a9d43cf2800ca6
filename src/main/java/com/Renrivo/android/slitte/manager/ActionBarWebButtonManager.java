/*
 * Process-wide registry of web action bar buttons keyed by int, held in a static SparseArray
 * behind an enum singleton; callers put, read and remove entries, and walk them by index with
 * getCount and getKeyAtIndex.
 */
package com.Renrivo.android.slitte.manager;

import android.util.SparseArray;
import android.webkit.WebView;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.helpers.Logger;

public enum ActionBarWebButtonManager {
    INSTANCE;

    private static final SparseArray<WebButtonDataHolder> m_spaWebButtonData = new SparseArray<>();

    public static ActionBarWebButtonManager getInstance() {
        return INSTANCE;
    }

    public void putItem(int iKey, ActionBarWebButtonManager.WebButtonDataHolder _data) {
        Logger.enter();

        m_spaWebButtonData.put(iKey, _data );
    }

    public void removeItem(int iKey) {
        Logger.enter();

        m_spaWebButtonData.remove( iKey );
    }

    public ActionBarWebButtonManager.WebButtonDataHolder getItem(int iKey) {
        Logger.enter();

        return m_spaWebButtonData.get(iKey);
    }

    public int getCount() {
        Logger.enter();

        return m_spaWebButtonData.size();
    }

    /**
     * Valid indices run from 0 to getCount() minus 1, in SparseArray's ascending key order.
     */
    public int getKeyAtIndex(int iIndex)
    {
        Logger.enter();

        return m_spaWebButtonData.keyAt(iIndex);
    }

    /**
     * A non-static inner class, so instances are created through the constant, as INSTANCE.new
     * WebButtonDataHolder().
     */
    public class WebButtonDataHolder {
        public WebView webView;

        public String strButtonText;
        public String strMethodeName;

        public Callback<Void> callback;

        /**
         * Runs the native callback when one is set; otherwise calls the named JavaScript in the
         * holder's WebView.
         */
        public void loadJSMethod() {
            if (callback != null) {
                callback.callback(null);
            } else {
                webView.loadUrl("javascript:"+ strMethodeName);
            }
        }
    }
}
