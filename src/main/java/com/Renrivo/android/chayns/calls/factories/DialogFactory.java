/*
 * Declares input, select, Facebook friends, date, time and plain dialogs and a snackbar. Each
 * takes its configuration as arguments and delivers the user's answer through a Callback typed to
 * the response class of the matching call.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;

import java.util.ArrayList;

public interface DialogFactory {
    void showInputDialog(ShowDialogCall.Dialog dialog, Callback<ShowInputDialogCall.DialogInputResponse> callback);

    /**
     * Each SelectDialogListItem carries its own initial selection flag, which can be changed
     * through setSelected; the result is a ShowSelectDialogCall.ShowSelectDialogCallResponse.
     */
    void showSelectDialog(ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> selectDialogList, Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> callback);

    void showFBFriendsDialog(ShowDialogCall.Dialog dialog, ArrayList<String> selectedFriends, Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> callback);

    /**
     * The limits and the preselected date are longs, and the chosen value comes back as a Long
     * through the callback.
     */
    void showDateDialog(long minDate, long maxDate, long selectedDate, String buttonOK, String buttonCancel, Callback<Long> callback);

    void showTimeDialog(long minTime, long maxTime, long selectedTime, boolean is24Hour, String primaryButton, String secondaryButton, Callback<Long> callback);

    /**
     * Takes ten positional arguments with several adjacent ints and strings, so the compiler
     * cannot catch swapped colour, duration or image values; callers must keep the order exact.
     */
    void showSnackbar(String text, int textColor, String buttonText, int buttonColor, String iconUrl, int iconColor, int duration, boolean showPImage, int image, Callback<ShowSnackbarCall.Response> callback);

    void showDialog(ShowDialogCall.Dialog dialog, Callback<ShowDialogCall.ButtonTypes> callback);
}
