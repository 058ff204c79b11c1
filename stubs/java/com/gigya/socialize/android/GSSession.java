// Stand-in for the Gigya SDK: the logged-in user's session; logout ends it.
package com.gigya.socialize.android;

public class GSSession {
    boolean valid = true;

    public boolean isValid() {
        return valid;
    }
}
