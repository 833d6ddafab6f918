package com.norratia.android.ui.views;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

class NorratiaTabBar$7 implements Runnable {
	final NorratiaTabBar tabBar;
	NorratiaTabBar$7(NorratiaTabBar tabBar) {
		this.tabBar = tabBar;
	}
	
	@Override
	public void run() {
		// Fills the strip from its current width to the full tab bar width.
		try {					
			int[] widths = new int[]{
					tabBar.progressView.getLayoutParams().width,
					(int)(tabBar.tabBarLayout.getWidth() * 1.0f)
				};
			if (tabBar.animator != null) tabBar.animator.cancel();
			tabBar.animator = ValueAnimator.ofInt(widths[0], widths[1]);
			tabBar.animator.setDuration(NorratiaTabBar.ANIMATION_DURATION_MILLIS);
			tabBar.animator.setInterpolator(new LinearInterpolator());
			tabBar.animator.addUpdateListener(tabBar);
			// This later call wins, so the fill takes 200 ms, not ANIMATION_DURATION_MILLIS.
			tabBar.animator.setDuration(200);
			// Only this animator gets the fade-out listener, so the strip fades only after a
			// finish.
			tabBar.animator.addListener(new NorratiaTabBar$7$1(this));
			tabBar.animator.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
