package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

import java.util.Set;

/**
 * Edits the device's registration: push on or off and its tags. Nothing changes until commit().
 */
public interface SPNSRegistrationEditor {

    @NonNull
    SPNSRegistrationEditor enablePush();

    @NonNull
    SPNSRegistrationEditor disablePush();

    @NonNull
    SPNSRegistrationEditor addTag(@NonNull String tag) throws SPNSTagNameTooLongException;

    @NonNull
    SPNSRegistrationEditor setTags(@NonNull Set<String> tags) throws SPNSTagNameTooLongException;

    /**
     * Stores the changes and synchronizes them with the server in the background.
     */
    void commit();
}
