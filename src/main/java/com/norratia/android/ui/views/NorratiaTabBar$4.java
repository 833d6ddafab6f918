package com.norratia.android.ui.views;

import lib.support.compat.app.BaseFragment;

import android.view.animation.Animation;

class NorratiaTabBar$4 implements Animation.AnimationListener {
	private NorratiaTabBar tabBar;
	NorratiaTabBar$4(NorratiaTabBar tabBar) {
		this.tabBar = tabBar;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		BaseFragment kcActivity = tabBar.activityRef.get();
		if (kcActivity != null) kcActivity.getHostActivity().runOnUiThread(new NorratiaTabBar$5(tabBar));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
