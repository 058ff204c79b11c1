package com.zallavex.spns.client.android;

/**
 * Base of the client's checked exceptions.
 */
public class SPNSException extends Exception {

    SPNSException(String message) {
        super(message);
    }

    SPNSException(String message, Throwable cause) {
        super(message, cause);
    }
}
