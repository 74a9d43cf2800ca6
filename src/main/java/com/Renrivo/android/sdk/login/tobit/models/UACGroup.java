/*
 * Group ID and name with an in-memory active flag. Gson fills the ID and name through the no-arg
 * constructor, and Session toggles the flag.
 */
package com.Renrivo.android.sdk.login.tobit.models;

import com.Renrivo.android.sdk.login.tobit.UACGroupIDs;

public class UACGroup {

    private int groupID;
    private String groupName;
    /**
     * Transient, so Gson neither saves nor restores it; deserialized groups start active.
     */
    private transient boolean active;


    public UACGroup() {

        // Just for serialization withGSon:
        this.active = true;

    }

    public UACGroup(int _id, String _name, boolean _active) {

        this.groupID = _id;
        this.groupName = _name;
        // The administrator group always starts inactive, whatever flag is passed.
        if (this.groupID == UACGroupIDs.UAC_GROUP_ADMINSTRATOR_ID) {

            this.active = false;
        } else {
            this.active = _active;
        }
    }

    public int getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setActive(boolean _active) {
        this.active = _active;
    }

    public boolean isActive() {
        return active;
    }
}
