package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events are created by Fenravo Kit components and and then sends the info to different backends
 * depending on the implementation done using FenravoKitAnalytics.
 */
abstract public class Event implements Serializable {

    private static final long serialVersionUID = 524563578562572L;

    // All backend specific custom parameters for this event
    private Map<BackendType, Map<String, String>> customParameters = new HashMap<>();

    //  in which types of backend this event is being sent to.
    private List<BackendType> backendTypesToSend = new ArrayList<>(Collections.singletonList(BackendType.ALL));

    /**
     * Check if this event can be send to the backend based on previously defined AllowedBackendTypes
     * @param backendType Backend being used to send events.
     * @return true if this event can be send to this backend, if not false.
     */
    public boolean canSendForBackendType(BackendType backendType) {
        // Asking with ALL is always true, even when the list excludes ALL or is empty.
        return  backendTypesToSend.contains(backendType) ||
                backendTypesToSend.contains(BackendType.ALL) ||
                backendType == BackendType.ALL;
    }

    /**
     * Set where this event is allowed to be send to
     * @param allowedBackendTypes BackendType (SanomKit backends) where this event is allowed to be send to.
     */
    public void setAllowedBackendTypes(BackendType... allowedBackendTypes ) {
        // Replaces rather than adds; earlier allowed types are dropped.
        backendTypesToSend.clear();
        // Only an explicit null restores ALL. Calling with no arguments passes an empty array,
        // leaving the list empty, so only queries for ALL pass.
        if(allowedBackendTypes == null) {
            backendTypesToSend.add(BackendType.ALL);
        } else {
            backendTypesToSend.addAll(Arrays.asList(allowedBackendTypes));
        }
    }

    /**
     * Get all custom parameters for this event
     * @return Parameter where key is name of the parameter and string is the parameter value.
     */
    public Map<String, String> getCustomParameters() {
        return getCustomParameters(BackendType.ALL);
    }

    /**
     * Get custom parameters for a specific backend
     * @param backendType BackendType which parameters are retrieved.
     * @return Parameters for given BackendType
     */
    public Map<String, String> getCustomParameters(BackendType backendType) {
       return getCustomParameters(backendType, false);
    }

    /**
     * Get all custom parameters for this event or only for a given backend.
     * @param backendType BackendType which parameters are retrieved
     * @param exactBackendType If true only params for the given backend is returned. If false all parameters for this event are returned
     * @return All event parameters
     */
    public Map<String, String> getCustomParameters(BackendType backendType, boolean exactBackendType) {
        // Returns the stored map itself or null, with no merging.
        if (exactBackendType) return customParameters.get(backendType);

        Map<String, String> allEvents = customParameters.get(BackendType.ALL);
        // Returns the stored ALL map directly, which may be null; callers see later additions to
        // it.
        if (backendType == BackendType.ALL)  return allEvents;

        // Merged copy. Example: ALL {a=1,b=2}, backend {b=3} gives {a=1,b=3}, because backend
        // values override ALL. Never null on this path.
        Map<String, String> parameters = new HashMap<>();

        if(allEvents != null && !allEvents.isEmpty())
            parameters.putAll(allEvents);

        Map<String, String> specificEvents = customParameters.get(backendType);
        if(specificEvents != null && !specificEvents.isEmpty())
            parameters.putAll(specificEvents);

        return parameters;
    }

    /**
     * Add custom parameter for this event
     * This will add it to all backends used in the app.
     * NOTE: If you wish to add the parameter only for specific backend add-method, which also allows defining the backend, should be used instead.
     * @param key Name/identifier of the variable.
     * @param value Value of the variable.
     */
    public void addCustomParameter(String key, String value) {
        addCustomParameter(BackendType.ALL, key, value);
    }

    /**
     * Add custom parameter for this event and for specific backend
     * If you define specific backend for which given parameter is added, it will be sent
     * as this event only for this backend.
     * @param key Name/identifier of the variable.
     * @param value Value of the variable.
     */
    public void addCustomParameter(BackendType backendType, String key, String value) {

        //check if we already have backend specific params defined, get the same object if we do, or create a new one when we don't
        Map<String, String> params = customParameters.get(backendType);
        if (params == null) {
            params = new HashMap<>();
        }

        //add the variable to params object and put it to map.
        params.put(key, value);
        // Needed when a new map was created; for an existing map it re-puts the same object.
        customParameters.put(backendType, params);
    }
}
