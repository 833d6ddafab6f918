package com.norratia.android.ui.views;

import android.view.View;
import android.view.ViewGroup;

class NorratiaTabBar$10 implements Runnable {
	private NorratiaTabBar tabBar;
	private int width;
	NorratiaTabBar$10(NorratiaTabBar tabBar, int width) {
		this.tabBar = tabBar;
		this.width = width;
	}
	
	@Override
	public void run() {
		try {
			View tabProgress = tabBar.progressView;
			ViewGroup.LayoutParams params = tabProgress.getLayoutParams();
			tabProgress.setVisibility(View.VISIBLE);
			params.width = width;
			tabProgress.setLayoutParams(params);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
