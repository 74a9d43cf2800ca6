/*
 * Finishes the given activity on construction and suppresses its closing animation with zero
 * transitions.
 */
package com.Renrivo.android.C2DMLibrary;

import android.app.Activity;

public class OverridePendingTransitionWorkAround {

	public OverridePendingTransitionWorkAround(Activity _parentActivity) {
		_parentActivity.finish();
		_parentActivity.overridePendingTransition(0, 0);
	}

}
