package com.elbelor.sdk.offerwall.innoclick.resource;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The offerwall's images, looked up by name among the app's drawables.
 */
public class DrawableRes {
    /** The drawable called name in the app's package, else the fallback drawable id (0: none). */
    public static Drawable getDrawable(Resources resources, String name, int fallback) {
        int id = resources.getIdentifier(name, "drawable", appPackage());
        if (id == 0) {
            id = fallback;
        }
        return id == 0 ? null : resources.getDrawable(id, null);
    }

    private static String appPackage() {
        try {
            return ((android.app.Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)).getPackageName();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
