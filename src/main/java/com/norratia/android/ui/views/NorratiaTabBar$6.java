package com.norratia.android.ui.views;

import lib.support.compat.app.BaseFragment;
import lib.support.compat.app.FragmentHostActivity;
import lib.support.compat.res.ResourceUtil;

import android.os.Handler;
import android.widget.Toast;

class NorratiaTabBar$6 implements Runnable {
	private NorratiaTabBar tabBar;
	private int millisToTrim;
	NorratiaTabBar$6(NorratiaTabBar tabBar, int millisToTrim) {
		this.tabBar = tabBar;
		this.millisToTrim = millisToTrim;
	}
	
	@Override
	public void run() {
		try {
			// The "uploading" toast appears only when nothing is trimmed, i.e. millisToTrim is 0.
			if (millisToTrim == 0) {
				BaseFragment kcActivity = tabBar.activityRef.get();				
				if (kcActivity != null) {
					final FragmentHostActivity context = kcActivity.getHostActivity();
					final Toast toast = Toast.makeText(context, ResourceUtil.getString("norratiaUploading"), Toast.LENGTH_SHORT);
					toast.show();
					// Created on the UI thread through runOnUiThread, so the handler posts to the
					// main looper.
					final Handler handler = new Handler();
					final Runnable closeToast = new Runnable() {
						@Override
						public void run() {
							toast.cancel();
						}
					};
					// Cuts the toast off after 1000 ms rather than leaving it for its full length.
					handler.postDelayed(closeToast, 1000);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
