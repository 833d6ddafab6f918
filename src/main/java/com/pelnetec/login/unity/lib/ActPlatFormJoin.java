/*
 * Activity for platform joining. It inflates zepe_activity_platform_join and builds its LoginView
 * on this activity rather than the application context.
 */
package com.pelnetec.login.unity.lib;

import android.os.Bundle;
import android.view.WindowManager;

import com.pelnetec.login.view.PlatFormJoin;

public class ActPlatFormJoin extends PlatFormJoin {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier(
				"zepe_activity_platform_join", "layout", getPackageName()));
		cLoginView = new LoginView(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startActivity();
	}

}
