/*
 * Five severity levels, each carrying a fixed number from 15 (REQUEST) up to 50 (CRITICAL).
 */
package com.Renrivo.android.log.sdk;

public enum LogLevel {
    REQUEST(15),
    INFORMATION(20),
    WARNING(30),
    ERROR(40),
    CRITICAL(50);

    private int value;

    private LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
