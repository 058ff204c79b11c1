// Stand-in for the AppNexus SDK: banner transition direction.
package com.appnexus.opensdk.transitionanimation;

public enum TransitionDirection {
    UP
}
