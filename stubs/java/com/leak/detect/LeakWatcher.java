/*
 * Stand-in for a leak-watcher library: keeps weak references to what it is given, so a run can
 * tell whether each was collected.
 */
package com.leak.detect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LeakWatcher {
    public static final LeakWatcher Watcher = new LeakWatcher();
    public final List<WeakReference<Object>> watched = new ArrayList<WeakReference<Object>>();

    public void watch(Object object) {
        watched.add(new WeakReference<Object>(object));
    }
}
