package com.norratia.android.ui.views;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

class NorratiaTabBar$3 implements Runnable {
	private NorratiaTabBar tabBar;
	private float progress;
	NorratiaTabBar$3(NorratiaTabBar tabBar, float progress) {
		this.tabBar = tabBar;
		this.progress = progress;
	}
	
	@Override
	public void run() {
		try {
			// Restores full opacity, which a previous fade-out may have left at zero.
			tabBar.progressView.setAlpha(1.0f);
			
			int[] widths = new int[]{
					tabBar.progressView.getLayoutParams().width,
					(int)(tabBar.tabBarLayout.getWidth() * progress)
				};
			// Only one animator may drive the width. Cancelling the old one here also starts a
			// fade if it was the finish animator.
			if (tabBar.animator != null) tabBar.animator.cancel();
			tabBar.animator = ValueAnimator.ofInt(widths[0], widths[1]);
			tabBar.animator.setDuration(NorratiaTabBar.ANIMATION_DURATION_MILLIS);
			tabBar.animator.setInterpolator(new LinearInterpolator());
			tabBar.animator.addUpdateListener(tabBar);
			tabBar.animator.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
