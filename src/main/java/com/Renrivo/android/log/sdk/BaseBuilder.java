/*
 * Holds the common fields of one log entry: type ordinal, level value, session id and creation
 * time. For level WARNING or higher, the level-taking constructors also record the calling file,
 * method and line. The payload of type T is created by reflection from the class passed in,
 * subclasses fill it, and getContents renders it as JSON with Utils.getGson(). As a Parcelable,
 * writeToParcel writes the fields in a fixed order, with the payload as its class name plus JSON.
 * The Parcel constructor reads them back in that same order and rebuilds the payload from the
 * class name.
 */
package com.Renrivo.android.log.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

// Base builder for all log entry builders
public class BaseBuilder<T> implements Parcelable {
    /**
     * Stored as ordinals, so HIT is 1 and EVENT is 6; reordering or inserting constants changes
     * the numbers of existing types.
     */
    enum LogTypes {
        CUSTOM,
        HIT,
        MEASURE,
        EXCEPTION,
        SCREEN,
        SOCIAL,
        EVENT
    }

    private int type;
    /**
     * Holds LogLevel.getValue(); getLogLevel maps it back.
     */
    private int logLevel;
    private String sessionUID;
    private long creationTime;
    /**
     * The next three fields stay null unless a level-taking constructor ran with WARNING or
     * higher.
     */
    private String fileName;
    private String method;
    /**
     * An Integer so it can be null; it travels through the parcel as -1.
     */
    private Integer lineNumber;

    /**
     * Stays null when clazz is null or instantiation fails.
     */
    protected T data;

    /**
     * Used by subclasses; the level is INFORMATION and no caller information is captured.
     */
    BaseBuilder(Class<T> clazz, LogTypes type) {
        this.type = type.ordinal();

        logLevel = LogLevel.INFORMATION.getValue();

        sessionUID = TobitLogger.getSessionUID();
        creationTime = System.currentTimeMillis();

        // newInstance needs an accessible no-argument constructor. On failure the trace is printed
        // and data stays null.
        if(clazz != null) {
            try {
                data = clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by subclasses that pass a level.
     */
    BaseBuilder(Class<T> clazz, LogTypes type, LogLevel logLevel) {
        this.type = type.ordinal();

        this.logLevel = logLevel.getValue();

        sessionUID = TobitLogger.getSessionUID();

        if (this.logLevel >= LogLevel.WARNING.getValue()) {
            // Index 4 assumes exactly one subclass constructor between the caller and this one. A
            // deeper chain would record a frame inside the builders instead of the caller.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
            fileName = stackTraceElement.getFileName();
            method = stackTraceElement.getMethodName();
            lineNumber = stackTraceElement.getLineNumber();
        }

        creationTime = System.currentTimeMillis();

        if(clazz != null) {
            try {
                data = clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a CUSTOM entry at INFORMATION level without capturing caller information.
     */
    public BaseBuilder(Class<T> clazz) {
        this.type = LogTypes.CUSTOM.ordinal();

        logLevel = LogLevel.INFORMATION.getValue();

        sessionUID = TobitLogger.getSessionUID();
        creationTime = System.currentTimeMillis();

        if(clazz != null) {
            try {
                data = clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a CUSTOM entry at the given level.
     */
    public BaseBuilder(Class<T> clazz, LogLevel logLevel) {
        this.type = LogTypes.CUSTOM.ordinal();

        this.logLevel = logLevel.getValue();

        sessionUID = TobitLogger.getSessionUID();

        // Here index 4 is the caller's frame when this constructor is reached through one
        // subclass constructor, and index 3 when it is called directly.
        if (this.logLevel >= LogLevel.WARNING.getValue()) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[getClass() == BaseBuilder.class ? 3 : 4];
            fileName = stackTraceElement.getFileName();
            method = stackTraceElement.getMethodName();
            lineNumber = stackTraceElement.getLineNumber();
        }

        creationTime = System.currentTimeMillis();

        if(clazz != null) {
            try {
                data = clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans LogLevel.values() for the stored value; a stored WARNING value returns WARNING. A
     * value that matches no constant yields INFORMATION.
     */
    LogLevel getLogLevel() {
        LogLevel level = LogLevel.INFORMATION;

        for (int i = 0; i < LogLevel.values().length; i++) {
            if (logLevel == LogLevel.values()[i].getValue()) {
                level = LogLevel.values()[i];
                break;
            }
        }

        return level;
    }

    /**
     * Only the payload is serialized; the type, level, session and caller fields are not included.
     */
    String getContents() {
        return Utils.getGson().toJson(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.logLevel);
        dest.writeString(this.sessionUID);
        dest.writeLong(this.creationTime);
        dest.writeString(this.fileName);
        dest.writeString(this.method);
        dest.writeInt(this.lineNumber != null ? this.lineNumber : -1);

        String strData = Utils.getGson().toJson(this.data);
        // The class name goes before the JSON so the reader can choose the target type; null data
        // writes a null name.
        dest.writeString(this.data != null ? this.data.getClass().getName() : null);
        dest.writeString(strData);
    }

    protected BaseBuilder(Parcel in) {
        this.type = in.readInt();
        this.logLevel = in.readInt();
        this.sessionUID = in.readString();
        this.creationTime = in.readLong();
        this.fileName = in.readString();
        this.method = in.readString();
        this.lineNumber = in.readInt();

        // The -1 sentinel maps back to null, so a stored -1 always reads as "no line".
        if(this.lineNumber == -1){
            this.lineNumber = null;
        }

        String dataClass = in.readString();
        String strData = in.readString();
        // T is erased here, so the data class name is read from the parcel; without it Gson would
        // restore the data as a generic structure, not the original data class.
        Type type = new TypeToken<T>(){}.getType();
        // If the name is null or Class.forName fails, the erased TypeToken type stays in place.
        if (dataClass != null) {
            try {
                type = Class.forName(dataClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        this.data = Utils.getGson().fromJson(strData, type);
    }

    /**
     * Always builds a plain BaseBuilder, even when a subclass was written. Its data is still
     * restored as the recorded payload class.
     */
    public static final Creator<BaseBuilder> CREATOR = new Creator<BaseBuilder>() {
        @Override
        public BaseBuilder createFromParcel(Parcel in) {
            return new BaseBuilder(in);
        }

        @Override
        public BaseBuilder[] newArray(int size) {
            return new BaseBuilder[size];
        }
    };
}
