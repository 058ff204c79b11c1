// Stand-in for the Google Analytics SDK's Logger: keeps the log level it is given.
package com.google.android.gms.analytics;

public class Logger {

    public int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
