// Stand-in for the AppNexus SDK: an ad size in dp.
package com.appnexus.opensdk;

public class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
