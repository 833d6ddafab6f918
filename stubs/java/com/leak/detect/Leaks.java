/*
 * Stand-in for a leak-watcher library: install gives the watcher of an application.
 */
package com.leak.detect;

import android.content.Context;

public class Leaks {
    public static Object install(Context applicationContext) {
        return applicationContext;
    }
}
