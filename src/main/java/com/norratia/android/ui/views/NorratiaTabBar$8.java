package com.norratia.android.ui.views;

import com.norratia.android.ui.tasks.BadgeCountTask;

import java.util.TimerTask;

class NorratiaTabBar$8 extends TimerTask {
	private NorratiaTabBar tabBar;
	NorratiaTabBar$8(NorratiaTabBar tabBar) {
		this.tabBar = tabBar;
	}
	
	@Override
	public void run() {
		if (tabBar.badgeTask != null) tabBar.badgeTask.cancel(true);
		tabBar.badgeTask = new BadgeCountTask(tabBar);
		tabBar.badgeTask.execute();	
	}
}
