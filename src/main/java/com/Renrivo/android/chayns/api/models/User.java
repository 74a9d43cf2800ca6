/*
 * Holds a user's UAC groups, image and push settings; the list getters return the stored lists,
 * which may be null.
 */
package com.Renrivo.android.chayns.api.models;

import java.util.ArrayList;
import java.util.List;

public class User {
	private ArrayList<UACGroup> uacGroups;
	private Image image;
	private List<PushSetting> pushSettings;

	public ArrayList<UACGroup> getUacGroups() {
		return uacGroups;
	}

	public Image getImage() {
		return image;
	}

	public List<PushSetting> getPushSettings() {
		return pushSettings;
	}
}
