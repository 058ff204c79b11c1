package com.zallavex.spns.client.android;

/**
 * Registration with Firebase Cloud Messaging failed.
 */
public class SPNSCloudMessagingException extends SPNSException {

    SPNSCloudMessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
