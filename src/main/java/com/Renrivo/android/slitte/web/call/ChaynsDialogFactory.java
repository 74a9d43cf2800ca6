/*
 * Implements DialogFactory by turning each dialog request from a web page into a native dialog or
 * snackbar, then reporting the user's choice back through the Callback passed in. The dialogs take
 * their host activity from the shared ChaynsWebView, and the snackbar takes its container from the
 * same view's activity result. The time, date, plain and input dialogs are posted to the UI
 * thread. The Facebook-friends and select dialogs are handed to ChaynsDialogManager without that
 * posting. Results from ChaynsDialogManager and SnackbarManager are converted into the response
 * types of the calls API, using the two private adapter classes at the end for select-list items
 * and input responses.
 */
package com.Renrivo.android.slitte.web.call;

import android.graphics.Color;
import android.view.View;

import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;
import com.Renrivo.android.chayns.calls.factories.DialogFactory;
import com.Renrivo.android.slitte.dialog.SlitteDatePicker;
import com.Renrivo.android.slitte.dialog.SlitteTimePicker;
import com.Renrivo.android.slitte.manager.ChaynsDialogManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;

import java.util.ArrayList;

public class ChaynsDialogFactory implements DialogFactory {

    /**
     * Supplies the host activity, the Facebook callback manager and the snackbar container; it is
     * set once by the constructor.
     */
    private ChaynsWebView webView;

