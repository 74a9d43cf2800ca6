/*
 * Extends an ID area with a content object loaded for it.
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.api.models.ChaynsIDArea;
import com.Renrivo.android.chayns.api.models.ChaynsIDAreaContent;

public class ChaynsIDAreaData extends ChaynsIDArea {
    private ChaynsIDAreaContent data;

    public ChaynsIDAreaData() {
    }

    /**
     * Copies id, highlight, icon, tapp and url from the given area. data stays null until setData
     * is called.
     */
    public ChaynsIDAreaData(ChaynsIDArea chaynsIDArea) {
        setId(chaynsIDArea.getId());
        setHighlight(chaynsIDArea.isHighlight());
        setIcon(chaynsIDArea.getIcon());
        setTapp(chaynsIDArea.getTapp());
        setUrl(chaynsIDArea.getUrl());
    }

    public ChaynsIDAreaContent getData() {
        return data;
    }

    public void setData(ChaynsIDAreaContent data) {
        this.data = data;
    }
}
