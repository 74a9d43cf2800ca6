/*
 * Keeps a parsed list of webview resources in a lazily created singleton; Gson reads the list as
 * JSON from the preference PREF_WEBVIEW_RESOURCES. The list is loaded when the constructor runs
 * and again when an OnWebviewResourcesChanged event reaches the subscribed instance. Anything that
 * writes that preference must therefore post the event before getResource sees the new data.
 * Lookup is a case-insensitive linear search by URL.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.WebviewResource;
import com.Renrivo.android.slitte.data.model.WebviewResources;
import com.Renrivo.android.slitte.events.OnWebviewResourcesChanged;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

/**
 * managing resource list from webview
 */
public class ResourceManager {
    private static ResourceManager INSTANCE;

    private WebviewResources m_wvResources;

    /**
     * build() only forces the singleton into existence, so it is subscribed to the event bus
     * before any change event is posted.
     */
    public static class Builder {
        public static void build() {
            ResourceManager.getINSTANCE();
        }
    }

    private ResourceManager() {
        loadWebviewResources();
        // Registration keeps the instance subscribed; clearINSTANCE unregisters it and drops the
        // static reference.
        EventBus.getInstance().register(this);
    }

    public static ResourceManager getINSTANCE() {
        if (INSTANCE == null)
            INSTANCE = new ResourceManager();
        return INSTANCE;
    }

    /**
     * After this, the next getINSTANCE call builds a fresh instance, which reloads the preference
     * and registers again.
     */
    public void clearINSTANCE() {
        if (INSTANCE != null)
            EventBus.getInstance().unregister(INSTANCE);
        INSTANCE = null;
    }

    @Subscribe
    public void onWebviewRessourcesChanged(OnWebviewResourcesChanged event) {
        loadWebviewResources();
    }

    /**
     * Returns the first resource whose URL equals the given one ignoring case, or null when the
     * URL is null, nothing is loaded, or no entry matches.
     */
    public WebviewResource getResource(String url) {
        WebviewResource retval = null;

        if (url != null && m_wvResources != null && m_wvResources.getResources() != null && m_wvResources.getResources().size() > 0) {
            for(WebviewResource resource : m_wvResources.getResources()) {
                if (url.equalsIgnoreCase(resource.getUrl())) {
                    retval = resource;
                    break;
                }
            }
        }

        return retval;
    }

    /**
     * A missing preference resets the cached list to null instead of keeping the old one, so
     * getResource then returns null for every URL.
     */
    private void loadWebviewResources() {
        String data = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_RESOURCES", null);

        if (data != null) {
            m_wvResources = new Gson().fromJson(data, WebviewResources.class);
        } else {
            m_wvResources = null;
        }
    }
}
