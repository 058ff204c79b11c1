// Stand-in for Crashlytics: the crash-report kit handed to Fabric.with; it sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
