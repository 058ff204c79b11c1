// Stand-in for the AppNexus SDK: receives the SDK's log messages.
package com.appnexus.opensdk.utils;

public interface ClogListener {
    enum LOG_LEVEL {
        V
    }

    void onReceiveMessage(LOG_LEVEL level, String canonicalLogClassName, String debugMessage);

    void onReceiveMessage(LOG_LEVEL level, String canonicalLogClassName, String debugMessage, Throwable t);

    LOG_LEVEL getLogLevel();
}
