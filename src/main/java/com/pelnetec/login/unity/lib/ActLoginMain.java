/*
 * Main login entry. It initializes the Facebook SDK, then copies the app code, app key, security
 * key and develop flag from the launching intent into LoginView's static settings. Only after that
 * does it inflate zepe_activity_login_main and build the LoginView, whose constructor reads those
 * statics.
 */
package com.pelnetec.login.unity.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.pelnetec.login.core.CoreUtil;
import com.pelnetec.login.view.LoginMain;

public class ActLoginMain extends LoginMain {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialize the Facebook SDK before executing any other operations,
		// especially, if you're using Facebook UI elements.
		FacebookSdk.sdkInitialize(getApplicationContext());

		Intent cIntent = getIntent();

		if (cIntent != null) {
			String sParamAppCode = cIntent.getStringExtra("PARAM_APP_CODE");
			String sParamAppKey = cIntent.getStringExtra("PARAM_APP_KEY");
			String sParamSecurityKey = cIntent.getStringExtra("PARAM_SECURITY_KEY");
			boolean bParamDevelopMode = cIntent.getBooleanExtra("PARAM_DEVELOP_MODE", false);

			// Blank or "null" extras leave the earlier static value in place, so a value from an
			// earlier launch carries over.
			if (!CoreUtil.isNull(sParamAppCode)) {
				LoginView.setAPPCODE(sParamAppCode);
			} 
			if (!CoreUtil.isNull(sParamAppKey)) {
				LoginView.setAPPKEY(sParamAppKey);
			}
			if (!CoreUtil.isNull(sParamSecurityKey)) {
				LoginView.setSECURITYKEY(sParamSecurityKey);
			}
			// Unlike the strings, the develop flag is always overwritten, and a missing extra
			// resets it to false.
			LoginView.setDEVELOPMODE(bParamDevelopMode);
		}
		setContentView(getResources().getIdentifier("zepe_activity_login_main",
				"layout", getPackageName()));
		// Must come after the static setters, because the constructor copies the statics once.
		cLoginView = new LoginView(getApplicationContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startActivity();
	}

}
