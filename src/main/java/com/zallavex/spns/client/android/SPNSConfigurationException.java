package com.zallavex.spns.client.android;

/**
 * The client's configuration (assets/spns.properties or a stored setting) is missing or invalid.
 */
public class SPNSConfigurationException extends SPNSException {

    SPNSConfigurationException(String message) {
        super(message);
    }

    SPNSConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
