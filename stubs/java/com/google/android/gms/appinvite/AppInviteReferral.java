// Stand-in for Google Play services' App Invites: reads the deep link and invitation id an
// invitation Intent carries (the extras AppInviteInvitation.IntentBuilder writes).
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteReferral {

    private AppInviteReferral() {
    }

    public static String getDeepLink(Intent intent) {
        Uri deepLink = intent.getParcelableExtra("com.google.android.gms.appinvite.DEEP_LINK");
        return deepLink == null ? null : deepLink.toString();
    }

    public static String getInvitationId(Intent intent) {
        return intent.getStringExtra("com.google.android.gms.appinvite.INVITATION_ID");
    }
}
