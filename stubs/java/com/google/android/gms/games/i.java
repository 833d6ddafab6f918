/*
 * Stand-in for Google Play Games' options under the obfuscated name the login SDK calls
 * (i.b(): a builder; its a(): the options).
 */
package com.google.android.gms.games;

public class i {
    public static i b() {
        return new i();
    }

    public Object a() {
        return this;
    }
}
