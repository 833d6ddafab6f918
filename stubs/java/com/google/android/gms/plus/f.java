/*
 * Stand-in for Google+ options under the obfuscated name the login SDK calls (f.a(): a builder;
 * its a(): the options).
 */
package com.google.android.gms.plus;

public class f {
    public static f a() {
        return new f();
    }

    public Object a(Object... none) {
        return this;
    }
}
