/*
 * Shows a configurable snackbar through a lazily created singleton that keeps the last snackbar so
 * it can be hidden later. Callers fill an Options object with chained setters. Each int option
 * uses Integer.MIN_VALUE as its unset marker, so the show method applies only values that were
 * set. For both message and action, a string resource id takes precedence over the literal text.
 * An optional cancel listener is told when the snackbar goes away for a reason other than an
 * action tap or a manual dismiss.
 */
package com.Renrivo.android.slitte.manager;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.IconTextView;
import android.widget.TextView;

import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;

public class SnackbarManager {
    private static SnackbarManager INSTANCE;

    private Snackbar snackbar;

    private SnackbarManager() { }

    public static SnackbarManager getINSTANCE() {
        if (INSTANCE == null)
            INSTANCE = new SnackbarManager();
        return INSTANCE;
    }

    public void showSnackbar(View container, Options options, View.OnClickListener actionClickListener) {
        showSnackbar(container, options, actionClickListener, null);
    }

    /**
     * Each call builds a new snackbar and replaces the stored reference, so hideSnackbar acts only
     * on the most recent one. Permanent options use LENGTH_INDEFINITE and others use LENGTH_LONG,
     * unless a positive duration below overrides the length.
     */
    public void showSnackbar(View container, Options options, View.OnClickListener actionClickListener, final ICallback cancelListener) {
        // The text starts empty because it is set just below from either a resource id or a
        // string.
        snackbar = Snackbar.make(container,"", options.isPermanent() ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);

        // text
        if (options.getMessageId() != Integer.MIN_VALUE) {
            snackbar.setText(options.getMessageId());
        } else {
            snackbar.setText(options.getMessage());
        }

        // action text
        if (options.getActionId() != Integer.MIN_VALUE) {
            snackbar.setAction(options.getActionId(), actionClickListener);
        } else if (options.getAction() != null) {
            snackbar.setAction(options.getAction(), actionClickListener);
        }

        // actionColor
        if (options.getActionColor() != Integer.MIN_VALUE) {
            snackbar.setActionTextColor(options.getActionColor());
        }

        // background color
        if (options.getBackgroundColor() != Integer.MIN_VALUE) {
            snackbar.getView().setBackgroundColor(options.getBackgroundColor());
        }

        // message color
        if (options.getMessageColor() != Integer.MIN_VALUE) {
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(options.getMessageColor());
        }

        // icon
        if (options.getIcon() != null) {
            // The icon name is resolved to a glyph string; a name that resolves to null leaves the
            // icon view untouched.
            String icon = IconManager.getINSTANCE().getFontAwesomeIcon(options.getIcon());
            if (icon != null) {
                // R.id.snackbar_icon must exist in the snackbar's layout, and the cast assumes
                // that view is an IconTextView.
                IconTextView iconTextView = (IconTextView) snackbar.getView().findViewById(R.id.snackbar_icon);
                iconTextView.setText(icon);
                if (options.getIconColor() != Integer.MIN_VALUE) {
                    iconTextView.setTextColor(options.getIconColor());
                }
                iconTextView.setVisibility(View.VISIBLE);
            }
        }

        // duration in seconds
        if (options.getDuration() > 0) {
            // Duration is given in seconds and converted to milliseconds, so 5 becomes 5000, and
            // it overrides the length chosen above. Values above 2,147,483 overflow the int
            // product.
            snackbar.setDuration(options.getDuration() * 1000);
        }
        if (cancelListener != null) {
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    // Action taps and explicit dismiss calls, including hideSnackbar, do not count
                    // as a cancel; timeouts, swipes and replacement by another snackbar do.
                    if(event != Snackbar.Callback.DISMISS_EVENT_ACTION && event != Snackbar.Callback.DISMISS_EVENT_MANUAL){
                        cancelListener.callback();
                    }

                }
            });
        }
        snackbar.show();
    }

    /**
     * Dismisses only if the last built snackbar is still shown; a dismiss here reports
     * DISMISS_EVENT_MANUAL, so the cancel listener is not called.
     */
    public void hideSnackbar() {
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();
    }

    /**
     * Builder-style settings in which every setter returns this for chaining; ints left at
     * Integer.MIN_VALUE and null strings are treated as unset.
     */
    public static class Options {

        private String message;
        private int messageId = Integer.MIN_VALUE;
        private int messageColor = Integer.MIN_VALUE;
        private String icon;
        private int iconColor = Integer.MIN_VALUE;
        private int backgroundColor = Integer.MIN_VALUE;
        private String action;
        private int actionId = Integer.MIN_VALUE;
        private int actionColor = Integer.MIN_VALUE;

        /**
         * In seconds; 0 or less keeps the length chosen from permanent.
         */
        private int duration;
        /**
         * Defaults to true, so a snackbar stays until dismissed unless setPermanent(false) is
         * called or a positive duration is set.
         */
        private boolean permanent = true;

        public int getMessageId() {
            return messageId;
        }

        public int getActionId() {
            return actionId;
        }

        public String getMessage() {
            return message;
        }

        public int getMessageColor() {
            return messageColor;
        }

        public String getIcon() {
            return icon;
        }

        public int getIconColor() {
            return iconColor;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getActionColor() {
            return actionColor;
        }

        public String getAction() {
            return action;
        }

        public int getDuration() {
            return duration;
        }

        public boolean isPermanent() {
            return permanent;
        }

        public Options setMessage(String message) {
            this.message = message;
            return this;
        }

        public Options setMessageColor(int messageColor) {
            this.messageColor = messageColor;
            return this;
        }

        public Options setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public Options setIconColor(int iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        public Options setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Options setAction(String action) {
            this.action = action;
            return this;
        }

        public Options setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Options setPermanent(boolean permanent) {
            this.permanent = permanent;
            return this;
        }

        public Options setMessageId(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Options setActionId(int actionId) {
            this.actionId = actionId;
            return this;
        }

        public Options setActionColor(int actionColor) {
            this.actionColor = actionColor;
            return this;
        }
    }
}
