/*
 * Groups the children of one parent tab under that tab's id, display text and section. Each group
 * has a type of ADMIN, OTHER or DUMMY and a flag for whether it starts opened.
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.api.models.Tapp;

import java.util.ArrayList;

public class TabGroup {
	// (M) Members
	private int id;
	private TYPE type;
	private String showName;
	private ArrayList<Tab> children;
	private boolean initiallyOpened;
	private Tapp.SECTION_TYPE sectionType = Tapp.SECTION_TYPE.GENERAL;

	// (M) Constructors
	public TabGroup() {
		// Leaves id 0 and type and name null, with an empty child list.
		this.children = new ArrayList<Tab>();
	}

	/**
	 * Shares the parent's child list, which is null when the parent has none. DUMMY groups always
	 * start opened, and any section type other than the ADMIN ordinal maps to GENERAL.
	 */
	public TabGroup(TYPE type, Tab tab) {
		this.id = tab.getTappID();
		this.type = type;
		this.showName = tab.getText();
		this.children = tab.getChilds();
		this.initiallyOpened = (type == TYPE.DUMMY ? true : tab.isInitiallyOpened());
		this.sectionType = (tab.getSectionType() == Tapp.SECTION_TYPE.ADMIN.ordinal() ? Tapp.SECTION_TYPE.ADMIN : Tapp.SECTION_TYPE.GENERAL);
	}

	// (M) Getters/Setters
	public int getId() {
		return id;
	}


	public TYPE getType() {
		return type;
	}

	public String getShowName() {
		return showName;
	}

	public ArrayList<Tab> getChildren() {
		return children;
	}
	public boolean isInitiallyOpened() {
		return initiallyOpened;
	}

	public Tapp.SECTION_TYPE getSectionType() {
		return sectionType;
	}

	// (I) Subclasses
	public enum TYPE {
		ADMIN, OTHER, DUMMY
	}

}
