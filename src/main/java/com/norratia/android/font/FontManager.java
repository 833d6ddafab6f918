package com.norratia.android.font;

import android.app.Application;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Puts an asset font in place of one of the framework's default typefaces.
 */
public class FontManager {
    /** Replaces Typeface.&lt;defaultFontName&gt; (e.g. "SANS_SERIF") with the font in the app's assets. */
    public static void overrideFont(String defaultFontName, String assetFontName) {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            Typeface font = Typeface.createFromAsset(app.getAssets(), assetFontName);
            Field field = Typeface.class.getDeclaredField(defaultFontName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot override " + defaultFontName, e);
        }
    }
}
