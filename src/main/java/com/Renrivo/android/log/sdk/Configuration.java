/*
 * Holds the logger's settings and turns them into yes/no decisions: whether an entry of a given
 * LogLevel may be sent, and whether output may be printed to the console or around a send. Sending
 * and printing levels are bit masks built from the public flag constants, so combinations are made
 * with |. Three setters (sending level, flush mode, flush time) report each change to an optional
 * IConfiguration listener passed at construction, while the other setters only store the value.
 * The package-private getters are read by the rest of the SDK.
 */
package com.Renrivo.android.log.sdk;

public class Configuration {

    private IConfiguration iConfiguration;

    /**
     * Flush interval presets; getFlushTime exposes only the int value (5, 10 or 60), not the
     * constant itself.
     */
    public enum FLUSH_TIME {
        FAST(5),
        DEFAULT(10),
        SLOW(60);

        private int value;

        private FLUSH_TIME(int value) {
            this.value = value;
        }

        int getValue() {
            return this.value;
        }
    }

    /**
     * With WLAN, LoggingService.sendEntries gives up unless Utils.isWifiConnected is true; with
     * ALWAYS, any connection reported by Utils.isConnected is enough.
     */
    public enum NETWORK_TYPE {
        ALWAYS,
        WLAN
    }

    public static int FLUSH_MODE_TIME = 1;
    public static int FLUSH_MODE_COUNT = 2;
    /**
     * AUTO has both bits set: 1|2 = 3.
     */
    public static int FLUSH_MODE_AUTO = FLUSH_MODE_TIME | FLUSH_MODE_COUNT;

    public static int SENDING_LEVEL_REQUEST = 1;
    public static int SENDING_LEVEL_INFORMATION = 2;
    public static int SENDING_LEVEL_WARNING = 4;
    public static int SENDING_LEVEL_ERROR = 8;
    public static int SENDING_LEVEL_CRITICAL = 16;
    public static int SENDING_LEVEL_DISABLE = 32;

    /**
     * ALL is 1|2|4|8|16 = 31 and leaves out DISABLE (32), so a sendingLevel of DISABLE shares no
     * bit with any real level.
     */
    public static int SENDING_LEVEL_ALL = SENDING_LEVEL_REQUEST | SENDING_LEVEL_INFORMATION | SENDING_LEVEL_WARNING | SENDING_LEVEL_ERROR | SENDING_LEVEL_CRITICAL;

    public static int PRINT_LEVEL_CONSOLE_INFORMATION = 1;
    public static int PRINT_LEVEL_CONSOLE_WARNING = 2;
    public static int PRINT_LEVEL_CONSOLE_ERROR = 4;
    public static int PRINT_LEVEL_CONSOLE_CRITICAL = 8;
    /**
     * Console flags use the low four bits (ALL = 15) and the send flags below use the next four
     * (ALL = 240), so one printLevel int can hold both groups.
     */
    public static int PRINT_LEVEL_CONSOLE_ALL = PRINT_LEVEL_CONSOLE_INFORMATION | PRINT_LEVEL_CONSOLE_WARNING | PRINT_LEVEL_CONSOLE_ERROR | PRINT_LEVEL_CONSOLE_CRITICAL;

    public static int PRINT_LEVEL_SEND_INFORMATION = 16;
    public static int PRINT_LEVEL_SEND_WARNING = 32;
    public static int PRINT_LEVEL_SEND_ERROR = 64;
    public static int PRINT_LEVEL_SEND_CRITICAL = 128;
    public static int PRINT_LEVEL_SEND_ALL = PRINT_LEVEL_SEND_INFORMATION | PRINT_LEVEL_SEND_WARNING | PRINT_LEVEL_SEND_ERROR | PRINT_LEVEL_SEND_CRITICAL;

    /**
     * 15 | 240 = 255, every console and send flag.
     */
    public static int PRINT_LEVEL_ALL = PRINT_LEVEL_CONSOLE_ALL | PRINT_LEVEL_SEND_ALL;

    private String identifier;

    /**
     * These defaults hold until a setter replaces them; flushCount and maxEntries stay positive
     * because their setters ignore values of zero or less.
     */
    private int flushCount = 100;
    private FLUSH_TIME flushTime = FLUSH_TIME.DEFAULT;
    private int maxEntries = 200;
    private NETWORK_TYPE networkType = NETWORK_TYPE.ALWAYS;
    private int flushMode = FLUSH_MODE_AUTO;
    private int sendingLevel = SENDING_LEVEL_ALL;
    private int printLevel = PRINT_LEVEL_ALL;

    private boolean useGZIP = true;
    private boolean debugMode = false;
    private boolean testServer = false;

    /**
     * Notified after setSendingLevel, setFlushMode or a non-null setFlushTime; it receives this
     * same instance, so it reads the new value through the getters.
     */
    interface IConfiguration {
        void onConfigurationChanged(Configuration config);
    }

    /**
     * Without a listener, every change is stored silently.
     */
    Configuration() {

    }

    Configuration(IConfiguration iConfiguration) {
        this.iConfiguration = iConfiguration;
    }

    public void setTestServer(boolean testServer) {
        this.testServer = testServer;
    }

