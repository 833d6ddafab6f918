package com.norratia.android.ui.views;

import lib.support.compat.app.BaseFragment;
import lib.support.compat.app.FragmentHostActivity;

import android.view.View;

import com.norratia.android.ui.fragments.NotificationsFragment;
import com.norratia.android.ui.util.FragmentNavigator;

class NorratiaTabBar$1 implements View.OnClickListener {
	private NorratiaTabBar tabBar;
	NorratiaTabBar$1(NorratiaTabBar tabBar) {
		this.tabBar = tabBar;
	}
	
	@Override
	public void onClick(View v) {
		BaseFragment kcActivity = tabBar.activityRef.get();				
		FragmentHostActivity context = kcActivity != null ? kcActivity.getHostActivity() : null;
		FragmentNavigator.showFragment(context, new NotificationsFragment());
	}
}
