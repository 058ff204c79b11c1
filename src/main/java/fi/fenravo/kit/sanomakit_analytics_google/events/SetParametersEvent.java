package fi.fenravo.kit.sanomakit_analytics_google.events;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import java.util.HashMap;

/**
 * Parameters that Google Analytics sends as custom dimensions on later hits; the keys are the
 * "prop_" names of google-analytics.properties.
 */
public class SetParametersEvent extends Event {

    private static final long serialVersionUID = 7914378409221568235L;
    private HashMap<String, String> parameters = new HashMap<>();

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }
}