    public void setFlushCount(int maxCount) {
        if (maxCount > 0) {
            this.flushCount = maxCount;
        }
    }

    public void setMaxEntries(int maxEntries) {
        if (maxEntries > 0) {
            this.maxEntries = maxEntries;
        }
    }

    public void setNetworkType(NETWORK_TYPE networkType) {
        if (networkType != null) {
            this.networkType = networkType;
        }
    }

    /**
     * Any int is accepted, including DISABLE or a combination of flags; the listener is told even
     * when the value did not change.
     */
    public void setSendingLevel(int sendingLevel) {
        this.sendingLevel = sendingLevel;
        if (iConfiguration != null) {
            iConfiguration.onConfigurationChanged(this);
        }
    }

    public void setPrintLevel(int printLevel) {
        this.printLevel = printLevel;
    }

    public void setUseGZIP(boolean useGZIP) {
        this.useGZIP = useGZIP;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Accepts any int, not only the three FLUSH_MODE constants, and notifies the listener.
     */
    public void setFlushMode(int flushMode) {
        this.flushMode = flushMode;
        if (iConfiguration != null) {
            iConfiguration.onConfigurationChanged(this);
        }
    }

    /**
     * A null time is ignored and triggers no notification.
     */
    public void setFlushTime(FLUSH_TIME time) {
        if (time != null) {
            this.flushTime = time;
            if (iConfiguration != null) {
                iConfiguration.onConfigurationChanged(this);
            }
        }
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    int getFlushMode() {
        return this.flushMode;
    }

    /**
     * Returns the preset's int, e.g. 10 for DEFAULT.
     */
    int getFlushTime() {
        return this.flushTime.getValue();
    }

    boolean isTestServer() {
        return this.testServer;
    }

    int getFlushCount() {
        return this.flushCount;
    }

    int getMaxEntries() {
        return this.maxEntries;
    }

    NETWORK_TYPE getNetworkType() {
        return this.networkType;
    }

    int getSendingLevel() {
        return this.sendingLevel;
    }

    boolean useGZIP() {
        return this.useGZIP;
    }

    /**
     * Console printing needs debug mode. Otherwise printLevel is used as a mask, so a combined
     * value such as 1|2 prints both INFORMATION and WARNING.
     */
    boolean allowPrintConsole(LogLevel logLevel) {
        // Only an exact match with PRINT_LEVEL_ALL or PRINT_LEVEL_CONSOLE_ALL skips the per-level
        // check; for example printLevel = PRINT_LEVEL_SEND_ALL (240) has no console bit, so every
        // level is refused even in debug mode.
        boolean result = true;
        if (!debugMode) {
            result = false;
        }
        else if (printLevel == PRINT_LEVEL_ALL || printLevel == PRINT_LEVEL_CONSOLE_ALL) {
            // every level may be printed
        }
        else {
            // logLevel must not be null here, since a switch on a null enum throws
            // NullPointerException.
            switch (logLevel) {
                case INFORMATION:
                    if ((printLevel & PRINT_LEVEL_CONSOLE_INFORMATION) == 0) {
                        result = false;
                    }
                    break;
                case WARNING:
                    if ((printLevel & PRINT_LEVEL_CONSOLE_WARNING) == 0) {
                        result = false;
                    }
                    break;
                case ERROR:
                    if ((printLevel & PRINT_LEVEL_CONSOLE_ERROR) == 0) {
                        result = false;
                    }
                    break;
                case CRITICAL:
                    if ((printLevel & PRINT_LEVEL_CONSOLE_CRITICAL) == 0) {
                        result = false;
                    }
                    break;
                // REQUEST lands here, so it is printed only when printLevel is exactly one of the
                // two ALL values.
                default:
                    result = false;
            }
        }

        return result;
    }

    boolean allowPrintSend(LogLevel logLevel) {
        // The level argument is never read; only debugMode decides, which is why LoggingService
        // can pass null.
        boolean result = false;
        if (debugMode) {
            result = true;
        }

        return result;

    }

    boolean allowSending(LogLevel logLevel) {
        int sendLevel = getSendLevelFromLogLevel(logLevel);
        boolean result = false;
        // Every bit of the mapped level must be set. With the default 31 and ERROR (8): 31 & 8 =
        // 8, allowed. After allowLogging(false) the level is 32: 32 & 8 = 0, refused.
        if ((this.sendingLevel & sendLevel) == sendLevel) {
            result = true;
        }
        return result;
    }

    private int getSendLevelFromLogLevel(LogLevel logLevel) {
        // The switch replaces this starting value for each of the five current constants; a null
        // logLevel throws NullPointerException at the switch.
        int result = SENDING_LEVEL_INFORMATION;
        switch (logLevel) {
            case INFORMATION:
                result = SENDING_LEVEL_INFORMATION;
                break;
            case WARNING:
                result = SENDING_LEVEL_WARNING;
                break;
            case ERROR:
                result = SENDING_LEVEL_ERROR;
                break;
            case CRITICAL:
                result = SENDING_LEVEL_CRITICAL;
                break;
            case REQUEST:
                result = SENDING_LEVEL_REQUEST;
                break;
        }
        return result;
    }

}
