/*
 * Shows a native date, time or combined date-then-time picker and returns the chosen value to a
 * JavaScript callback. getType maps the numeric type to a picker mode, and the three input
 * timestamps are each multiplied by 1000 before use. Each dialog's result is wrapped in
 * DateTimePickerCallResponse and injected into the callback. In the combined mode the date dialog
 * runs first and its result seeds the time dialog.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class DateTimePickerCall extends BaseChaynsCall {

    /**
     * Picker mode code, matched against DatePickerType values: 1 is date, 2 is time and 4 is date
     * followed by time.
     */
    @JSONRequired
    private int type;
    /**
     * Initial value plus lower and upper bounds; absent fields stay 0 and so reach the dialogs as
     * 0.
     */
    private long selectedDate;
    private long minDate;
    private long maxDate;
    private String title;
    private String message;

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        long lTimestamp = -1;
        try {
            lTimestamp = selectedDate * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        long tminDate = -1;
        try {
            tminDate = minDate * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        long tmaxDate = -1;
        try {
            tmaxDate = maxDate * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copied into final locals so the anonymous callbacks below can capture them; these locals
        // shadow the fields of the same name.
        final long minDate = tminDate;
        final long maxDate = tmaxDate;
        final long timestamp = lTimestamp;

        switch (getType()) {
            case date:
                _requestHandler.getCallInterface().showDateDialog(timestamp, minDate, maxDate, title, message, new Callback<Long>() {
                    @Override
                    public void callback(Long value) {

                        injectJavascript(_requestHandler, callback, new DateTimePickerCallResponse(value));
                    }
                });
                break;
            case time:
                _requestHandler.getCallInterface().showTimeDialog(timestamp, minDate, maxDate, true, title, message, new Callback<Long>() {
                    @Override
                    public void callback(Long value) {

                        injectJavascript(_requestHandler, callback, new DateTimePickerCallResponse(value));
                    }
                });
                break;
            case dateTime:
                _requestHandler.getCallInterface().showDateDialog(timestamp, minDate, maxDate, title, message, new Callback<Long>() {
                    @Override
                    public void callback(Long value) {
                        // A negative date result skips the time dialog and is returned unchanged.
                        // Otherwise it is multiplied by 1000, the same factor applied to
                        // selectedDate, and becomes the time dialog's starting value under the
                        // same bounds.
                        if (value >= 0) {
                            _requestHandler.getCallInterface().showTimeDialog(value * 1000, minDate, maxDate, false, title, message, new Callback<Long>() {
                                @Override
                                public void callback(Long value) {
                                    injectJavascript(_requestHandler, callback, new DateTimePickerCallResponse(value));
                                }
                            });
                        } else {
                            injectJavascript(_requestHandler, callback, new DateTimePickerCallResponse(value));
                        }

                    }
                });
                break;
        }

    }

    /**
     * Linear search for the constant whose value equals type. Codes with no match fall back to
     * dateTime, so a type of 0 or 3 opens the date dialog followed by the time dialog.
     */
    private DatePickerType getType() {
        DatePickerType retval = DatePickerType.dateTime;

        for (int i = 0; i < DatePickerType.values().length; i++) {
            if (DatePickerType.values()[i].getValue() == type) {
                retval = DatePickerType.values()[i];
                break;
            }
        }
        return retval;
    }

    private enum DatePickerType {

        date(1),
        time(2),
        dateTime(4);

        private int value;

        DatePickerType(final int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Carries the picked value back to the page exactly as the dialog callback delivered it, with
     * no division by 1000.
     */
    private class DateTimePickerCallResponse {

        private long selectedDate;

        public DateTimePickerCallResponse(final long _selectedDate) {
            selectedDate = _selectedDate;
        }
    }
}
