package com.norratia.android.ui.views;

import android.view.View;

class SlidingTabLayout$TabClickListener implements View.OnClickListener {
	
	private SlidingTabLayout layout;
	
	SlidingTabLayout$TabClickListener(SlidingTabLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v)
	{
		// Finds the clicked tab by identity. The listener is told before the pager moves, and a
		// view not in the strip is ignored.
		for (int i = 0; i < layout.tabStrip.getChildCount(); i++)
		{
			if (v == layout.tabStrip.getChildAt(i))
			{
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
