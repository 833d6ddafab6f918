/*
 * Logout activity. It initializes the Facebook SDK, then builds a LoginView from whatever static
 * settings earlier activities left, because it reads no extras itself.
 */
package com.pelnetec.login.unity.lib;

import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.pelnetec.login.view.Logout;

public class ActLogout extends Logout {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(getApplicationContext());
		
		cLoginView = new LoginView(getApplicationContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startActivity();
	}
}
