/*
 * Five nested builders each pass a LogTypes value and a small payload class to BaseBuilder, which
 * creates the payload by reflection. Their constructors then fill that payload through setters.
 * Each builder has constructors without a level, giving INFORMATION with no caller information,
 * and constructors with a level. The level-taking constructors call BaseBuilder's stack-reading
 * constructor directly, so the recorded frame is the one that created the builder. Defaults are a
 * hit count of 1 and a social action of "default".
 */
package com.Renrivo.android.log.sdk;

import android.support.annotation.NonNull;

// Builders to log hits, measures, social actions, screens, events,...
public class Builders {
    // Builds a single hit entry
    public static class HitBuilder extends BaseBuilder<HitBuilder.HitBuilderData> {
        /**
         * The count defaults to 1. The setters dereference data, so they rely on the reflective
         * creation in BaseBuilder having succeeded.
         */
        public HitBuilder(@NonNull String name) {
            super(HitBuilderData.class, LogTypes.HIT);
            setName(name);
            setCount(1);
        }

        /**
         * For WARNING or higher, BaseBuilder records the code that called this constructor.
         */
        public HitBuilder(@NonNull String name, @NonNull LogLevel logLevel) {
            super(HitBuilderData.class, LogTypes.HIT, logLevel);
            setName(name);
            setCount(1);
        }

        /**
         * The count has no range check, so zero or a negative count is stored as given.
         */
        public HitBuilder(@NonNull String name, int count) {
            super(HitBuilderData.class, LogTypes.HIT);
            setName(name);
            setCount(count);
        }

        public HitBuilder(@NonNull String name, int count, @NonNull LogLevel logLevel) {
            super(HitBuilderData.class, LogTypes.HIT, logLevel);
            setName(name);
            setCount(count);
        }

        /**
         * Overwrites any name set earlier, including the one set in the constructor.
         */
        public void setName(@NonNull String name) {
            data.name = name;
        }

        /**
         * Package-private, so only code in this package reads the values back.
         */
        String getName() {
            return data.name;
        }

        public void setCount(int count) {
            data.count = count;
        }

        int getCount() {
            return data.count;
        }

        /**
         * Gson serializes these fields under their own names, so renaming a field changes the JSON
         * keys.
         */
        protected static class HitBuilderData {
            private int count;
            private String name;
        }
    }

    // Builds a single measure entry
    public static class MeasureBuilder extends BaseBuilder<MeasureBuilder.MeasureBuilderData> {
        /**
         * The time is stored unchanged; no unit conversion happens here.
         */
        public MeasureBuilder(@NonNull String name, long time) {
            super(MeasureBuilderData.class, LogTypes.MEASURE);
            setName(name);
            setTime(time);
        }

        public MeasureBuilder(@NonNull String name, long time, @NonNull LogLevel logLevel) {
            super(MeasureBuilderData.class, LogTypes.MEASURE, logLevel);
            setName(name);
            setTime(time);
        }

        public void setName(@NonNull String name) {
            data.name = name;
        }

        public void setTime(long time) {
            data.time = time;
        }

        /**
         * Serialized as name and time by getContents.
         */
        protected static class MeasureBuilderData {
            private String name;
            private long time;
        }
    }

    // Builds a single screen entry
    public static class ScreenBuilder extends BaseBuilder<ScreenBuilder.ScreenBuilderData> {

        /**
         * A screen entry carries only a name.
         */
        public ScreenBuilder(@NonNull String name) {
            super(ScreenBuilderData.class, LogTypes.SCREEN);
            setName(name);
        }

        public ScreenBuilder(@NonNull String name, @NonNull LogLevel logLevel) {
            super(ScreenBuilderData.class, LogTypes.SCREEN, logLevel);
            setName(name);
        }

        public void setName(@NonNull String name) {
            data.name = name;
        }

        protected static class ScreenBuilderData {
            private String name;
        }
    }

    // Builds a single social entry
    public static class SocialBuilder extends BaseBuilder<SocialBuilder.SocialBuilderData> {
        /**
         * Without an explicit action, the action is set to "default".
         */
        public SocialBuilder(@NonNull String name) {
            super(SocialBuilderData.class, LogTypes.SOCIAL);
            setName(name);
            setAction("default");
        }

        public SocialBuilder(@NonNull String name, @NonNull LogLevel logLevel) {
            super(SocialBuilderData.class, LogTypes.SOCIAL, logLevel);
            setName(name);
            setAction("default");
        }

        /**
         * The action is stored exactly as given.
         */
        public SocialBuilder(@NonNull String name, @NonNull String action) {
            super(SocialBuilderData.class, LogTypes.SOCIAL);
            setName(name);
            setAction(action);
        }

        public SocialBuilder(@NonNull String name, @NonNull String action, @NonNull LogLevel logLevel) {
            super(SocialBuilderData.class, LogTypes.SOCIAL, logLevel);
            setName(name);
            setAction(action);
        }

        public void setName(@NonNull String name) {
            data.name = name;
        }

        public void setAction(@NonNull String action) {
            data.action = action;
        }

        protected static class SocialBuilderData {
            private String action;
            private String name;
        }
    }

    // Builds a single event entry
    public static class EventBuilder extends BaseBuilder<EventBuilder.EventBuilderData> {
        /**
         * An event has no name, only an action and a value, both stored as given.
         */
        public EventBuilder(@NonNull String action, @NonNull String value) {
            super(EventBuilderData.class, LogTypes.EVENT);
            setAction(action);
            setValue(value);
        }

        public EventBuilder(@NonNull String action, @NonNull String value, @NonNull LogLevel logLevel) {
            super(EventBuilderData.class, LogTypes.EVENT, logLevel);
            setAction(action);
            setValue(value);
        }

        public void setAction(@NonNull String action) {
            data.action = action;
        }

        public void setValue(@NonNull String value) {
            data.value = value;
        }

        /**
         * Serialized as action and value by getContents.
         */
        protected static class EventBuilderData {
            private String action;
            private String value;
        }
    }
}
