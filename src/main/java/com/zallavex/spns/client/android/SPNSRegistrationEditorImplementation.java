/*
 * Edits a push flag and a tag set in memory, starting from the engine's stored values, and checks
 * each tag's length as it comes in. On commit it first reads the stored flag, tags and quiet time,
 * then writes the edited flag and tags, and only then queues the synchronization task with the
 * values it read, so the task can compare the old state with the new one.
 */
package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

import java.util.Set;

/**
 * Starts from the stored push flag and tags; commit() stores the edited ones and runs a
 * SPNSSynchronizationOfChangeTask against the state they replace.
 */
class SPNSRegistrationEditorImplementation implements SPNSRegistrationEditor {

    @NonNull
    private final SPNSEngine engine;
    private boolean pushEnabled;
    @NonNull
    private final Set<String> tags;

    SPNSRegistrationEditorImplementation(@NonNull final SPNSEngine engine) {
        this.engine = engine;
        this.pushEnabled = engine.getPreferences().isPushEnabled();
        // addTag and setTags change this set in place, so it must be modifiable.
        this.tags = engine.getPreferences().getTags();
    }

    @NonNull
    @Override
    public SPNSRegistrationEditor enablePush() {
        pushEnabled = true;
        return this;
    }

    @NonNull
    @Override
    public SPNSRegistrationEditor disablePush() {
        pushEnabled = false;
        return this;
    }

    @NonNull
    @Override
    public SPNSRegistrationEditor addTag(@NonNull final String tag) throws SPNSTagNameTooLongException {
        validateTag(tag);
        // A tag that is already present is not added a second time, so adding the same tag twice
        // leaves the set unchanged.
        tags.add(tag);
        return this;
    }

    @NonNull
    @Override
    public SPNSRegistrationEditor setTags(@NonNull final Set<String> newTags) throws SPNSTagNameTooLongException {
        // Every tag is checked before the set is cleared, so a too-long tag throws while the
        // earlier tags are still untouched.
        for (final String tag : newTags) {
            validateTag(tag);
        }
        tags.clear();
        tags.addAll(newTags);
        return this;
    }

    @Override
    public void commit() {
        final SPNSPreferences preferences = engine.getPreferences();
        // These values must be read before the setters below overwrite them. The quiet time is not
        // edited here; it is read only to hand to the task.
        final boolean savedPushEnabled = preferences.isPushEnabled();
        final Set<String> savedTags = preferences.getTags();
        final SPNSQuietTime savedQuietTime = preferences.getQuietTime();

        // The task reads the new values from the preferences, so they are stored first.
        preferences.setPushEnabled(pushEnabled);
        preferences.setTags(tags);

        // No listener is passed to the task.
        engine.executeTask(new SPNSSynchronizationOfChangeTask(engine.getContext(), preferences,
                savedPushEnabled, savedTags, savedQuietTime), null);
    }

    static void validateTag(@NonNull final String tag) throws SPNSTagNameTooLongException {
        // The check is strictly greater-than: a tag of exactly TAG_NAME_MAX_LENGTH characters
        // passes, and one more character throws. The length is counted in UTF-16 chars.
        if (tag.length() > SPNSConstants.TAG_NAME_MAX_LENGTH) {
            throw new SPNSTagNameTooLongException(tag, SPNSConstants.TAG_NAME_MAX_LENGTH);
        }
    }
}
