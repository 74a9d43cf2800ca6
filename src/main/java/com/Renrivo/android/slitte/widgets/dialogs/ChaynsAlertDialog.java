/*
 * Provides a plain dialog type that keeps every behaviour of ChaynsDialog and only passes each
 * constructor's arguments up to it.
 */
package com.Renrivo.android.slitte.widgets.dialogs;

import android.content.Context;
import android.content.DialogInterface;

public class ChaynsAlertDialog extends ChaynsDialog {

    public ChaynsAlertDialog(Context context){
        super(context);
    }

    protected ChaynsAlertDialog(Context context, int theme){
        super(context, theme);
    }

    protected ChaynsAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener){
        super(context, cancelable, cancelListener);
    }
}
