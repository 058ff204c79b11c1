// Stand-in for the Facebook SDK: the error a Graph request answered with.
package com.facebook;

public class FacebookRequestError {
    private final FacebookException exception;

    public FacebookRequestError(FacebookException exception) {
        this.exception = exception;
    }

    public FacebookException getException() {
        return exception;
    }
}