    public ChaynsDialogFactory(ChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * Shows a SlitteTimePicker preset to selectedTime and bounded by min and max, and forwards the
     * picked value unchanged to the page's callback; resetDate is passed straight through to the
     * picker.
     */
    @Override
    public void showTimeDialog(final long selectedTime, final long min, final long max, final boolean resetDate, final String title, final String message, final Callback<Long> callback) {
        // a @JavascriptInterface call comes on the bridge's thread; dialogs are made on the UI thread
        webView.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
        new SlitteTimePicker(
                webView.getActivity(),
                selectedTime,
                new IValueCallback<Long>() {
                    @Override
                    public void callback(Long value) {
                        callback.callback(value);
                    }
                },
                resetDate,
                min,
                max,
                title,
                message
        );
        }});
    }

    /**
     * Same flow as the time dialog, but with SlitteDatePicker and without a resetDate flag; the
     * chosen value is handed on as a Long.
     */
    @Override
    public void showDateDialog(final long selectedTime, final long min, final long max, final String title, final String message, final Callback<Long> callback) {
        webView.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
        new SlitteDatePicker(
                webView.getActivity(),
                selectedTime,
                new IValueCallback<Long>() {
                    @Override
                    public void callback(Long value) {
                        callback.callback(value);
                    }
                },
                min,
                max,
                title,
                message
        );
        }});
    }

    /**
     * Shows a two-button dialog whose texts, icons and close times come from the Dialog model,
     * then maps the integer id the manager reports back to a ButtonTypes value.
     */
    @Override
    public void showDialog(final ShowDialogCall.Dialog dialog, final Callback<ShowDialogCall.ButtonTypes> callback) {
        webView.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
        ChaynsDialogManager.showDialog(
                webView.getActivity(),
                dialog.getTitle(),
                dialog.getMessage(),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.NEGATIVE),
                new IValueCallback<Integer>() {
                    @Override
                    public void callback(Integer value) {
                        // CANCEL is the fallback, so an id matching none of the three manager
                        // constants below is reported to the page as CANCEL.
                        ShowDialogCall.ButtonTypes buttonType = ShowDialogCall.ButtonTypes.CANCEL;


                        switch (value) {
                            case ChaynsDialogManager.CHAYNS_DIALOG_CANCEL_ID:
                                buttonType = ShowDialogCall.ButtonTypes.CANCEL;
                                break;
                            case ChaynsDialogManager.CHAYNS_DIALOG_POSITIVE_BUTTON_ID:
                                buttonType = ShowDialogCall.ButtonTypes.POSITIVE;
                                break;
                            case ChaynsDialogManager.CHAYNS_DIALOG_NEGATIVE_BUTTON_ID:
                                buttonType = ShowDialogCall.ButtonTypes.NEGATIVE;
                                break;
                            default:
                                //ignore
                                break;
                        }

                        callback.callback(buttonType);
                    }
                }
        );
        }});
    }

    /**
     * Shows a Facebook friends picker with the given preselection and the web view's Facebook
     * callback manager; the response carries the pressed button type and the selected friends.
     */
    @Override
    public void showFBFriendsDialog(ShowDialogCall.Dialog dialog, ArrayList<String> preSelection, final Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> callback) {
        ChaynsDialogManager.showFBFriendsDialog(
                webView.getActivity(),
                webView.getFacebookCallbackManager(),
                dialog.getTitle(),
                dialog.getMessage(),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.isMultiselect(),
                preSelection,
                dialog.isDisplayMe(),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.NEGATIVE),
                new IValueCallback<SelectDialogCallback>() {
                    @Override
                    public void callback(SelectDialogCallback value) {

                        // Stays null when the dialog returned no result or nothing was selected,
                        // so the page receives a null list rather than an empty one.
                        ArrayList<SelectDialogListItem> items = null;

                        if (value != null && value.getSelection() != null && value.getSelection().size() > 0) {
                            items = new ArrayList<>();
                            // Null entries are skipped, and each remaining entry is wrapped in
                            // MySelectListItem so its JSON payloads carry over into the calls-API
                            // item.
                            for (ChaynsSelectDialogListItem k : value.getSelection()) {
                                if (k != null) {
                                    items.add(new MySelectListItem(k));
                                }
                            }
                        }

                        // A missing result is reported with button type 0 together with the null
                        // item list.
                        callback.callback(new ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse(value != null ? value.getButtonType() : 0, items));
                    }
                }
        );
    }

    /**
     * Builds ChaynsDialogManager.Options from the Dialog model (hint text, colors, icons, button
     * texts and close times) and shows a text input dialog whose response is wrapped as
     * MyDialogInputResponse.
     */
    @Override
    public void showInputDialog(ShowDialogCall.Dialog dialog, final Callback<ShowInputDialogCall.DialogInputResponse> callback) {

        ChaynsDialogManager.Options dialogOptions = new ChaynsDialogManager.Options();
        dialogOptions.setCallback(
                new IValueCallback<ChaynsDialogManager.DialogResponse>() {
                    @Override
                    public void callback(ChaynsDialogManager.DialogResponse value) {
                        // A null response is passed on as null instead of being wrapped, because
                        // the wrapper reads the button type and text from it.
                        if (value != null) {
                            callback.callback(new MyDialogInputResponse(value));
                        } else {
                            callback.callback(null);
                        }
                    }
                });
        dialogOptions.setTitle(dialog.getTitle());
        dialogOptions.setMessage(dialog.getMessage());
        dialogOptions.setHintText(dialog.getPlaceholderText());
        dialogOptions.setNegativeIcon(dialog.getButtonIcon(ShowDialogCall.ButtonTypes.NEGATIVE));
        dialogOptions.setPositiveIcon(dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE));
        dialogOptions.setPositiveCollapseTime(dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE));
        dialogOptions.setNegativeCollapseTime(dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.NEGATIVE));

        // Colors arrive as optional strings parsed with Color.parseColor, for example "#FF0000". A
        // string it rejects throws, the exception is only logged, that color stays unset, and the
        // dialog is still shown.
        if (dialog.getPlaceholderColor() != null) {
            try {
                dialogOptions.setHintTextColor(Color.parseColor(dialog.getPlaceholderColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dialog.getTextColor() != null) {
            try {
                dialogOptions.setInputTextColor(Color.parseColor(dialog.getTextColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialogOptions.setNegativeButtonText(dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE));
        dialogOptions.setPositiveButtonText(dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE));


        // The options are assembled on the calling thread and only the show call is posted to the
        // UI thread; the Runnable captures this final reference.
        final ChaynsDialogManager.Options options = dialogOptions;
        webView.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
        ChaynsDialogManager.showInputDialog(webView.getActivity(), options);
        }});
    }

    /**
     * Copies the page's items into ChaynsSelectDialogListItem objects, shows a single- or
     * multi-select dialog with optional quick find, and returns the button type with the selected
     * items.
     */
    @Override
    public void showSelectDialog(ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> items, final Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> callback) {

        ArrayList<ChaynsSelectDialogListItem> listItems = new ArrayList<>();

        // A null or empty item list gives the dialog an empty list, not null.
        if (items != null && items.size() > 0) {
            for (SelectDialogListItem k : items) {
                listItems.add(new ChaynsSelectDialogListItem(k.getIconURL(), k.getIconColor(), k.getKey(), k.getValue(), k.isSelected()));
            }
        }

        ChaynsDialogManager.showSelectDialog(
                webView.getActivity(),
                dialog.getTitle(),
                dialog.getMessage(),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.isMultiselect(),
                dialog.isQuickfind(),
                listItems,
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.NEGATIVE),
                new IValueCallback<SelectDialogCallback>() {
                    @Override
                    public void callback(SelectDialogCallback value) {

                        // Same conversion as in the Facebook-friends dialog: null when nothing is
                        // selected, null entries dropped, and button type 0 for a missing result.
                        ArrayList<SelectDialogListItem> items = null;

                        if (value != null && value.getSelection() != null && value.getSelection().size() > 0) {
                            items = new ArrayList<>();
                            for (ChaynsSelectDialogListItem k : value.getSelection()) {
                                if (k != null) {
                                    items.add(new MySelectListItem(k));
                                }
                            }
                        }

                        callback.callback(new ShowSelectDialogCall.ShowSelectDialogCallResponse(value != null ? value.getButtonType() : 0, items));
                    }
                }
        );

    }

    /**
     * Shows a snackbar in the snackbar container of the web view's activity result, passing the
     * colors, icon, action text, permanence and duration straight into SnackbarManager.Options.
     */
    @Override
    public void showSnackbar(String message, int messageColor, String icon, int iconColor, String button, int buttonColor, int backgroundColor,
                             boolean permanent, int duration, final Callback<ShowSnackbarCall.Response> callback) {


        // Without an activity result or a snackbar container, nothing is shown and the callback is
        // never invoked.
        if (webView.getActivityResult() != null && webView.getActivityResult().getSnackbarContainer() != null) {

            SnackbarManager.Options o = new SnackbarManager.Options()
                    .setMessage(message)
                    .setMessageColor(messageColor)
                    .setIcon(icon)
                    .setIconColor(iconColor)
                    .setAction(button)
                    .setActionColor(buttonColor)
                    .setBackgroundColor(backgroundColor)
                    .setPermanent(permanent)
                    .setDuration(duration);


            SnackbarManager.getINSTANCE().showSnackbar(
                    webView.getActivityResult().getSnackbarContainer(),
                    o,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click on the action reports Response(false, true), while the
                            // ICallback passed after it reports Response(true, false); the page
                            // tells the two events apart by these flags.
                            callback.callback(new ShowSnackbarCall.Response(false, true));
                        }
                    },
                    new ICallback() {
                        @Override
                        public void callback() {
                            callback.callback(new ShowSnackbarCall.Response(true, false));
                        }
                    }
            );

        }

    }


    //Classes

    private class MySelectListItem extends SelectDialogListItem {

        /**
         * Rebuilds a calls-API list item from a dialog item. The five constructor fields are set
         * first, then the Facebook JSON object and the JSON object, which the constructor does not
         * take.
         */
        public MySelectListItem(ChaynsSelectDialogListItem item) {
            super(item.getIconURL(), item.getIconColor(), item.getKey(), item.getValue(), item.isSelected());
            this.setFBJSONObject(item.getFBJSONObject());
            this.setJSONObject(item.getJSONObject());
        }
    }


    /**
     * Adapts a ChaynsDialogManager.DialogResponse to the calls-API input response by copying only
     * its button type and entered text.
     */
    private class MyDialogInputResponse extends ShowInputDialogCall.DialogInputResponse {

        public MyDialogInputResponse(ChaynsDialogManager.DialogResponse response) {
            super(response.getButtonType(), response.getText());
        }
    }
}
