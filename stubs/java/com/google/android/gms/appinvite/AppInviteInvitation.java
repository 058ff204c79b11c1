// Stand-in for Google Play services' App Invites: AppInviteInvitation.IntentBuilder only, building
// the Intent that asks the invite screen to send an invitation with a message and a deep link.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {

    private AppInviteInvitation() {
    }

    public static final class IntentBuilder {

        private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");

        public IntentBuilder(String title) {
            intent.putExtra("com.google.android.gms.appinvite.TITLE", title);
        }

        public IntentBuilder setMessage(String message) {
            intent.putExtra("com.google.android.gms.appinvite.MESSAGE", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra("com.google.android.gms.appinvite.DEEP_LINK", deepLink);
            return this;
        }

        public IntentBuilder setCallToActionText(String text) {
            intent.putExtra("com.google.android.gms.appinvite.CALL_TO_ACTION_TEXT", text);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
