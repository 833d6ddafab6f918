/*
 * Activity for the login screen. It inflates the layout named zepe_activity_login, builds a
 * LoginView on the application context, keeps the screen on and calls startActivity().
 */
package com.pelnetec.login.unity.lib;

import android.os.Bundle;
import android.view.WindowManager;

import com.pelnetec.login.view.Login;

public class ActLogin extends Login {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("zepe_activity_login",
				"layout", getPackageName()));
		cLoginView = new LoginView(getApplicationContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startActivity();
	}
}
