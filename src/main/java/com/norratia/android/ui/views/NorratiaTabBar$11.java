package com.norratia.android.ui.views;

class NorratiaTabBar$11 implements Runnable {
	private NorratiaTabBar tabBar;
	NorratiaTabBar$11(NorratiaTabBar tabBar) {
		this.tabBar = tabBar;
	}
	
	@Override
	public void run() {
		tabBar.initializeNotifButton();
	}
}
