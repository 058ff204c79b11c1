// Stand-in for the AppNexus SDK: the SDK log; it keeps the registered listeners.
package com.appnexus.opensdk.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Clog {
    private static final List<ClogListener> listeners = new CopyOnWriteArrayList<>();

    public static void registerListener(ClogListener listener) {
        listeners.add(listener);
    }
}
