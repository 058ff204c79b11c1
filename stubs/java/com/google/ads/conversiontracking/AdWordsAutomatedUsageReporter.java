// Stand-in for AdWords conversion tracking: keeps the conversion ids usage reporting is on for; it
// sends nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AdWordsAutomatedUsageReporter {
    private static final Set<String> enabledConversionIds = new CopyOnWriteArraySet<>();

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        enabledConversionIds.add(conversionId);
    }
}
