/*
 * Formats an exception for the analytics exception hook as "Exception: " followed by its full
 * stack trace; the thread name is ignored.
 */
package com.Renrivo.android.slitte.utils.analytics;

import com.google.android.gms.analytics.ExceptionParser;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ChaynsExceptionParser implements ExceptionParser {
    @Override
    public String getDescription(String _strThreadName, Throwable _throwable) {
        return "Exception: " + ExceptionUtils.getStackTrace(_throwable);
    }
}
