/*
 * Static logging facade. The overloads that take a tag pass a level, tag and message to logIt,
 * whose body is empty, and the single-argument overloads do nothing with their input. Of the
 * methods shown, only extractClassName and logHeap compute anything.
 */
package com.Renrivo.android.helpers;

import android.os.Debug;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.DecimalFormat;

/**
 * Logger
 */
public class Logger {

    /**
     * eLogLevel
     */
    private enum eLogLevel {
        /**
         * Passed to logIt to mark the severity of a tagged message.
         */
        DEBUG, VERBOSE, WARNING, INFO, ERROR
    }

    /**
     * extractClassName
     * @param _strFullClassName
     * @return extractedClassName
     */
    public static String extractClassName(@NonNull final String _strFullClassName) {
        String strClassName = _strFullClassName;
        String strClassPath = "";

        if (_strFullClassName.contains("$")) { // inner class
            strClassName = _strFullClassName.substring(_strFullClassName.indexOf("$") + 1);
            strClassPath = _strFullClassName.substring(0, _strFullClassName.indexOf("$"));
        } else if (_strFullClassName.contains(".")) {
            strClassName = _strFullClassName.substring(_strFullClassName.lastIndexOf(".") + 1);
            strClassPath = _strFullClassName.substring(0, _strFullClassName.indexOf("."));
        }

        // Bytes 48 to 57 are the ASCII digits 0 to 9.
        if (strClassName.length() > 0 && strClassName.getBytes()[0] >= 48 && strClassName.getBytes()[0] <= 57) { // anonymous class, digit
            strClassName = extractClassName(strClassPath);
        }
        return strClassName;
    }

    /**
     * enter
     */
    public static void enter() {
    }

    /**
     * enter
     * @param _strMethodName
     */
    public static void enter(@NonNull final String _strMethodName) {
    }

    /**
     * d
     * @param _strMessage
     */
    public static void d(@NonNull final String _strMessage) {
    }

    public static void d(String _strTag, @NonNull final String _strMessage) {
        // The tagged overloads differ only in the eLogLevel they pass to logIt.
        logIt(eLogLevel.DEBUG, _strTag, _strMessage);
    }

    /**
     * i
     * @param _strMessage
     */
    public static void i(@NonNull final String _strMessage) {
    }

    public static void i(String _strTag, @NonNull final String _strMessage) {
        logIt(eLogLevel.INFO, _strTag, _strMessage);
    }

    /**
     * v
     * @param _strMessage
     */
    public static void v(@NonNull final String _strMessage) {
    }

    public static void v(String _strTag, @NonNull final String _strMessage) {
        logIt(eLogLevel.VERBOSE, _strTag, _strMessage);
    }

    /**
     * w
     * @param _strMessage
     */
    public static void w(@NonNull final String _strMessage) {
    }

    public static void w(String _strTag, @NonNull final String _strMessage) {
        logIt(eLogLevel.WARNING, _strTag, _strMessage);
    }

    /**
     * e
     * @param _strMessage
     */
    public static void e(@NonNull final String _strMessage) {
    }

    public static void e(String _strTag, @NonNull final String _strMessage) {
        logIt(eLogLevel.ERROR, _strTag, _strMessage);
    }

    /**
     * toImplement
     */
    public static void toImplement() {
    }

    /**
     * toImplement
     * @param _strMessage
     */
    public static void toImplement(@Nullable final String _strMessage) {
    }

    /**
     * logHeap
     */
    public static void logHeap() {
        // Uses the frame three entries into the current thread's stack trace to name the place
        // logHeap was called from.
        String strClassName = Logger.extractClassName(Thread.currentThread().getStackTrace()[3].getClassName());

        // Dividing by 1048576 (1024 × 1024) turns bytes into megabytes, so 5242880 bytes prints as
        // 5.00.
        Double allocated = (double) Debug.getNativeHeapAllocatedSize() / ((double) 1048576);
        Double available = (double) Debug.getNativeHeapSize() / 1048576.0;
        Double free = (double) Debug.getNativeHeapFreeSize() / 1048576.0;
        DecimalFormat df = new DecimalFormat();
        // Together these fix the output to exactly two decimals.
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        // Both reports go through the single-argument i overload.
        Logger.i("debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + strClassName + "]");
        Logger.i("debug.memory: allocated: " + df.format(Runtime.getRuntime().totalMemory() / 1048576.0) + "MB of " + df.format(Runtime.getRuntime().maxMemory() / 1048576.0) + "MB (" + df.format(Runtime.getRuntime().freeMemory() / 1048576.0) + "MB free)");
    }

    /**
     * logIt
     * @param _eDebugLevel
     * @param _strTag
     * @param _strMessage
     */
    private static void logIt(final eLogLevel _eDebugLevel, @NonNull final String _strTag, @NonNull final String _strMessage) {
    }

    /**
     * e
     * @param _strMessage
     * @param _e
     */
    public static void e(@NonNull final String _strMessage, final Exception _e) {
    }

    /**
     * e
     * @param _strMessage
     * @param _e
     * @param _fLogCause
     */
    public static void e(@NonNull final String _strMessage, final Exception _e, final boolean _fLogCause) {
    }

    /**
     * e
     * @param _strMessage
     * @param _me
     */
    public static void e(@NonNull final String _strMessage, final OutOfMemoryError _me) {
    }

    /**
     * e
     * @param _strMessage
     * @param _me
     * @param _fLogCause
     */
    public static void e(@NonNull final String _strMessage, final OutOfMemoryError _me, final boolean _fLogCause) {
    }
}
