/*
 * Builds the API base URL by filling a string resource with the API version and location ID; when
 * debug is true it uses the debug resource instead.
 */
package com.Renrivo.android.chayns.api.network;

import android.content.Context;

import com.Renrivo.android.chayns.api.R;

public class ServerURL {
    public static String getAPIURL(Context context, String apiVersion, int locationID, boolean debug) {
        if(debug) {
            return context.getString(R.string.chayns_api_URL_DEBUG, apiVersion, locationID);
        } else {
            return context.getString(R.string.chayns_api_URL, apiVersion, locationID);
        }
    }
}
