// Stand-in for the comScore SDK's PublisherConfiguration: keeps every setting its builder is given,
// by the setter's name.
package com.comscore;

import java.util.HashMap;
import java.util.Map;

public class PublisherConfiguration {

    /**
     * This map is a public field only in this stub; the comScore SDK's PublisherConfiguration
     * exposes no such map.
     */
    public final Map<String, Object> settings;

    private PublisherConfiguration(Map<String, Object> settings) {
        this.settings = settings;
    }

    public String getPublisherId() {
        return (String) settings.get("publisherId");
    }

    public static class Builder {
        private final Map<String, Object> settings = new HashMap<>();

        private Builder set(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        public Builder publisherId(String v) { return set("publisherId", v); }
        public Builder publisherSecret(String v) { return set("publisherSecret", v); }
        public Builder httpRedirectCachingEnabled(boolean v) { return set("httpRedirectCachingEnabled", v); }
        public Builder keepAliveMeasurement(boolean v) { return set("keepAliveMeasurement", v); }
        public Builder liveTransmissionMode(int v) { return set("liveTransmissionMode", v); }
        public Builder offlineCacheMode(int v) { return set("offlineCacheMode", v); }
        public Builder secureTransmission(boolean v) { return set("secureTransmission", v); }
        public Builder vce(boolean v) { return set("vce", v); }
        public Builder liveEndpointUrl(String v) { return set("liveEndpointUrl", v); }
        public Builder offlineFlushEndpointUrl(String v) { return set("offlineFlushEndpointUrl", v); }
        public Builder applicationName(String v) { return set("applicationName", v); }
        public Builder applicationVersion(String v) { return set("applicationVersion", v); }
        public Builder persistentLabels(Map<String, String> v) { return set("persistentLabels", new HashMap<>(v)); }
        public Builder startLabels(Map<String, String> v) { return set("startLabels", new HashMap<>(v)); }
        public Builder cacheMaxMeasurements(int v) { return set("cacheMaxMeasurements", v); }
        public Builder cacheMaxBatchFiles(int v) { return set("cacheMaxBatchFiles", v); }
        public Builder cacheMaxFlushesInARow(int v) { return set("cacheMaxFlushesInARow", v); }
        public Builder cacheMinutesToRetry(int v) { return set("cacheMinutesToRetry", v); }
        public Builder cacheMeasurementExpiry(int v) { return set("cacheMeasurementExpiry", v); }
        public Builder cacheFlushingInterval(int v) { return set("cacheFlushingInterval", v); }
        public Builder uncaughtExceptionTracking(boolean v) { return set("uncaughtExceptionTracking", v); }
        public Builder usagePropertiesAutoUpdateMode(int v) { return set("usagePropertiesAutoUpdateMode", v); }
        public Builder usagePropertiesAutoUpdateInterval(int v) { return set("usagePropertiesAutoUpdateInterval", v); }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(new HashMap<>(settings));
        }
    }
}
