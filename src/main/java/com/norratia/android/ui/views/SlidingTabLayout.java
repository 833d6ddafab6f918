/*
 * Shows a scrollable row of tabs for a KC_i pager and keeps it in step with the pager.
 * setViewPager rebuilds the tabs from the pager's adapter, one for each index below adapter.c(),
 * each titled with adapter.b(i), and installs InternalViewPagerListener on the pager. That
 * listener moves the strip's indicator and scrolls this view as pages move, passing each callback
 * first to an optional TabStripHider and afterwards to an outside listener. Tapping a tab finds
 * its index and asks the pager to show that page. Tab appearance settings are read only while tabs
 * are built, so they must be set before setViewPager.
 */
package com.norratia.android.ui.views;

import a.a.a.e.KC_e;
import a.a.a.e.KC_i;
import a.a.a.resources.ResourceUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norratia.android.fonts.FontManager;
import com.norratia.android.fonts.FontManager.FontStyle;
import com.norratia.android.ui.helpers.TabStripHider;

public class SlidingTabLayout extends HorizontalScrollView
{

    /**
     * Pixel text size for default tabs; read only in populateTabStrip.
     */
    private int tabTextSize = ResourceUtil.getInteger("norratiaTabItemTextSize");
    private int tabPadding = ResourceUtil.getInteger("norratiaTabItemPadding");
    
    // Layout inflated for each tab; 0 means a default TextView is built instead
    private int customTabLayoutId;
    // Text of the tab contained in the custom layout
    private int customTabTextId;
    
    final SlidingTabStrip tabStrip;
    KC_i viewPager;

    /**
     * Space left before the selected tab when scrolling, 24 dp; on a density-2 screen this is 48
     * px.
     */
    private int tabTitleOffset;

    /**
     * Outside listener. The pager's own listener slot holds the internal listener, so callers
     * register here to still get callbacks, which arrive after this view's own handling.
     */
    KC_i.KC_e pageChangeListener;
    SlidingTabLayout$OnTabSelectedListener tabSelectedListener;

    /**
     * Optional. It gets every pager callback before the strip reacts, including scroll callbacks
     * for positions the strip does not have.
     */
    TabStripHider tabStripHider = null;

