/*
 * Stand-in for Google Play services' exception type (see AdvertisingIdClient).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
