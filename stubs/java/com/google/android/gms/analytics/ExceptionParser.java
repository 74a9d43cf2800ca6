// Stand-in for Google Play services analytics' com.google.android.gms.analytics.ExceptionParser
// (not served by any registry in a version that pairs with the location API the app uses).
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
