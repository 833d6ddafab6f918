/*
 * Activity for platform login. It inflates zepe_activity_platform_login, builds a LoginView on the
 * application context, keeps the screen on and calls startActivity().
 */
package com.pelnetec.login.unity.lib;

import android.os.Bundle;
import android.view.WindowManager;

import com.pelnetec.login.view.PlatFormLogin;

public class ActPlatFormLogin extends PlatFormLogin {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier(
				"zepe_activity_platform_login", "layout", getPackageName()));
		cLoginView = new LoginView(getApplicationContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startActivity();
	}

}
