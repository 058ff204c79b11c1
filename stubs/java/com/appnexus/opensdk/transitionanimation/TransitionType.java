// Stand-in for the AppNexus SDK: banner transition type.
package com.appnexus.opensdk.transitionanimation;

public enum TransitionType {
    NONE
}
