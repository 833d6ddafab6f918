/*
 * Stand-in for Google Play's licensing callback type (see LicenseChecker): a type only.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
}
