/*
 * Shows a selection dialog built from a JSON list of items and reports the pressed button and
 * chosen items back to JavaScript. call() converts each JSONSelectItem into a
 * SelectDialogListItem, then passes dialog and that list to showSelectDialog and injects the
 * callback's response unchanged. The response maps the returned items to SelectItem entries with
 * name, value and jsonObject. Nothing happens unless list is non-empty and dialog is set.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;

import java.util.ArrayList;

public class ShowSelectDialogCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @JSONRequired
    private ShowDialogCall.Dialog dialog;

    private ArrayList<JSONSelectItem> list;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (list != null && list.size() > 0 && dialog != null) {
            ArrayList<SelectDialogListItem> items = new ArrayList<>();
            for (int i = 0; i < list.size(); i ++) {
                // Null entries and entries with a null value are dropped, so the dialog may
                // receive fewer items than list, even none.
                if (list.get(i) != null && list.get(i).getValue() != null) {
                    String iconName = null;
                    String iconColor = null;
                    // The icon is used only if it has a name, and only then is its colour,
                    // possibly null, taken along.
                    if (list.get(i).getIcon() != null && list.get(i).getIcon().getName() != null) {
                        iconName = list.get(i).getIcon().getName();
                        iconColor = list.get(i).getIcon().getColor() != null ? list.get(i).getIcon().getColor() : null;
                    }
                    // A non-null image takes priority over the icon name for the first argument,
                    // while the icon colour is still passed. For example, image "a.png" with icon
                    // name "star" gives "a.png" with the star's colour.
                    SelectDialogListItem dialogItem = new SelectDialogListItem(
                            list.get(i).getImage() != null ? list.get(i).getImage() : iconName,
                            iconColor,
                            list.get(i).getValue(),
                            list.get(i).getName(),
                            list.get(i).isSelected());

                    items.add(dialogItem);
                }
            }
            _requestHandler.getCallInterface().showSelectDialog(dialog, items, new Callback<ShowSelectDialogCallResponse>() {
                @Override
                public void callback(ShowSelectDialogCallResponse value) {
                    injectJavascript(_requestHandler, callback, value);
                }
            });
        }
    }

    private class JSONSelectItem {

        private String name;

        private Object value;

        private boolean isSelected;

        private String image;

        private Icon icon;

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public String getImage() {
            return image;
        }

        public Icon getIcon() {
            return icon;
        }

        public class Icon {

            private String name;

            private String color;

            public String getName() {
                return name;
            }

            public String getColor() {
                return color;
            }
        }
    }

    public static class ShowSelectDialogCallResponse {

        private int buttonType;

        private ArrayList<SelectItem> selection;

        /**
         * Null items are skipped, and null or empty _items give an empty list rather than null.
         */
        public ShowSelectDialogCallResponse(int _buttonType, ArrayList<SelectDialogListItem> _items) {
            buttonType = _buttonType;
            selection = new ArrayList<>();
            if (_items != null && _items.size() > 0) {
                for (int i = 0; i < _items.size(); i ++) {
                    if (_items.get(i) != null) {
                        selection.add(new SelectItem(_items.get(i)));
                    }
                }
            }
        }

        private class SelectItem {

            private String name;

            private Object value;

            private Object jsonObject;

            /**
             * Note the crossing: name is read from the item's getValue and value from its getKey.
             */
            public SelectItem(SelectDialogListItem _item) {
                name = _item.getValue();
                value = _item.getKey();
                jsonObject = _item.getJSONObject();
            }
        }
    }
}
