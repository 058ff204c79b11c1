/*
 * Stand-in for Google Play services (base): connection result codes. Only the members the project
 * calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
