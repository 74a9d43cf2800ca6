package com.Renrivo.android.slitte.json.push;

public class JsonPushAPSModel {

    // Field names match the keys of the "aps" object in the push payload
    private String alert;

    /**
     * -1 when the payload carries no badge, so the badge is left alone.
     */
    private int badge = -1;

    private String sound;

    public String getAlert() {
        return alert;
    }

    public int getBadge() {
        return badge;
    }

    public String getSound() {
        return sound;
    }
}
