// Stand-in for the Google Tag Manager SDK's ContainerHolder: holds the loaded container, its load
// status and the listener; a refresh fetches nothing here and only counts.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerHolder {

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final Container container;
    private final Status status;
    public ContainerAvailableListener listener;
    public int refreshes;

    ContainerHolder(String containerId, String json) {
        Container parsed = null;
        try {
            parsed = json == null ? null : new Container(containerId, new JSONObject(json));
        } catch (JSONException e) {
            // not a container: the load failed
        }
        container = parsed;
        status = new Status(parsed != null);
    }

    public Container getContainer() {
        return container;
    }

    public Status getStatus() {
        return status;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        refreshes++;
    }
}
