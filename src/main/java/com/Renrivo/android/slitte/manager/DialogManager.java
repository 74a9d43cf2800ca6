/*
 * Builds and shows the app's dialogs through static helpers, mostly on ChaynsAlertDialog coloured
 * by the shared ColorManager. The text dialogs go through one private create() path, which lets
 * only one of them be visible at a time. The input, checkbox-list, custom-view, radio and
 * permission dialogs are built and shown directly. State is kept in static fields: the dialog from
 * create() that is currently tracked, a dialog slot cleared by hideNoConnectionDialog(), and a
 * flag that lets the permission dialog appear only once while the class is loaded.
 */
package com.Renrivo.android.slitte.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IPushPreferenceChange;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.DialogCheckBoxAdapter;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsAlertDialog;

/**
 * An enum with a single constant; every helper is static, so callers use the class name and never
 * need INSTANCE.
 */
public enum DialogManager
{
    INSTANCE;

    /**
     * Set on the first permission dialog with a callback and never reset here, so later requests
     * are answered with 0 without showing anything.
     */
    private static boolean m_permissionDialogShown;

    /**
     * The last dialog handed out by create(); while it is showing, create() shows no further
     * dialog and returns this one instead.
     */
    private static Dialog m_ShowOnceDialog = null;

    /**
     * Only read and cleared by hideNoConnectionDialog(); it stays null unless other code assigns
     * it.
     */
    private static Dialog m_NoConnectionDialog = null;

    /**
     * Behaves exactly like the one-button show(): the button text and listener go into create()'s
     * negative-button slot, with no positive button.
     */
    public static Dialog showPushDialog(final Activity _activity, final
    String _strTitleText, final String _strText, final String
    _strButton1Text, final View.OnClickListener _oclButton1, final boolean
    _bIsCancelable)
    {
        Logger.enter();

        return create(_activity, _strTitleText, _strText, _strButton1Text, _oclButton1, null, null, _bIsCancelable);
    }

    /**
     * Shows a dialog with only one button
     * 
     * @param _activity
     *            The used Activity
     * @param _strTitleText
     *            The text for the title
     * @param _strText
     *            The text for the dialog
     * @param _strButtonNegativText
     *            Text for the negative button
     * @param _oclButtonNegativ
     *            Listener for the negative button
     * @param _bIsCancelable
     *            is cancelable
     * @return the dialog
     */
    public static Dialog show(final Activity _activity, final String _strTitleText, final String _strText, final String
    _strButtonNegativText, final View.OnClickListener _oclButtonNegativ, final
    boolean
    _bIsCancelable)
    {
        Logger.enter();

        return create(_activity, _strTitleText, _strText, _strButtonNegativText, _oclButtonNegativ, null, null, _bIsCancelable);
    }

    /**
     * Shows a dialog with two buttons
     * 
     * @param _activity
     *            The used Activity
     * @param _strTitleText
     *            The text for the title
     * @param _strText
     *            The text for the dialog
     * @param _strButtonNegativText
     *            Text for the negative button
     * @param _oclButtonNegativ
     *            Listener for the negative button
     * @param _bIsCancelable
     *            is cancelable
     * @return the dialog
     */
    public static Dialog show(final Activity _activity, final String _strTitleText, final String _strText, final String
    _strButtonNegativText, final View.OnClickListener _oclButtonNegativ, final
    String
    _strButtonPositivText, final View.OnClickListener _oclButtonPositiv, final
    boolean _bIsCancelable)
    {
        Logger.enter();

        return create(_activity, _strTitleText, _strText, _strButtonNegativText, _oclButtonNegativ,
            _strButtonPositivText,
            _oclButtonPositiv, _bIsCancelable);
    }

