// Stand-in for Google Play services' App Invites: looks up the invitation the app was installed or
// opened from. This machine has none, so the result is always "no invitation".
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppInviteApi {

    public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
        return new PendingResult<>(new AppInviteInvitationResult(new Status(false), null));
    }
}
