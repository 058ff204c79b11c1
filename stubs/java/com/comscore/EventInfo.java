// Stand-in for the comScore SDK's EventInfo: a view event's publisher and labels.
package com.comscore;

import java.util.HashMap;
import java.util.Map;

public class EventInfo {

    public String publisher;
    public final Map<String, String> labels = new HashMap<>();

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setLabels(Map<String, String> labels) {
        this.labels.putAll(labels);
    }
}
