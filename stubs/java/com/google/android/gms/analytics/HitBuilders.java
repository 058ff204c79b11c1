// Stand-in for the Google Analytics SDK's hit builders: each builds a plain map of the values it
// was given ("hitType", "category", "action", "label", "value", "variable", "dimension<n>" and the
// campaign URL's query parameters).
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Built maps use plain keys such as "category" and "dimension3", unlike the SDK, whose maps use
 * Measurement Protocol keys such as "&ec" and "&cd3"; campaign query parameters are copied under
 * their own names.
 */
public class HitBuilders {

    @SuppressWarnings("unchecked")
    public static class HitBuilder<T extends HitBuilder<T>> {
        protected final Map<String, String> hit = new HashMap<>();

        HitBuilder(String hitType) {
            hit.put("hitType", hitType);
        }

        protected T set(String key, String value) {
            hit.put(key, value);
            return (T) this;
        }

        /** Takes the query of a URL or a bare referrer ("utm_source=a&utm_medium=b"). */
        public T setCampaignParamsFromUrl(String url) {
            Uri uri = Uri.parse(url.contains("?") ? url : "http://campaign/?" + url);
            for (String name : uri.getQueryParameterNames()) {
                hit.put(name, uri.getQueryParameter(name));
            }
            return (T) this;
        }

        public T setCustomDimension(int index, String value) {
            return set("dimension" + index, value);
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }

        public EventBuilder setValue(long value) {
            return set("value", String.valueOf(value));
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return set("category", category);
        }

        public TimingBuilder setValue(long value) {
            return set("value", String.valueOf(value));
        }

        public TimingBuilder setVariable(String variable) {
            return set("variable", variable);
        }

        public TimingBuilder setLabel(String label) {
            return set("label", label);
        }
    }
}
