/*
 * Stand-in for Google Play's licensing library: the game only declares a field of this type and
 * calls nothing on it. There is no licence server here; nothing can be licensed through it.
 */
package com.google.android.vending.licensing;

public class LicenseChecker {
}
