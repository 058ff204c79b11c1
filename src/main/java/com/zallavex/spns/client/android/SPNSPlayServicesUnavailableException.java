package com.zallavex.spns.client.android;

/**
 * Google Play services is not usable on the device; the message carries its ConnectionResult code.
 */
public class SPNSPlayServicesUnavailableException extends SPNSCloudMessagingException {

    SPNSPlayServicesUnavailableException(int connectionResultCode) {
        super(String.format("Google Play Services is not available (result code %d).", connectionResultCode), null);
    }
}
