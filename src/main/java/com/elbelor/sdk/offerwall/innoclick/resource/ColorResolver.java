package com.elbelor.sdk.offerwall.innoclick.resource;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * The offerwall's colours: getColor looks a colour up by its name in the offerwall's palette,
 * parseColor reads a "#RRGGBB" or "#AARRGGBB" colour. A name or text that gives no colour
 * resolves to transparent.
 */
public class ColorResolver {
    private static final Map<String, Integer> PALETTE = new HashMap<String, Integer>();

    static {
        PALETTE.put("text", Color.rgb(0x33, 0x33, 0x33));
        PALETTE.put("sub_text", Color.rgb(0x88, 0x88, 0x88));
        PALETTE.put("point", Color.rgb(0xE6, 0x51, 0x00));
    }

    public static int getColor(String name) {
        Integer color = PALETTE.get(name);
        return color != null ? color : Color.TRANSPARENT;
    }

    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }
}
