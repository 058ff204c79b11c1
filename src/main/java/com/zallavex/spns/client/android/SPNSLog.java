/*
 * A global switch for the SDK's log calls. initialize replaces it with the stored debug setting,
 * and it stays true until then.
 */
package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

final class SPNSLog {

	static final String LOG_TAG = "SPNS";
	static boolean LOG_ENABLED = true;

	private SPNSLog() {
	}

	static void initialize(@NonNull final SPNSPreferences preferences) {
		SPNSLog.LOG_ENABLED = preferences.isDebugEnabled();
	}

}
