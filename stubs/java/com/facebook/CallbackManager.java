// Stand-in for the Facebook SDK: the hand-over of activity results to the log-in callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // No Facebook log-in screen is started here, so no result is ours.
                    return false;
                }
            };
        }
    }
}
