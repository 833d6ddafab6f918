package com.norratia.android.ui.views;

import a.a.a.e.KC_i;

import android.view.View;

/**
 * Relays pager events to the tab strip hider and the external listener, moving the indicator and
 * scroll to match.
 */
class SlidingTabLayout$InternalViewPagerListener implements KC_i.KC_e {
	
	private int scrollState;
	private SlidingTabLayout layout;
	
	SlidingTabLayout$InternalViewPagerListener(SlidingTabLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void a(int position, float positionOffset, int positionOffsetPixels)
	{
		// The hider is notified before the range check, so it sees events even when there are no
		// tabs.
		if (layout.tabStripHider != null) { layout.tabStripHider.a(position, positionOffset, positionOffsetPixels); }
		
		int tabStripChildCount = layout.tabStrip.getChildCount();
		if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount))
		{
			return;
		}
		
		layout.tabStrip.onViewPagerPageChanged(position, positionOffset);
		
		View selectedTitle = layout.tabStrip.getChildAt(position);
		// Scroll follows the swipe by a fraction of the current tab's width. For example, an
		// offset of 0.5 on a 200 px tab gives 100 px.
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
		
		// Stored so that a(int) can tell an idle pager from one that is scrolling.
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
