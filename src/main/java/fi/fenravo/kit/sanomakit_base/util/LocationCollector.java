package fi.fenravo.kit.sanomakit_base.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Process-wide singleton: initialize() must run before instance(). Updates flow only while the
 * user is opted in and the client is connected.
 */
public class LocationCollector implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = LocationCollector.class.getSimpleName();
    // Regular update interval, so that location is fetched
    // even if the device hasn't fetched it for a long time.
    private static final int LOCATION_FETCH_INTERVAL_SEC = 600;
    // it will fetch the location as the fastest possible way.
    private static final int LOCATION_FETCH_FASTEST_INTERVAL_SEC = 5;
    // minimum location change threshold.
    private static final float LOCATION_MIN_DISTANCE = 150;

    private static final boolean DEBUG = false;

    /**
     * Replaced on every initialize() call. The client keeps the context from the first call.
     */
    private static Context context;
    private static LocationCollector locationCollectorInstance = null;

    // indication if user opted in location collecting
    private boolean optIn = false;

    // Location Provider Client and location value.
    private GoogleApiClient googleApiClient;
    private Location location = null;

    // Location request configuration
    private LocationRequest locationRequest;
    private LocationCollectorListener listener;

    private LocationCollector(Context context) {
        // Only logged; the client is still built, so a later connect fails through
        // onConnectionFailed.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        if(status != ConnectionResult.SUCCESS) {
            Log.e(LOG_TAG, "Google Play service is not available (status="+status+")");
        }

        googleApiClient = new GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();

        Log.d(LOG_TAG, "Location collector initialized.");
    }

    public static LocationCollector instance() throws LocationCollectorInitializationException {
        if (locationCollectorInstance == null) {
            throw new LocationCollectorInitializationException("Location collector wasn't initialized properly before getting instance");
        }
        return locationCollectorInstance;
    }

    public static void initialize(Context ctx) {
        context = ctx;
        // Later calls keep the existing instance and only swap the static context.
        if (LocationCollector.locationCollectorInstance == null) {
            LocationCollector.locationCollectorInstance = new LocationCollector(ctx);
        }
    }

    /**
     * Create location request configuration, which is used
     * when location is fetch.
     */
    protected void createLocationRequest() {
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            // 600 s * 1000 = 600000 ms (10 minutes). Fastest interval 5 s is 5000 ms, and updates
            // need at least 150 m movement.
            locationRequest.setInterval(LOCATION_FETCH_INTERVAL_SEC * 1000);
            locationRequest.setFastestInterval(LOCATION_FETCH_FASTEST_INTERVAL_SEC * 1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            locationRequest.setSmallestDisplacement(LOCATION_MIN_DISTANCE);
        }
    }

    protected void startLocationUpdates() {
        Log.i(LOG_TAG, "start location updates");

        // Without the permission check, requestLocationUpdates would throw a SecurityException.
        if (!AppUtils.isLocationAccessGranted(context)) {
            Log.w(LOG_TAG, "Location access is not granted by User!");
        } else {
            createLocationRequest();
            // Request location updates from Location Services provider
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    public boolean isOptedIn() {
        return optIn;
    }

    /**
     * This will opt-in or opt-out user from location collecting
     *
     * @param optInOutStatus true to opt in, false to opt out
     */
    public void optInOut(boolean optInOutStatus) {
        // Stored before acting, because activate() returns without doing anything unless optIn is
        // true.
        optIn = optInOutStatus;
        if(optIn) {
            activate();
        } else {
            deactivate();
        }
    }

    /**
     * @return Location, which is notified last time
     * it might be null if location is not yet notified
     */
    @Nullable
    public Location getLocation() {
        return location;
    }

    public void setListener(LocationCollectorListener loc) {
        listener = loc;
    }

    public void activate() {
        Log.v(LOG_TAG, "activate()");
        if (optIn) {
            if (googleApiClient.isConnected()) {
                startLocationUpdates();
            } else {
                // Updates start later in onConnected once the connection completes.
                googleApiClient.connect();
            }
        }
    }

    public void deactivate() {
        // Only stops updates. The client stays connected, so a later activate() resumes updates
        // directly.
        if (googleApiClient.isConnected()) {
            Log.d(LOG_TAG, "remove location updates");
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        Log.d(LOG_TAG, "Location changed, location: " + loc);

        // For caching purpose.
        location = loc;

        // For external consumer purpose, if user of this class
        // would like to get notified from location changes.
        if (listener != null) {
            // Only one listener is kept; setListener replaces the previous one.
            listener.onLocationUpdated(location);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (!AppUtils.isLocationAccessGranted(context)) {
            Log.w(LOG_TAG, "Location access is not granted by User!");
        } else if (optIn) {
            // May be null when no fix is known yet. getLocation() then returns null until the
            // first update.
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            Log.d(LOG_TAG, "Location changed, LAST location: " + location);
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(LOG_TAG, "onConnectionSuspended() " + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(LOG_TAG, "onConnectionFailed() " + connectionResult);
    }


    /**
     * Location collector initialization exception.
     * This exception is thrown if application tries to get
     * location collector instance before it has been initialized properly.
     */
    public static class LocationCollectorInitializationException extends Exception {
        public LocationCollectorInitializationException(String s) {
            super(s);
        }
    }

    public interface LocationCollectorListener {
        void onLocationUpdated(Location loc);
    }
}
