/*
 * Lays children left to right and wraps to a new row when the next child would pass the right
 * edge. Each child's horizontal spacing comes from its FlowLayout$LayoutParams. onMeasure measures
 * every visible child, works out the row step and the total height, and stores the step in
 * lineHeight. onLayout then repeats the same wrapping walk with the measured sizes and that stored
 * step, so it depends on a prior measure pass.
 */
package com.norratia.android.ui.views;

import bundled.shared.lib.res.ResourceUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    @Override protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlowLayout$LayoutParams;
    }

    @Override public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Both spacings default to 8 dp converted to pixels.
        final int defaultPadding = ResourceUtil.dpToPx(8, getContext());
        return new FlowLayout$LayoutParams(defaultPadding, defaultPadding);
    }

    @Override public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get the same default params, so the casts below hold.
        return generateDefaultLayoutParams();
    }

    public FlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FlowLayout(Context context) {
        super(context);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int count = getChildCount();
        int line_height = 0;

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int childHeightMeasureSpec;
        // An AT_MOST parent caps each child at the inner height; otherwise, including EXACTLY,
        // children get an unbounded height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        boolean isFirst = true;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            final FlowLayout$LayoutParams lp = (FlowLayout$LayoutParams) child.getLayoutParams();

            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), childHeightMeasureSpec);
            int childw = child.getMeasuredWidth();
            int childh = child.getMeasuredHeight();
            // The row step is one value for the whole layout: the tallest child seen so far, with
            // vertical spacing added only after the first wrap, so every row advances by the same
            // amount.
            line_height = Math.max(line_height, childh + (isFirst ? 0 : lp.vertical_spacing));

            // With width 300, no padding, spacing 8 and three 120 px children, x goes 0, 128, 256;
            // the third child would end at 376, so it starts a new row.
            if (xpos + childw > getPaddingLeft() + width) {
                xpos = getPaddingLeft();
                ypos += line_height;
                isFirst = false;
            }

            xpos += childw + lp.horizontal_spacing;
        }

        this.lineHeight = line_height;
        // Width fills the spec size minus horizontal padding, whatever the mode.
        final int measuredWidth = width;
        int measuredHeight;
        // Unbounded parents get exactly the required height; EXACTLY parents get the inner spec
        // height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            measuredHeight = ypos + line_height;
        } else {
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                /* The measured height will be the lesser of the height allotted and the required height. */
                measuredHeight = height;
                final int requiredHeight = ypos + line_height;
                if (measuredHeight > requiredHeight) {
                    measuredHeight = requiredHeight;
                }
            } else {
                measuredHeight = height;
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r - l - getPaddingRight();

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int childw = child.getMeasuredWidth();
            int childh = child.getMeasuredHeight();

            final FlowLayout$LayoutParams lp = (FlowLayout$LayoutParams) child.getLayoutParams();

            // Wraps when the child would end beyond r - l minus the right padding; rows advance by
            // the single lineHeight from onMeasure.
            if (xpos + childw > width) {
                xpos = getPaddingLeft();
                ypos += lineHeight;
            }

            child.layout(xpos, ypos, xpos + childw, ypos + childh);

            xpos += childw + lp.horizontal_spacing;
        }
    }

    /**
     * Row step saved by onMeasure for onLayout; zero until the first measure.
     */
    private int lineHeight;
}
