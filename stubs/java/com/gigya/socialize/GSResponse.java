// Stand-in for the Gigya SDK: the answer to an API call (error code 0 on success, and its data).
package com.gigya.socialize;

public class GSResponse {
    private final String method;
    private final int errorCode;
    private final GSObject data;

    public GSResponse(String method, int errorCode, GSObject data) {
        this.method = method;
        this.errorCode = errorCode;
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public GSObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return method + " " + errorCode + " " + data;
    }
}
