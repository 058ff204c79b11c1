/*
 * Stand-in for Google Play services (base): thrown when the services need the user's action.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
