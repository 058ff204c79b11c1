/*
 * Forwards an install-referrer broadcast to one of Google's referrer receivers, then reports the
 * referrer through the analytics engine. The Tag Manager receiver is used only when an Engine
 * instance exists and has a GTM backend registered; otherwise the Analytics campaign receiver is
 * used. Before delegating, isServiceAvailable checks that the matching service is declared, but a
 * missing service is only logged and delegation still happens. After delegation, a non-empty
 * "referrer" extra becomes a CampaignEvent sent with Engine.send.
 */
package fi.fenravo.kit.sanomakit_analytics_google.campaign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingService;
import com.google.android.gms.tagmanager.InstallReferrerReceiver;
import com.google.android.gms.tagmanager.InstallReferrerService;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_google.events.CampaignEvent;

import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	private static final String TAG = "KIT." + CampaignTrackingReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		BroadcastReceiver trackingReceiver;
		final Engine engine = Engine.getInstance();
		if (engine != null && engine.isBackendRegistered(BackendType.GTM)) {
			if (!isServiceAvailable(context, InstallReferrerService.class)) {
				Log.e(TAG, InstallReferrerService.class.getName() + " is not defined in the Manifest file.");
			}
			trackingReceiver = new InstallReferrerReceiver();
		}
		else {
			if (!isServiceAvailable(context, CampaignTrackingService.class)) {
				Log.e(TAG, CampaignTrackingService.class.getName() + " is not defined in the Manifest file.");
			}
			trackingReceiver = new com.google.android.gms.analytics.CampaignTrackingReceiver();
		}

		// Delegation comes first, so the Google receiver handles the intent before the
		// installation event is built.
		trackingReceiver.onReceive(context, intent);

		// Send event for installation tracking
		final Event installationEvent = getInstallationEvent(intent);
		if (installationEvent != null) {
			Engine.send(installationEvent);
		}
	}

	public boolean isServiceAvailable(Context context, Class<?> serviceClass) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(context, serviceClass);
		final int flags = PackageManager.MATCH_DEFAULT_ONLY;
		final List<ResolveInfo> resolveInfo =
				packageManager.queryIntentServices(intent, flags);
		// Only services that resolve with MATCH_DEFAULT_ONLY count, so an empty result list means
		// no matching declaration was found.
		return resolveInfo.size() > 0;
	}

	private Event getInstallationEvent(final Intent intent) {
		final String referrer = intent.getStringExtra("referrer");
		// A missing extra (null) and an empty string both give no event, so nothing is sent.
		if (TextUtils.isEmpty(referrer)) {
			return null;
		}
		else {
			return new CampaignEvent(referrer);
		}
	}
}
