/*
 * Holds a list of Resource entries with a force-delete flag and a maximum resource size.
 */
package com.Renrivo.android.chayns.api.models;

import java.util.ArrayList;

public class Ressources {
	private ArrayList<Resource> resources;

	private boolean forceDelete;
	private long maxResourceSize;

	/**
	 * Returns the stored list itself; it is null if never filled.
	 */
	public ArrayList<Resource> getResources() {
		return resources;
	}

	public boolean isForceDelete() {
		return forceDelete;
	}

	public long getMaxResourceSize() {
		return maxResourceSize;
	}
}
