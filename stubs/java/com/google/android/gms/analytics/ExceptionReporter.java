// Stand-in for Google Play services analytics' com.google.android.gms.analytics.ExceptionReporter:
// an uncaught-exception handler that sends a fatal exception hit to its tracker and then hands the
// exception on to the handler it replaced.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker m_tracker;
    private final Thread.UncaughtExceptionHandler m_original;
    private ExceptionParser m_parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
        m_tracker = tracker;
        m_original = original;
    }

    public void setExceptionParser(ExceptionParser parser) {
        m_parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        String description = m_parser != null ? m_parser.getDescription(thread.getName(), t) : String.valueOf(t);
        m_tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(true).build());
        if (m_original != null) {
            m_original.uncaughtException(thread, t);
        }
    }
}
