package com.norratia.android.ui.views;

import lib.support.compat.app.BaseFragment;
import lib.support.compat.app.FragmentHostActivity;
import lib.support.compat.res.ResourceUtil;

import android.os.Handler;
import android.widget.Toast;

class NorratiaTabBar$9 implements Runnable {
	private boolean success;
	private NorratiaTabBar tabBar;
	NorratiaTabBar$9(NorratiaTabBar tabBar, boolean success) {
		this.tabBar = tabBar;
		this.success = success;
	}
	
	@Override
	public void run() {
		// Shows the upload result as a toast only while the fragment is still alive.
		try {
			BaseFragment kcActivity = tabBar.activityRef.get();				
			if (kcActivity != null) {
				final FragmentHostActivity context = kcActivity.getHostActivity();				
				final Toast toast;
				
				if (success) {
					toast = Toast.makeText(context, ResourceUtil.getString("norratiaUploadFinished"), Toast.LENGTH_SHORT);
				} else {
					toast = Toast.makeText(context, ResourceUtil.getString("norratiaUploadFailed"), Toast.LENGTH_SHORT);
				}
				toast.show();
				// Created on the UI thread through runOnUiThread, so the handler posts to the main
				// looper.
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
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
