/*
 * Decides whether a change to push settings must be sent to the server. It compares the newly
 * saved preferences with the push flag, tags and quiet time held before the change. The
 * constructor computes the added and removed tags and a flag for changes that need a full sync.
 * shouldPerformSynchronization adds these reasons to the base checks. When no sync is needed, this
 * task supplies no fallback call.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/**
 * A background task performing synchronization when there is a change of local data.
 */
class SPNSSynchronizationOfChangeTask
        extends SPNSSynchronizationTask {
    /**
     * Tags in the new preferences that were not in the saved ones. The removed tags below are the
     * reverse difference.
     */
    @NonNull
    private final Set<String> addedTags;

    @NonNull
    private final Set<String> removedTags;

    private final boolean changesRequireFullSync;

    SPNSSynchronizationOfChangeTask(@NonNull final Context context,
                                    @NonNull final SPNSPreferences newPreferences,
                                    final boolean savedPushEnabled,
                                    @NonNull final Set<String> savedTags,
                                    @Nullable final SPNSQuietTime savedQuietTime) {
        super(context, newPreferences);

        final boolean newPushEnabled = newPreferences.isPushEnabled();
        final Set<String> newTags = newPreferences.getTags();
        final SPNSQuietTime newQuietTime = newPreferences.getQuietTime();

        addedTags = difference(newTags, savedTags);
        removedTags = difference(savedTags, newTags);

        // True when the push flag flips, or quiet time is set, cleared or changed, or more than
        // one tag changed in total. For example, adding "a" and removing "b" gives 1 + 1 = 2 > 1,
        // while adding only "a" gives 1 and leaves it false.
        changesRequireFullSync =
                (newPushEnabled != savedPushEnabled)
                        || ((newQuietTime == null) != (savedQuietTime == null))
                        || ((newQuietTime != null) && !newQuietTime.equals(savedQuietTime))
                        || ((addedTags.size() + removedTags.size()) > 1);
    }

    @NonNull
    @Override
    protected String getName() {
        return "Synchronization due to data changes";
    }

    @Override
    boolean shouldPerformSynchronization(@NonNull final SPNSPreferences newPreferences) {
        // Any single tag change also triggers a sync. So this returns false only when the base
        // checks decline and nothing differs from the saved state.
        return (super.shouldPerformSynchronization(newPreferences)
                || changesRequireFullSync
                || !addedTags.isEmpty()
                || !removedTags.isEmpty());
    }

    @Nullable
    @Override
    SPNSApiCall<?> getNoActionApiCall(@NonNull final Context context,
                                      @NonNull final SPNSPreferences newPreferences) {
        // Returning null makes call() send no request when no synchronization is needed.
        return null;
    }

    /**
     * Builds a new set of the elements of set1 that are not in set2 and leaves both inputs
     * unchanged. For example, {a,b} minus {b,c} gives {a}.
     */
    @NonNull
    private static <T> Set<T> difference(final Set<T> set1,
                                         @NonNull final Set<T> set2) {
        final Set<T> difference = new HashSet<>(set1);
        difference.removeAll(set2);
        return difference;
    }
}