    /**
     * Shared path for the text dialogs. Title and buttons are added only for non-empty texts, so a
     * null or "" label leaves that button out. Showing is posted to the UI thread and happens only
     * for a live, non-finishing activity, and only if no tracked dialog is visible. On the UI
     * thread, runOnUiThread runs at once, so the new dialog is already showing by the second check
     * and is returned. If another dialog is visible, that older dialog is returned and the new one
     * is dropped.
     */
    @SuppressLint("InlinedApi")
    private static Dialog create(final Activity _activity, final String _strTitleText, final String _strText, final
    String
    _strButtonNegativText, final View.OnClickListener _oclButtonNegativ, final
    String
    _strButtonPositivText, final View.OnClickListener _oclButtonPositiv, final
    boolean
    _bIsCancelable)
    {
        Logger.enter();

        final ChaynsAlertDialog dialogBuild = new ChaynsAlertDialog(_activity);

        dialogBuild.setColorManager(ColorManager.getINSTANCE());

        dialogBuild.setCancelable(_bIsCancelable);

        dialogBuild.setMessage(_strText);

        if (!TextUtils.isEmpty(_strTitleText))
        {
            dialogBuild.setTitle(_strTitleText);
        }

        if (!TextUtils.isEmpty(_strButtonNegativText))
        {
            dialogBuild.setNegativeButton(_strButtonNegativText, _oclButtonNegativ);
        }

        if (!TextUtils.isEmpty(_strButtonPositivText))
        {
            dialogBuild.setPositiveButton(_strButtonPositivText, _oclButtonPositiv);
        }

        // For a null or finishing activity nothing is shown, but the built dialog can still be
        // stored and returned unshown by the next check.
        if ((_activity != null) && !_activity.isFinishing())
        {
            _activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if ((DialogManager.m_ShowOnceDialog == null) || !DialogManager.m_ShowOnceDialog.isShowing())
                    {
                        DialogManager.m_ShowOnceDialog = dialogBuild;

                        DialogManager.m_ShowOnceDialog.show();
                    }
                }
            });
        }

        // Repeats the check off the runnable, so the caller gets a non-null dialog even when the
        // runnable has not run yet or did not run at all.
        if ((DialogManager.m_ShowOnceDialog == null) || !DialogManager.m_ShowOnceDialog.isShowing())
        {
            DialogManager.m_ShowOnceDialog = dialogBuild;
        }

        return DialogManager.m_ShowOnceDialog;
    }

    /**
     * Sets a text to a given dialog
     * 
     * @param _dialog
     *            The dialog
     * @param _strText
     *            The text
     */
    public static void setText(Dialog _dialog, String _strText)
    {
        Logger.enter();

        // Works only on dialogs whose layout contains R.id.tvText; for any other dialog the lookup
        // gives null and nothing changes.
        if (_dialog != null)
        {
            // getting the text view
            TextView tvText = (TextView)_dialog.findViewById(R.id.tvText);

            if (tvText != null)
            {
                // An empty or null text hides the view with GONE, so it takes no space, instead of
                // showing a blank line.
                if (!TextUtils.isEmpty(_strText))
                {
                    tvText.setText(_strText);
                    tvText.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows an Dialog with Ok button
     * 
     * @param _strText
     * @param _onClickListenerOk
     * @param _activity
     * @param _bIsCancelable
     * @return the dialog
     */
    public static Dialog showOkDialog(Activity _activity, String _strText, View.OnClickListener _onClickListenerOk, boolean
    _bIsCancelable)
    {
        // _activity must be non-null here because the OK label is read from it, even though
        // create() itself tolerates a null activity.
        Logger.enter();

        return DialogManager.show(_activity, null,
            _strText,
            _activity.getString(R.string.ok),
            _onClickListenerOk,
            _bIsCancelable);
    }

    /**
     * Hides the no connection dialog
     */
    public static void hideNoConnectionDialog()
    {
        Logger.enter();

        // The reference is cleared whether or not the dialog was still visible, so a second call
        // does nothing.
        if (DialogManager.m_NoConnectionDialog != null)
        {
            if (DialogManager.m_NoConnectionDialog.isShowing())
            {
                DialogManager.m_NoConnectionDialog.dismiss();
            }

            DialogManager.m_NoConnectionDialog = null;
        }
    }

    /**
     * Shows an dialog when the user orders the first time in w/ application
     * 
     * @param _activity
     * @param _oclOk
     * @param _oclCancel
     */
    public static void showFirstOrderDialog(Activity _activity, View.OnClickListener _oclOk, View.OnClickListener _oclCancel)
    {
        Logger.enter();

        // Not cancelable, so the user has to answer with OK or cancel. The returned dialog is not
        // kept, and all strings come from the application context rather than the activity.
        DialogManager.show(_activity, SlitteApp.getAppContext().getString(R.string.first_order_notification_title),
            SlitteApp.getAppContext().getString(R.string.first_order_notification_text),
            SlitteApp.getAppContext().getString(R.string.ok),
            _oclOk,
            SlitteApp.getAppContext().getString(R.string.cancel),
            _oclCancel,
            false);
    }

    /**
     * Shows a dialog with two buttons
     * 
     * @param _activity
     *            The used Activity
     * @param _iTitleStringId
     *            The id of the string resource to show as the titel text
     * @param _strText
     *            The text for the dialog
     * @param _onClickListenerYes
     *            Listener for the negative button
     * @param _onClickListenerNo
     *            Listener for the positive button
     * @param _bIsCancelable
     *            is cancelable
     * @return the dialog
     */
    public static Dialog showYesNoDialog(Activity _activity, int _iTitleStringId, String _strText, View.OnClickListener
    _onClickListenerYes, View.OnClickListener _onClickListenerNo, boolean
    _bIsCancelable)
    {
        Logger.enter();

        // Stays null for the -1 case; create() then skips setTitle because the text is empty.
        String _strTitle = null;

        // -1 means no title; any other value must be a valid string resource id. The built title
        // is set on the dialog by create().
        if (_iTitleStringId != -1)
        {
            _strTitle = SlitteApp.getAppContext().getString(_iTitleStringId);
        }

        // Yes goes into the negative-button slot and No into the positive one, which fixes where
        // each appears in the dialog.
        return show(_activity, _strTitle, _strText,
            SlitteApp.getAppContext().getString(R.string.yes),
            _onClickListenerYes,
            SlitteApp.getAppContext().getString(R.string.no),
            _onClickListenerNo,
            _bIsCancelable);
    }

    public static ProgressDialog showProgressDialog(Activity _acActivity, String _title, String _message)
    {

        // Built with the activity context, so the activity must still be alive when this is
        // called.
        final ProgressDialog dlg = new ProgressDialog(_acActivity);
        // Not cancelable by the user, so the caller has to dismiss the returned dialog itself.
        dlg.setCancelable(false);
        dlg.setProgress(0);
        dlg.setMessage(_message);

        dlg.show();
        return dlg;
    }

    public static void showComboBoxDialogNew(Activity _activity, final DialogCheckBoxAdapter _adapter, final
    IPushPreferenceChange
    _onchange)
    {
        // Item 0 acts as a master switch for items 1 and 2. Switching it off clears both, and
        // switching any other item on turns item 0 back on. _onchange must be non-null because
        // item clicks call it without a check, and turning item 0 off needs an adapter with at
        // least three items.
        Logger.enter();

        ListView listView = new ListView(_activity);
        listView.setDivider(SlitteApp.getAppContext().getResources().getDrawable(android.R.drawable.divider_horizontal_dark));

        listView.setAdapter(_adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position, long itemId)
            {
                // The clicked item is toggled first, so the checks below see its new state.
                _adapter.getItem(position).setActive(!_adapter.getItem(position)
                                                                           .getActive());

                if (position == 0 && !_adapter.getItem(0).getActive())
                {
                    _adapter.getItem(1).setActive(false);
                    _onchange.callback(1, _adapter.getItem(1).getActive());
                    _adapter.getItem(2).setActive(false);
                    _onchange.callback(2, _adapter.getItem(1).getActive());
                }

                else if (position != 0 && _adapter.getItem(position).getActive())
                {
                    _adapter.getItem(0).setActive(true);
                    _onchange.callback(0, _adapter.getItem(0).getActive());
                }

                // The clicked position is always reported last, after any linked items have been
                // reported.
                _onchange.callback(position, _adapter.getItem(position).getActive());
            }
        });

        // Passes the same listener to the adapter, so changes made through the adapter's own views
        // reach it as well.
        _adapter.setOnChangeListener(_onchange);
        ChaynsAlertDialog b = new ChaynsAlertDialog(_activity);
        b.setColorManager(ColorManager.getINSTANCE());
        // Not cancelable, so the dialog is left through its OK button, and the dismiss listener
        // below is where the caller hears it closed.
        b.setCancelable(false);
        b.setPositiveButton(_activity.getString(R.string.ok), new View.OnClickListener()
        {
            // Empty on purpose: OK does nothing of its own, and the selections were already
            // reported item by item.
            public void onClick(View _view)
            {
            }
        });
        b.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                if (_onchange != null)
                {
                    _onchange.dialogClosed();
                }
            }
        });
        b.setView(listView);

        b.show();

    }

    public static Dialog showCustomViewDialog(final Activity _activity, final View _customView, final String
    _positiveText, final ICallback _positive, final String _negativeText, final ICallback
    _negative)
    {
        ChaynsAlertDialog dialog = new ChaynsAlertDialog(_activity);
        dialog.setColorManager(ColorManager.getINSTANCE());
        dialog.setView(_customView);

        // A button is added only for a non-null label; an empty string still creates one. Each
        // click calls its callback only if that callback is non-null.
        if (_positiveText != null)
        {
            dialog.setNegativeButton(_positiveText, new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    if (_positive != null)
                    {
                        _positive.callback();
                    }
                }
            });
        }

        if (_negativeText != null)
        {
            dialog.setPositiveButton(_negativeText, new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    if (_negative != null)
                    {
                        _negative.callback();
                    }
                }
            });
        }

        dialog.show();

        return dialog;
    }

    /**
     * Short overloads fill the full form with sentinels: -1 for message id (no message), -1 for
     * maxNumber (no upper limit) and -1 for automaticHideSeconds (no auto-hide).
     */
    public static void showInputDialog(final Context _context, final IValueCallback<String> _callback, String
    defaultValue)
    {
        DialogManager.showInputDialog(_context, _callback, defaultValue, false);
    }

    public static void showInputDialog(final Context _context, final IValueCallback<String> _callback, String
    defaultValue, final boolean number)
    {
        DialogManager.showInputDialog(_context, -1, _callback, defaultValue, number, -1, -1);
    }

    public static void showInputDialog(final Context _context, final IValueCallback<String> _callback, String
    defaultValue, final boolean number, int maxNumber)
    {
        DialogManager.showInputDialog(_context, -1, _callback, defaultValue, number, maxNumber, -1);
    }

    /**
     * Text mode with no default value, used when only a message and an optional timeout are
     * needed.
     */
    public static void showInputDialog(final Context _context, final int _resMessageID, final IValueCallback<String>
    _callback, final int automaticHideSeconds)
    {
        DialogManager.showInputDialog(_context, _resMessageID, _callback, null, false, -1, automaticHideSeconds);
    }

    public static void showInputDialog(final Context _context, final int _resMessageID, final IValueCallback<String>
    _callback, String defaultValue, final boolean number, final int maxNumber, final int automaticHideSeconds)
    {
        final ChaynsAlertDialog alert = new ChaynsAlertDialog(_context);
        alert.setColorManager(ColorManager.getINSTANCE());

        // Only positive ids are set as the message, so the -1 sentinel and 0 leave the dialog
        // without text.
        if (_resMessageID > 0)
        {
            alert.setMessage(_resMessageID);
        }

        alert.setCancelable(false);
        // Set an EditText view to get user input
        final EditText input = new EditText(_context);
        input.setTextColor(ColorManager.getINSTANCE().getBodyText());
        input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (defaultValue != null)
        {
            input.setText(defaultValue);
        }

        // Number mode asks for a numeric keyboard. Otherwise the input type masks the typed
        // characters.
        if (number)
        {
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        else
        {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        alert.setView(input);

        alert.setPositiveButton(_context.getString(R.string.ok), new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Concatenating with "" turns the Editable into a String. Cancel and timeout send
                // null instead, so the callback can tell a confirmed value from no answer.
                String value = input.getText() + "";

                if (_callback != null)
                {
                    _callback.callback(value);
                }

            }
        });

        alert.setNegativeButton(_context.getString(R.string.cancel), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (_callback != null)
                {
                    _callback.callback(null);
                }
            }
        });

        alert.show();

        // The button is looked up only after show() and then enabled or disabled by the text
        // watcher below.
        final View buttonPositive = alert.getPositiveButton();

        input.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String value = input.getText() + "";

                // Number mode: OK is enabled only for a parsable, non-negative int. A value that
                // parseInt rejects, such as "1.5", or a negative one, such as "-3", leaves
                // intValue below 0 and disables OK.
                if (number && value.trim().length() > 0)
                {
                    int intValue = -1;

                    try
                    {
                        intValue = Integer.parseInt(value);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    boolean hasValue = intValue >= 0;

                    if (hasValue)
                    {
                        // Values above the limit are clamped by rewriting the text. With maxNumber
                        // 10, typing "25" sets "10", which fires this watcher again with 10 and
                        // leaves OK enabled.
                        if (maxNumber >= 0 && intValue > maxNumber)
                        {
                            input.setText("" + maxNumber);
                        }

                        buttonPositive.setEnabled(true);
                    }
                    else
                    {
                        buttonPositive.setEnabled(false);
                    }
                }
                else
                {
                    // Text mode: OK is enabled only when the input holds something other than
                    // whitespace.
                    boolean hasValue = value.trim().length() <= 0 ? false : true;
                    buttonPositive.setEnabled(hasValue);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // OK starts disabled, even with a default value, and is re-evaluated only when the text
        // changes.
        buttonPositive.setEnabled(false);

        // The delay is given in milliseconds, so 30 seconds becomes 30000 ms. When it runs, a
        // dialog that is still open is closed and the callback gets null, just as with Cancel. A
        // dialog already closed is left alone.
        if (automaticHideSeconds > 0)
        {
            new Handler(_context.getMainLooper()).postDelayed(new Runnable()
            {
                public void run()
                {
                    if (alert != null && alert.isShowing())
                    {
                        try
                        {
                            alert.dismiss();

                            if (_callback != null)
                            {
                                _callback.callback(null);
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }, automaticHideSeconds * 1000);
        }
    }

    public static void showRadioButtonDialog(Activity _activity, CharSequence[] _items, int _selectedItem,
                                             final DialogInterface.OnClickListener _onclickListener)
    {
        // _selectedItem is the row checked at first; Android treats -1 as no checked row.
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setSingleChoiceItems(_items, _selectedItem, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The listener is called without a null check and before the dialog closes, so it
                // must be non-null. Any pick closes the dialog at once, with no confirm button.
                _onclickListener.onClick(dialog, which);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Shows the permission reason dialog once; the callback gets 1, 0 or -1
     *
     * @param context
     * @param message
     * @param callback
     */
    public static void showPermissionReasonDialog(Context context, final int message, final IValueCallback<Integer>
    callback)
    {
        // The flag is set before the dialog is shown, so a second request made while the first
        // dialog is still open also gets 0 at once. With a null callback nothing happens and the
        // flag stays unset.
        if (!m_permissionDialogShown && callback != null)
        {
            m_permissionDialogShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
            builder.setMessage(message);
            // The dialog can be cancelled with back or an outside touch. No cancel listener is
            // set, so the callback then gets no value at all.
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.STR_PERMISSION_DIALOG_OK, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    callback.callback(1);
                }
            });

            builder.setNeutralButton(R.string.STR_PERMISSION_DIALOG_CANCEL, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    callback.callback(0);
                }
            });

            builder.setNegativeButton(R.string.STR_PERMISSION_DIALOG_NO, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    callback.callback(-1);
                }
            });

            builder.show();
        }
        else if (callback != null)
        {
            callback.callback(0);
        }
    }
}
