// Stand-in for the comScore SDK's Configuration: the publishers (clients) added to it.
package com.comscore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Configuration {

    private final List<PublisherConfiguration> publisherConfigurations = new CopyOnWriteArrayList<>();

    Configuration() {
    }

    public void addClient(PublisherConfiguration publisherConfiguration) {
        publisherConfigurations.add(publisherConfiguration);
    }

    public List<PublisherConfiguration> getPublisherConfigurations() {
        return publisherConfigurations;
    }
}
