/*
 * Pairs an int button type with a list of select-dialog items; both are set once in the
 * constructor and only read afterwards.
 */
package com.Renrivo.android.slitte.widgets.dialogs.callbacks;

import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;

import java.util.ArrayList;

public class SelectDialogCallback {
	
	private int buttonType;
	private ArrayList<ChaynsSelectDialogListItem> selection;
	
	public SelectDialogCallback ( int buttonType, ArrayList<ChaynsSelectDialogListItem> selection ) {
		this.buttonType = buttonType;
		this.selection = selection;
	}
	
	public int getButtonType ( ) {
		return this.buttonType;
	}
	
	/**
	 * Returns the same list reference passed to the constructor, so changes made by either side
	 * are shared.
	 */
	public ArrayList<ChaynsSelectDialogListItem> getSelection ( ) {
		return this.selection;
	}
	
}
