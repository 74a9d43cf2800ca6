/*
 * Static helpers build, color and show the app's custom dialogs: a confirm dialog with two
 * buttons, a list selection dialog, a selection dialog filled from the JSONArray that
 * LoginManager.loadFBFriends delivers, and a text input dialog. Each helper sets up a dialog
 * widget from its arguments and applies the shared ColorManager instance. Where a ShowDialogCall
 * icon object is given, it takes that button's icon name and color from it, then routes the
 * outcome to the caller's callback and shows the dialog. The int overloads turn string resource
 * ids into text through the application context and delegate with both close times at 0. The input
 * dialog reads its settings from an Options object and answers with a DialogResponse that carries
 * the button type and, where it applies, the typed text.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsAlertDialog;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsDialog;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsSelectDialog;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;
import com.facebook.CallbackManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaynsDialogManager {

    /**
     * These are the values the confirm dialog of showDialog passes to its callback: cancelling
     * reports 0, the positive button 1 and the negative button 2. The input dialog reports
     * ShowDialogCall.ButtonTypes values instead of these.
     */
    public static final int CHAYNS_DIALOG_CANCEL_ID = 0;
    public static final int CHAYNS_DIALOG_POSITIVE_BUTTON_ID = 1;
    public static final int CHAYNS_DIALOG_NEGATIVE_BUTTON_ID = 2;

    /**
     * Resolves the title and message resource ids through the application context rather than
     * _activity, then delegates with both close times set to 0.
     */
    public static void showDialog(Activity _activity, int _title, int _message, String _btnpositiveText, ShowDialogCall.Dialog.Button.Icon _positiveIcon, String _btnnegativeText, ShowDialogCall.Dialog.Button.Icon _negativeIcon, final IValueCallback<Integer> _callback) {
        showDialog(_activity, SlitteApp.getAppContext().getString(_title), SlitteApp.getAppContext().getString(_message), _btnpositiveText, _positiveIcon, _btnnegativeText, _negativeIcon, 0,0, _callback);
    }

    /**
     * Creates and shows the dialog on the calling thread, whereas the select variants post their
     * work to the UI thread. A null icon leaves that button's icon and icon color unset, and a
     * null callback makes every outcome silent.
     */
    public static void showDialog(Activity _activity, String _title, String _message, String _btnpositiveText, ShowDialogCall.Dialog.Button.Icon _positiveIcon, String _btnnegativeText, ShowDialogCall.Dialog.Button.Icon _negativeIcon, int positiveCloseTime, int negativeCloseTime, final IValueCallback<Integer> _callback) {

        ChaynsDialog dialog = new ChaynsDialog(_activity);
        dialog.setColorManager(ColorManager.getINSTANCE());
        dialog.setTitle(_title);
        dialog.setMessage(_message);
        dialog.setPositiveCloseTime(positiveCloseTime);
        dialog.setNegativeCloseTime(negativeCloseTime);
        if(_positiveIcon != null) {
            dialog.setPositiveIcon(_positiveIcon.getName());
            dialog.setPositiveIconColor(_positiveIcon.getColor());
        }
        if(_negativeIcon != null) {
            dialog.setNegativeIcon(_negativeIcon.getName());
            dialog.setNegativeIconColor(_negativeIcon.getColor());
        }
        // Each button press reports its fixed constant id. Whether the dialog also closes on a
        // press is decided by ChaynsDialog, not here.
        dialog.setPositiveButton(_btnpositiveText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_callback != null) {
                    _callback.callback(CHAYNS_DIALOG_POSITIVE_BUTTON_ID);
                }
            }
        });
        dialog.setNegativeButton(_btnnegativeText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_callback != null) {
                    _callback.callback(CHAYNS_DIALOG_NEGATIVE_BUTTON_ID);
                }
            }
        });
        // Cancelling without pressing a button reports CHAYNS_DIALOG_CANCEL_ID (0).
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(_callback != null ){
                    _callback.callback(CHAYNS_DIALOG_CANCEL_ID);
                }
            }
        });
        dialog.show();

    }

    /**
     * Resource-id overload of showSelectDialog: the title and message come from the application
     * context, and both close times are 0.
     */
    public static void showSelectDialog(Activity _activity, int _title, int _message, String _btnpositiveText, ShowDialogCall.Dialog.Button.Icon _positiveIcon, String _btnnegativeText, ShowDialogCall.Dialog.Button.Icon _negativeIcon, boolean _multiSelect, boolean _quickfinder, final ArrayList<ChaynsSelectDialogListItem> _items, final IValueCallback<SelectDialogCallback> _callback) {
        showSelectDialog(_activity, SlitteApp.getAppContext().getString(_title), SlitteApp.getAppContext().getString(_message), _btnpositiveText, _positiveIcon, _btnnegativeText, _negativeIcon, _multiSelect, _quickfinder, _items, 0, 0, _callback);
    }

    public static void showSelectDialog(final Activity _activity, final String _title, final String _message, final String _btnpositiveText, final ShowDialogCall.Dialog.Button.Icon _positiveIcon, final String _btnnegativeText, final ShowDialogCall.Dialog.Button.Icon _negativeIcon, final boolean _multiSelect, final boolean _quickfinder, final ArrayList<ChaynsSelectDialogListItem> _items, final int positiveCloseTime, final int negativeCloseTime, final IValueCallback<SelectDialogCallback> _callback) {

        // All construction runs inside runOnUiThread, so this may be called from any thread. When
        // called off the UI thread, the method returns before the dialog exists.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChaynsSelectDialog dialog = new ChaynsSelectDialog(_activity);
                dialog.setColorManager(ColorManager.getINSTANCE());
                dialog.setTitle(_title);
                dialog.setMessage(_message);
                dialog.setMultiSelect(_multiSelect);
                dialog.setPositiveButton(_btnpositiveText);
                dialog.setPositiveCloseTime(positiveCloseTime);
                dialog.setNegativeCloseTime(negativeCloseTime);
                if(_positiveIcon != null) {
                    dialog.setPositiveIcon(_positiveIcon.getName());
                    dialog.setPositiveIconColor(_positiveIcon.getColor());
                }
                if(_negativeIcon != null) {
                    dialog.setNegativeIcon(_negativeIcon.getName());
                    dialog.setNegativeIconColor(_negativeIcon.getColor());
                }
                // A null negative label falls back to the app's cancel string, while the positive
                // label is passed on as given.
                dialog.setNegativeButton(_btnnegativeText != null ? _btnnegativeText : SlitteApp.getAppContext().getString(R.string.cancel));
                // Adapts the widget package's own IValueCallback interface to the manager's one
                // and forwards the SelectDialogCallback unchanged.
                dialog.setCallback(new com.Renrivo.android.slitte.widgets.dialogs.callbacks.IValueCallback<SelectDialogCallback>() {
                    @Override
                    public void callback(SelectDialogCallback _value) {
                        if(_callback != null) {
                            _callback.callback(_value);
                        }
                    }
                });
                dialog.setListItems(_items);
                // The quickfinder placeholder text is passed even when _quickfinder is false.
                dialog.setQuickfinder(_quickfinder, SlitteApp.getAppContext().getResources().getString(R.string.STR_Quickfinder_Placeholder));
                dialog.show();

            }
        });
    }

    /**
     * Shows the selection dialog at once, empty and with a wait cursor, and adds the entries later
     * when the loader's callback fires. _items holds ids to pre-select rather than list entries,
     * and _withMe is passed straight through to loadFBFriends.
     */
    public static void showFBFriendsDialog(final Activity _activity, final CallbackManager _callbackManager, String _title, String _message, String _btnpositiveText, final ShowDialogCall.Dialog.Button.Icon _positiveIcon, String _btnnegativeText, final ShowDialogCall.Dialog.Button.Icon _negativeIcon, final boolean _multiSelect, final ArrayList<String> _items, final boolean _withMe, final int positiveCloseTime, final int negativeCloseTime, final IValueCallback<SelectDialogCallback> _callback){
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final JSONArray items = new JSONArray();

                final ChaynsSelectDialog dialog = new ChaynsSelectDialog(_activity);
                dialog.setColorManager(ColorManager.getINSTANCE());
                dialog.setTitle(_title);
                dialog.setMessage(_message);
                dialog.setMultiSelect(false);
                dialog.setPositiveButton(_btnpositiveText);
                dialog.setPositiveCloseTime(positiveCloseTime);
                dialog.setNegativeCloseTime(negativeCloseTime);
                if(_positiveIcon != null) {
                    dialog.setPositiveIcon(_positiveIcon.getName());
                    dialog.setPositiveIconColor(_positiveIcon.getColor());
                }
                if(_negativeIcon != null) {
                    dialog.setNegativeIcon(_negativeIcon.getName());
                    dialog.setNegativeIconColor(_negativeIcon.getColor());
                }
                // Unlike showSelectDialog, a null negative label is passed on here without the
                // cancel-string fallback.
                dialog.setNegativeButton(_btnnegativeText);
                dialog.setCallback(new com.Renrivo.android.slitte.widgets.dialogs.callbacks.IValueCallback<SelectDialogCallback>() {
                    @Override
                    public void callback(SelectDialogCallback _value) {
                        if(_callback != null) {
                            _callback.callback(_value);
                        }
                    }
                });
                // The dialog opens with no items and a wait cursor. The quickfinder is always
                // switched on here, and multi-select takes the caller's _multiSelect only after
                // these calls.
                dialog.setShowWaitCursor(true, ColorManager.getINSTANCE().getColor(1.0F));
                dialog.setListItems(null);
                dialog.setMultiSelect(_multiSelect);
                dialog.setQuickfinder(true, SlitteApp.getAppContext().getResources().getString(R.string.STR_Quickfinder_Placeholder));
                dialog.show();

                // The dialog is already on screen when this callback runs, so its result is
                // appended with addListItems rather than set with setListItems.
                LoginManager.getInstance().loadFBFriends(_activity, _callbackManager, new IValueCallback<JSONArray>() {
                    @Override
                    public void callback(JSONArray Value) {

                        final ArrayList<ChaynsSelectDialogListItem> items = new ArrayList<>();

                        // A null or empty array yields an empty list, which is still posted to the
                        // dialog after the delay.
                        if(Value != null && Value.length() > 0) {

                            for(int i = 0; i < Value.length(); i++) {

                                JSONObject item = null;

                                // An element that is not a JSON object is logged and skipped.
                                try {
                                    item = Value.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if(item != null) {

                                    String id = null;
                                    String name = null;

                                    // A missing id or name stays null, and the item is still
                                    // added. For example, {"name":"A"} gives an item whose id is
                                    // null and whose picture URL contains the text null.
                                    if(item.has("id")) {
                                        try {
                                            id = item.getString("id");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if(item.has("name")) {
                                        try {
                                            name = item.getString("name");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Builds the picture URL from the id and keeps the raw JSON
                                    // object on the item. The item starts selected only when
                                    // _items contains its id, and a null _items selects nothing.
                                    ChaynsSelectDialogListItem listItem = new ChaynsSelectDialogListItem("https://graph.facebook.com/" + id + "/picture", null, id, name, _items == null ? false : _items.contains(id));
                                    listItem.setFBJSONObject(item);
                                    items.add(listItem);

                                }

                            }

                        }

                        // new Handler() binds to the looper of the thread that runs this callback,
                        // so that thread must have one. The items are appended 1000 ms after the
                        // data arrives.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.addListItems(items);
                            }
                        }, 1000);

                    }
                }, _withMe);

            }
        });
    }

    /**
     * A null options does nothing: no dialog appears and no callback fires. The dialog is built on
     * the calling thread.
     */
    public static void showInputDialog(final Activity activity, final Options options){

        if(options != null) {

            ChaynsAlertDialog alertDialog = new ChaynsAlertDialog(activity);
            alertDialog.setColorManager(ColorManager.getINSTANCE());
            alertDialog.setMessage(options.getMessage());
            alertDialog.setTitle(options.getTitle());

            // The field has no padding, shows up to 5 lines and fills the width. For both text and
            // hint it uses the color manager's body text color whenever Options leaves that color
            // null.
            final EditText editText = new EditText(activity);
            editText.setPadding(0,0,0,0);
            editText.setHint(options.getHintText());
            editText.setMaxLines(5);
            editText.setTextColor(options.getInputTextColor() != null ? options.getInputTextColor() : ColorManager.getINSTANCE().getBodyText());
            editText.setHintTextColor(options.getHintTextColor() != null ? options.getHintTextColor() : ColorManager.getINSTANCE().getBodyText());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            editText.setLayoutParams(layoutParams);

            // Precondition: border_bottom must be a layer-list whose layers with these two ids are
            // GradientDrawables, or the casts throw ClassCastException. The background layer takes
            // the dialog background color, and the bottom border takes the manager's
            // getColor(1.0F).
            LayerDrawable layerDrawable = (LayerDrawable) activity.getResources().getDrawable(R.drawable.border_bottom);
            GradientDrawable border = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.item_border_bottom);
            GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.item_border_background);
            background.setColor(ColorManager.getINSTANCE().getDialogBackground());
            border.setColor(ColorManager.getINSTANCE().getColor(1.0F));

            editText.setBackground(layerDrawable);

            alertDialog.setView(editText);

            // The Options collapse times become the dialog's close times; if they were never set,
            // they are 0.
            alertDialog.setPositiveCloseTime(options.getPositiveCollapseTime());
            alertDialog.setNegativeCloseTime(options.getNegativeCollapseTime());


            if(options.getPositiveIcon() != null) {
                alertDialog.setPositiveIcon(options.getPositiveIcon().getName());
                alertDialog.setPositiveIconColor(options.getPositiveIcon().getColor());
            }
            if(options.getNegativeIcon() != null) {
                alertDialog.setNegativeIcon(options.getNegativeIcon().getName());
                alertDialog.setNegativeIconColor(options.getNegativeIcon().getColor());
            }
            // The negative label is the caller's negative text if set. Otherwise it is the ok
            // string when there is no positive text, and the cancel string when there is. So with
            // neither text set, the dialog shows a single ok button.
            alertDialog.setNegativeButton(options.getNegativeButtonText() != null ?
                    options.getNegativeButtonText() :
                        options.getPositiveButtonText() == null ?
                                SlitteApp.getAppContext().getString(R.string.ok) :
                                SlitteApp.getAppContext().getString(R.string.cancel),
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With neither button text set, the lone negative button acts as the confirm
                    // button and reports POSITIVE with the typed text. Otherwise it reports
                    // NEGATIVE, carrying the typed text only when no positive button exists. For
                    // example, negative text "Close" with no positive text gives NEGATIVE plus the
                    // input, and adding any positive text makes it NEGATIVE with null.
                    if(options.getCallback() != null){
                        options.getCallback().callback(new DialogResponse(options.getNegativeButtonText() == null && options.getPositiveButtonText() == null ?
                                ShowDialogCall.ButtonTypes.POSITIVE.getValue() :
                                ShowDialogCall.ButtonTypes.NEGATIVE.getValue(), options.getPositiveButtonText() == null ? "" + editText.getText() : null));
                    }

                }
            });
            // The positive button exists only when positive text is set, and it always reports
            // POSITIVE with the input. "" + getText() turns the Editable into a String, so empty
            // input gives "" rather than null.
            if(options.getPositiveButtonText() != null) {
                alertDialog.setPositiveButton(options.getPositiveButtonText(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (options.getCallback() != null) {
                            options.getCallback().callback(new DialogResponse(ShowDialogCall.ButtonTypes.POSITIVE.getValue(), "" + editText.getText()));
                        }

                    }
                });
            }

            // Cancelling reports CANCEL with null text, whichever button texts are set.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    if(options.getCallback() != null) {
                        options.getCallback().callback(new DialogResponse(ShowDialogCall.ButtonTypes.CANCEL.getValue(), null));
                    }

                }
            });

            // Only when there is no hint does the field take focus and ask for the soft keyboard.
            // The request is posted so that it runs after the focus change has been handled.
            // Because hasFocus is not checked, losing focus posts the same request.
            if(options.getHintText() == null) {
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        editText.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                });
                editText.requestFocus();
            }


           alertDialog.show();

        }

    }

    /**
     * Mutable settings holder for showInputDialog; nothing is validated. Fields left unset stay
     * null or 0, and showInputDialog treats those as its defaults.
     */
    public static class Options {

        private ShowDialogCall.Dialog.Button.Icon positiveIcon;
        /**
         * Passed to the dialog as its positive close time. negativeCollapseTime feeds the negative
         * close time the same way.
         */
        private int positiveCollapseTime;

        private ShowDialogCall.Dialog.Button.Icon negativeIcon;
        private int negativeCollapseTime;

        private String title;
        private String message;
        /**
         * Besides being the hint, a null value here is what makes showInputDialog focus the field
         * and raise the keyboard.
         */
        private String hintText;
        /**
         * Boxed so that null can mean the body text color. The setters take int, so once a color
         * is set it can't be reset to null.
         */
        private Integer hintTextColor;
        private Integer inputTextColor;
        /**
         * Whether these two texts are null decides the button layout, the labels and the reported
         * button types in showInputDialog.
         */
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * May be null; showInputDialog then reports nothing for any outcome.
         */
        private IValueCallback<DialogResponse> callback;


        public void setPositiveIcon(ShowDialogCall.Dialog.Button.Icon positiveIcon) {
            this.positiveIcon = positiveIcon;
        }

        public void setPositiveCollapseTime(int positiveCollapseTime) {
            this.positiveCollapseTime = positiveCollapseTime;
        }

        public void setNegativeIcon(ShowDialogCall.Dialog.Button.Icon negativeIcon) {
            this.negativeIcon = negativeIcon;
        }

        public void setNegativeCollapseTime(int negativeCollapseTime) {
            this.negativeCollapseTime = negativeCollapseTime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setHintText(String hintText) {
            this.hintText = hintText;
        }

        public void setHintTextColor(int hintTextColor) {
            this.hintTextColor = hintTextColor;
        }

        public void setInputTextColor(int inputTextColor) {
            this.inputTextColor = inputTextColor;
        }

        public void setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
        }

        public void setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
        }

        public void setCallback(IValueCallback<DialogResponse> callback){
            this.callback = callback;
        }

        public ShowDialogCall.Dialog.Button.Icon getNegativeIcon() {
            return negativeIcon;
        }

        public int getNegativeCollapseTime() {
            return negativeCollapseTime;
        }

        public ShowDialogCall.Dialog.Button.Icon getPositiveIcon() {
            return positiveIcon;
        }

        public int getPositiveCollapseTime() {
            return positiveCollapseTime;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getHintText() {
            return hintText;
        }

        public Integer getHintTextColor() {
            return hintTextColor;
        }

        public Integer getInputTextColor() {
            return inputTextColor;
        }

        public String getPositiveButtonText() {
            return positiveButtonText;
        }

        public String getNegativeButtonText() {
            return negativeButtonText;
        }

        public IValueCallback<DialogResponse> getCallback() {
            return callback;
        }
    }

    /**
     * Result handed to the Options callback. buttonType holds a ShowDialogCall.ButtonTypes value.
     * text holds the input, or null for cancel and for the negative button when a positive one
     * exists.
     */
    public static class DialogResponse {

        private int buttonType;
        private String text;

        public DialogResponse(int buttonType, String text) {
            this.buttonType = buttonType;
            this.text = text;
        }

        public int getButtonType() {
            return buttonType;
        }

        public String getText() {
            return text;
        }
    }

}
