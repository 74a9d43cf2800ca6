/*
 * Builds an ACTION_SEND intent from title, text and an optional image and passes it to the
 * interface's shareContent, flagged as a system share when no target app is set. A target comes
 * from sharingAndroidApp or, if only sharingApp is set, from the package of the enum constant at
 * that index, and it must appear in getSharingApps or nothing is shared.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.content.Intent;
import android.net.Uri;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public class ShareContentCall extends BaseChaynsCall {

    /**
     * Known target apps in a fixed order; sharingApp indexes into values(), so reordering the
     * constants changes which app an index picks.
     */
    public enum KNOWN_SHARING_APPS {

        MAIL("com.google.android.gm"),
        WHATSAPP("com.whatsapp"),
        FACEBOOK("com.facebook.katana"),
        FACEBOOK_MESSANGER("com.facebook.orca"),
        GOOGLEPLUS("com.google.android.apps.plus"),
        TWITTER("com.twitter.android");

        private String value;

        KNOWN_SHARING_APPS(String _value) {

            this.value = _value;
        }

        public String getValue() {

            return this.value;
        }

        public boolean isKnown(String _packageName) {

            return this.value.toLowerCase().equalsIgnoreCase(_packageName);
        }
    }

    private String imageUrl;
    private String title;
    private String text;
    private String sharingAndroidApp;
    /**
     * -1 means no index; e.g. 1 picks the second constant's package when sharingAndroidApp is
     * null.
     */
    private int sharingApp = -1;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // At least one of title, text or image URL is needed.
        if (this.title == null && this.text == null && this.imageUrl == null)
            return;

        if(this.sharingApp <= -1 && this.sharingAndroidApp == null) {

            //Default - systemshare
        }
        else if (this.sharingApp > -1 && this.sharingAndroidApp == null) {

            // An index past the enum, e.g. 9, leaves sharingAndroidApp null and the call ends
            // without sharing.
            if(this.sharingApp < KNOWN_SHARING_APPS.values().length)
                this.sharingAndroidApp = KNOWN_SHARING_APPS.values()[this.sharingApp].getValue();

            if(this.sharingAndroidApp == null)
                return;

        }

        final boolean systemShare = this.sharingAndroidApp == null;

        final Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage(this.sharingAndroidApp);
        intent.setType(this.imageUrl != null ? "image/*" : "text/plain");

        if(this.title != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, this.title);

        if(this.text != null)
            intent.putExtra(Intent.EXTRA_TEXT, this.text);

        if(!systemShare) {

            ArrayList<String> packageNames = _requestHandler.getCallInterface().getSharingApps();
            boolean match = false;

            // Package names are compared case-insensitively; a null or empty list means no match,
            // and the call ends.
            if (packageNames != null && packageNames.size() > 0) {

                for (int i = 0; i < packageNames.size(); i++) {

                    if (this.sharingAndroidApp.equalsIgnoreCase(packageNames.get(i))) {

                        intent.setPackage(this.sharingAndroidApp);
                        match = true;

                        break;
                    }
                }
            }

            if (!match)
                return;
        }

        if(this.imageUrl != null) {

            if(this.imageUrl != null) {

                _requestHandler.getCallInterface().getShareImagePath(this.imageUrl, new Callback<String>() {

                    @Override
                    public void callback(String value) {

                        if (value != null)
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + value));

                        _requestHandler.getCallInterface().shareContent(intent, systemShare);
                    }
                });

            }
            else {

                _requestHandler.getCallInterface().shareContent(intent, systemShare);
            }
        }
        else {

            _requestHandler.getCallInterface().shareContent(intent, systemShare);
        }
    }

}
