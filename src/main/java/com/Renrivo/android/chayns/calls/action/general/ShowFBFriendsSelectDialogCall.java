/*
 * Shows a friend-selection dialog from the shared Dialog description and an optional
 * pre-selection, then reports the pressed button and the chosen people back to JavaScript. call()
 * hands dialog and preSelection to showFBFriendsDialog, and injects the response object from the
 * callback unchanged under callback. The response turns each selected item's FB JSON object into a
 * SelectItem that copies only five known keys. Nothing is shown when dialog is null.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowFBFriendsSelectDialogCall extends BaseChaynsCall {

    @JSONRequired
    private ShowDialogCall.Dialog dialog;

    /**
     * Optional; passed through as-is, so it may be null.
     */
    private ArrayList<String> preSelection;

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (dialog != null) {
            _requestHandler.getCallInterface().showFBFriendsDialog(dialog, preSelection, new Callback<ShowFBFriendsSelectDialogCallResponse>() {
                @Override
                public void callback(ShowFBFriendsSelectDialogCallResponse value) {
                    injectJavascript(_requestHandler, callback, value);
                }
            });
        }
    }

    public static class ShowFBFriendsSelectDialogCallResponse {

        private int buttonType;

        private ArrayList<SelectItem> selection;

        /**
         * Items whose getFBJSONObject returns null are skipped, so selection can be shorter than
         * _items. Null or empty _items give an empty list rather than null.
         */
        public ShowFBFriendsSelectDialogCallResponse(int _buttonType, ArrayList<SelectDialogListItem> _items) {
            buttonType = _buttonType;
            selection = new ArrayList<>();
            if (_items != null && _items.size() > 0) {
                for (int i = 0; i < _items.size(); i ++) {
                    JSONObject object = _items.get(i).getFBJSONObject();
                    if (object != null) {
                        selection.add(new SelectItem(object));
                    }
                }
            }
        }

        /**
         * The fields are Object, so each value keeps whatever JSON type it had, for example a
         * numeric or string id.
         */
        private class SelectItem {

            private Object first_name;

            private Object gender;

            private Object last_name;

            private Object name;

            private Object id;

            /**
             * Each key is copied only if present; otherwise its field stays null. A JSONException
             * on one key is printed and does not stop the remaining keys.
             */
            public SelectItem(JSONObject _user) {
                if (_user.has("first_name")) {
                    try {
                        first_name = _user.get("first_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (_user.has("gender")) {
                    try {
                        gender = _user.get("gender");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (_user.has("last_name")) {
                    try {
                        last_name = _user.get("last_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (_user.has("name")) {
                    try {
                        name = _user.get("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (_user.has("id")) {
                    try {
                        id = _user.get("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
