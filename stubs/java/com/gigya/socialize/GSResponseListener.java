// Stand-in for the Gigya SDK: hears the answer to an API call.
package com.gigya.socialize;

public interface GSResponseListener {
    void onGSResponse(String method, GSResponse response, Object context);
}
