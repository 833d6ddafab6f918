package com.norratia.android.ui.views;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

/**
 * Fades the progress strip out over 1000 ms once the fill-to-full animation stops, whether it ends
 * normally or is replaced.
 */
class NorratiaTabBar$7$1 implements Animator.AnimatorListener {
	private NorratiaTabBar$7 parent;	
	NorratiaTabBar$7$1(NorratiaTabBar$7 parent) {
		this.parent = parent;
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
		View layoutView = parent.tabBar.progressView;
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f,0.0f);
		fadeOut.setDuration(NorratiaTabBar.ANIMATION_DURATION_MILLIS);
		fadeOut.setInterpolator(new DecelerateInterpolator());
		fadeOut.setAnimationListener(new NorratiaTabBar$4(parent.tabBar));
		// Drops any fade already running so the new fade starts from full opacity.
		layoutView.clearAnimation();
		layoutView.startAnimation(fadeOut);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		View layoutView = parent.tabBar.progressView;
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f,0.0f);
		fadeOut.setDuration(NorratiaTabBar.ANIMATION_DURATION_MILLIS);
		fadeOut.setInterpolator(new DecelerateInterpolator());
		fadeOut.setAnimationListener(new NorratiaTabBar$4(parent.tabBar));
		layoutView.clearAnimation();
		layoutView.startAnimation(fadeOut);
		}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}
}
