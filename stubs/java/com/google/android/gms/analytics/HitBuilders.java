// Stand-in for Google Play services analytics' com.google.android.gms.analytics.HitBuilders:
// the builders the app uses, each building the hit's parameter map with the Measurement Protocol keys.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> m_map = new HashMap<String, String>();

        HitBuilder(String hitType) {
            m_map.put("&t", hitType);
        }

        /**
         * set is package-private here and builders carry only the setters shown; in the library
         * set is public and every builder offers more setters.
         */
        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            m_map.put(key, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(m_map);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }

        /**
         * Only ScreenViewBuilder has this here; in the library every builder inherits
         * setCustomDimension from HitBuilder.
         */
        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return set("&utc", category);
        }

        public TimingBuilder setValue(long value) {
            return set("&utt", Long.toString(value));
        }

        public TimingBuilder setVariable(String variable) {
            return set("&utv", variable);
        }

        public TimingBuilder setLabel(String label) {
            return set("&utl", label);
        }
    }

    public static class SocialBuilder extends HitBuilder<SocialBuilder> {
        public SocialBuilder() {
            super("social");
        }

        public SocialBuilder setNetwork(String network) {
            return set("&sn", network);
        }

        public SocialBuilder setAction(String action) {
            return set("&sa", action);
        }

        public SocialBuilder setTarget(String target) {
            return set("&st", target);
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            return set("&exd", description);
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            return set("&exf", fatal ? "1" : "0");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }
}
