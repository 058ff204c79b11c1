// Stand-in for the Google Tag Manager SDK: loads the bundled default container from its raw
// resource (no saved or downloaded one exists here) and keeps one data layer; nothing is sent.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

import java.io.InputStream;
import java.util.Scanner;

public class TagManager {

    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();
    public boolean verboseLogging;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        verboseLogging = enabled;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        String json = null;
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            json = scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            // no default container: the holder reports a failure
        }
        return new PendingResult<>(new ContainerHolder(containerId, json));
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
