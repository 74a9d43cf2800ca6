/*
 * Shows a dialog built from request data and reports which button the user pressed back to
 * JavaScript. call() passes the Dialog to the call interface's showDialog. When that callback
 * fires with a ButtonTypes value, it is wrapped in ShowDialogCallResponse and injected under the
 * callback name. Dialog holds the texts, colours, flags and a list of Button entries, and its
 * lookup methods scan that list for the first button of a given type. Button stores its type as a
 * raw int and maps it to ButtonTypes on demand.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public class ShowDialogCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @JSONRequired
    private Dialog dialog;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Without a dialog nothing is shown and the callback is never injected.
        if (dialog != null) {
            _requestHandler.getCallInterface().showDialog(dialog, new Callback<ButtonTypes>() {
                @Override
                public void callback(ButtonTypes value) {
                    // value may be null, in which case the response carries -1, the same code as
                    // CANCEL.
                    injectJavascript(_requestHandler, callback, new ShowDialogCallResponse(value));
                }
            });
        }
    }

    public class Dialog {

        private String message;

        private String title;

        private String placeholderText;

        private String placeholderColor;

        private String textColor;

        private boolean multiselect;

        private boolean quickfind;

        private boolean displayMe;

        private ArrayList<Button> buttons;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getPlaceholderText() {
            return placeholderText;
        }

        public String getPlaceholderColor() {
            return placeholderColor;
        }

        public String getTextColor() {
            return textColor;
        }

        /**
         * Returns the text of the first non-null button whose mapped type equals _type. Returns
         * null when buttons is null, empty or has no match. Because unknown codes map to POSITIVE,
         * a button with code 5 is found when asking for POSITIVE.
         */
        public String getButtonText(ButtonTypes _type) {
            String retval = null;
            if (buttons != null && buttons.size() > 0) {
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i) != null && buttons.get(i).getButtonType() == _type) {
                        retval = buttons.get(i).getText();
                        break;
                    }
                }
            }
            return retval;
        }

        /**
         * Same first-match scan as getButtonText, returning that button's icon or null.
         */
        public Button.Icon getButtonIcon(ButtonTypes _type) {
            Button.Icon retval = null;
            if (buttons != null && buttons.size() > 0) {
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i) != null && buttons.get(i).getButtonType() == _type) {
                        retval = buttons.get(i).getIcon();
                        break;
                    }
                }
            }
            return retval;
        }

        /**
         * Same first-match scan. Returns 0 when nothing matches, so a missing button and an
         * explicit collapse time of 0 look the same.
         */
        public int getButtonCloseTime(ButtonTypes type) {
            int retval = 0;
            if (buttons != null && buttons.size() > 0) {
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i) != null && buttons.get(i).getButtonType() == type) {
                        retval = buttons.get(i).getCollapseTime();
                        break;
                    }
                }
            }
            return retval;
        }

        public ArrayList<Button> getButton() {
            return buttons;
        }

        public boolean isMultiselect() {
            return multiselect;
        }

        public boolean isQuickfind() {
            return quickfind;
        }

        public boolean isDisplayMe() {
            return displayMe;
        }

        public class Button {

            private int buttonType;

            private String text;

            private Icon icon;

            private int collapseTime;

            public String getText() {
                return text;
            }

            public Icon getIcon() {
                return icon;
            }

            public int getCollapseTime() {
                return collapseTime;
            }

            /**
             * Maps the raw code to the enum entry whose getValue equals it. For example, 0 gives
             * NEGATIVE and -1 gives CANCEL, while any other code, such as 7, falls back to
             * POSITIVE.
             */
            public ButtonTypes getButtonType() {
                ButtonTypes retval = ButtonTypes.POSITIVE;
                for (int i = 0; i < ButtonTypes.values().length; i ++) {
                    if (buttonType == ButtonTypes.values()[i].getValue()) {
                        retval = ButtonTypes.values()[i];
                        break;
                    }
                }
                return retval;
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
    }

    /**
     * These integer codes are what Button.buttonType holds and what ShowDialogCallResponse sends
     * back.
     */
    public enum ButtonTypes {

        CANCEL(-1),
        NEGATIVE(0),
        POSITIVE(1);

        private int value;

        ButtonTypes(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Only the int code of the pressed button is carried, with a null button type turned into -1.
     */
    private class ShowDialogCallResponse {

        private int buttonType;

        public ShowDialogCallResponse(ButtonTypes _buttonType) {
            buttonType = _buttonType != null ? _buttonType.getValue() : -1;
        }
    }
}
