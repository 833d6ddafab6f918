/*
 * Pager that ignores all touch input unless swiping is enabled, in which case it defers to the
 * base pager; the flag can be turned on only from XML attributes through the two-argument
 * constructor.
 */
package com.norratia.android.ui.views;

import bundled.shared.lib.res.ResourceUtil;
import bundled.shared.lib.view.ViewPager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean allowPageSwipe = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the gesture, so no drag reaches the pager and pages change only
        // from code.
        return allowPageSwipe ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowPageSwipe ? super.onInterceptTouchEvent(ev) : false;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] array = ResourceUtil.getStyleableArray("CustomViewPager");
        // When the styleable lookup yields no attributes, the attribute read is skipped and
        // swiping stays off.
        if (array.length > 0) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, array, 0, 0);
            try {
                allowPageSwipe = a.getBoolean(ResourceUtil.getStyleableIndex("CustomViewPager", "allowPageSwipe"), false);
            } finally {
                a.recycle();
            }
        }
    }
}
