// Stand-in for Google Play services' App Invites: looks up the invitation the app was opened from.
// An activity opened by an invitation carries its deep link and invitation id (the extras
// AppInviteReferral reads); the result is then the invitation's intent, a VIEW of the deep link
// with those extras. Any other activity has no invitation.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppInviteApi {

    public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
        Intent opened = activity.getIntent();
        String deepLink = opened == null ? null : AppInviteReferral.getDeepLink(opened);
        if (deepLink == null || AppInviteReferral.getInvitationId(opened) == null) {
            return new PendingResult<>(new AppInviteInvitationResult(new Status(false), null));
        }
        Intent invitation = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).putExtras(opened);
        return new PendingResult<>(new AppInviteInvitationResult(new Status(true), invitation));
    }
}