    public SlidingTabLayout(Context context)
    {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        tabTitleOffset = (int) (24 * getResources().getDisplayMetrics().density);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Ignored for indexes outside the strip. On a density-2 screen, a tab at index 2 whose left
     * edge is at 400 px, with offset 0, scrolls to 400 - 48 = 352 px, so part of the previous tab
     * stays in view. The first tab at rest scrolls to its own left edge.
     */
    final void scrollToTab(int tabIndex, int positionOffset)
    {
        final int tabStripChildCount = tabStrip.getChildCount();
        if ((tabStripChildCount == 0) || (tabIndex < 0) || (tabIndex >= tabStripChildCount))
        {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null)
        {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0)
            {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= tabTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        if (viewPager != null)
        {
            // Moves the strip so the pager's current tab is in view once the view is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Takes effect only on the next setViewPager, because only populateTabStrip reads these ids.
     */
    public void setCustomTabView(int layoutResId, int titleViewId)
    {
        this.customTabLayoutId = layoutResId;
        this.customTabTextId = titleViewId;
    }
    
    public void setDividerColors(int... colors)
    {
        tabStrip.setDividerColors(colors);
    }

    public void setOnPageChangeListener(KC_i.KC_e listener)
    {
        this.pageChangeListener = listener;
    }

    public void setOnTabSelectedListener(SlidingTabLayout$OnTabSelectedListener listener)
    {
        this.tabSelectedListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors)
    {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setSelectedIndicatorThickness(int thickness)
    {
        tabStrip.setSelectedIndicatorThickness(thickness);
    }
    
    /**
     * Also read only when tabs are built, and used only for default tabs.
     */
    public void setTabItemTextSize(int textSize)
    {
        tabTextSize = textSize;
    }

    public void setTabStripHider(TabStripHider hider)
    {
        tabStripHider = hider;
    }
    
    public void setViewPager(KC_i viewPager)
    {
        // Clearing first means a second call, or a null pager, does not leave old tabs behind.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        
        if (viewPager != null)
        {
            viewPager.setOnPageChangeListener(new InternalViewPagerListener(this));
            populateTabStrip();
        }
    }
    
    private void populateTabStrip()
    {
        final KC_e adapter = viewPager.getAdapter();
        // One listener is shared by all tabs; it tells them apart by identity.
        final TabClickListener tabClickListener = new TabClickListener(this);

        for (int i = 0; i < adapter.c(); i++)
        {
            View tabView = null;
            TextView textView = null;

            // A custom layout supplies the tab, and its title view is looked up by
            // customTabTextId.
            if (customTabLayoutId != 0)
            {
                tabView = LayoutInflater.from(getContext()).inflate(customTabLayoutId, tabStrip, false);
                textView = (TextView) tabView.findViewById(customTabTextId);
            }

            if (tabView == null)
            {
            	Context context = getContext();
            	textView = new TextView(context);
            	tabView = textView;
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                textView.setTypeface(FontManager.getTypeface(FontStyle.REGULAR));
                textView.setTextColor(ResourceUtil.getColor("norratiaTabbarTextColor"));

                // To make sure the text is always centered
                textView.setSingleLine();
                textView.setMaxLines(1);

                // Apply tab label padding
                textView.setPadding(tabPadding, 0, tabPadding, 0);

                // Default params
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            }
            
            // Falls back to the inflated root when that root is a TextView and no title view was
            // found by id.
            if (textView == null && TextView.class.isInstance(tabView))
            {
                textView = (TextView) tabView;
            }

            textView.setText(adapter.b(i));
            tabView.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView);
        }
    }

    static class InternalViewPagerListener implements KC_i.KC_e {

        /**
         * Last value passed to b(int), read by a(int).
         */
        private int scrollState;
        private SlidingTabLayout layout;

        InternalViewPagerListener(SlidingTabLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void a(int position, float positionOffset, int positionOffsetPixels)
        {
            if (layout.tabStripHider != null) { layout.tabStripHider.a(position, positionOffset, positionOffsetPixels); }

            int tabStripChildCount = layout.tabStrip.getChildCount();
            // The strip ignores out-of-range positions, though the hider has already seen them.
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount))
            {
                return;
            }

            layout.tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = layout.tabStrip.getChildAt(position);
            // Adds the share of the tab width already scrolled so the strip glides: an offset of
            // 0.5 on a 200 px tab adds 100 px.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            layout.scrollToTab(position, extraOffset);

            if (layout.pageChangeListener != null)
            {
                layout.pageChangeListener.a(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public final void b(int state)
        {
            if (layout.tabStripHider != null) { layout.tabStripHider.b(state); }

            scrollState = state;
            if (layout.pageChangeListener != null)
            {
                layout.pageChangeListener.b(state);
            }
        }

        @Override
        public final void a(int position)
        {
            if (layout.tabStripHider != null) { layout.tabStripHider.a(position); }
            // Only move the strip here while the pager is idle; scrolling is handled by the scroll callback
            if (scrollState == 0)
            {
                layout.tabStrip.onViewPagerPageChanged(position, 0f);
                layout.scrollToTab(position, 0);
            }
            if (layout.pageChangeListener != null)
            {
                layout.pageChangeListener.a(position);
            }
        }
    }

    static class TabClickListener implements View.OnClickListener {

        private SlidingTabLayout layout;

        TabClickListener(SlidingTabLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v)
        {
            // Linear search for the tapped view among the strip's children; a view that is not
            // found does nothing.
            for (int i = 0; i < layout.tabStrip.getChildCount(); i++)
            {
                if (v == layout.tabStrip.getChildAt(i))
                {
                    // The tab listener hears the index before the pager is asked to move to it.
                    if (layout.tabSelectedListener != null)
                    {
                        layout.tabSelectedListener.onTabSelected(i);
                    }
                    layout.viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
}
