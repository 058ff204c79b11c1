package com.zallavex.spns.client.android;

/**
 * An API call to the SPNS server failed: no network, a rejected status or an unreadable answer.
 */
public class SPNSCommunicationException extends SPNSException {

    SPNSCommunicationException(String message) {
        super(message);
    }

    SPNSCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
