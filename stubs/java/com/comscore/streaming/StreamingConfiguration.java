// Stand-in for the comScore SDK's StreamingConfiguration: the publishers a streaming instance is
// restricted to.
package com.comscore.streaming;

public class StreamingConfiguration {

    public final String restrictedPublishers;

    private StreamingConfiguration(String restrictedPublishers) {
        this.restrictedPublishers = restrictedPublishers;
    }

    public static class Builder {
        private String restrictedPublishers;

        public Builder restrictedPublishersList(String publishers) {
            restrictedPublishers = publishers;
            return this;
        }

        public StreamingConfiguration build() {
            return new StreamingConfiguration(restrictedPublishers);
        }
    }
}
