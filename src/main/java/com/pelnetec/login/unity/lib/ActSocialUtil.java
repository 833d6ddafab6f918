/*
 * Activity that initializes the Facebook SDK first. It then moves app code, app key, security key
 * and develop flag from the intent into LoginView's statics, builds a LoginView that reads them,
 * and calls startActivity() without setting a layout.
 */
package com.pelnetec.login.unity.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.pelnetec.login.core.CoreUtil;
import com.pelnetec.login.view.SocialUtil;

public class ActSocialUtil extends SocialUtil {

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

			// Blank or "null" extras leave the previous static untouched, so an empty extra cannot
			// clear a key. The develop flag is always reset from the intent, defaulting to false.
			if (!CoreUtil.isNull(sParamAppCode)) {
				LoginView.setAPPCODE(sParamAppCode);
			} 
			if (!CoreUtil.isNull(sParamAppKey)) {
				LoginView.setAPPKEY(sParamAppKey);
			}
			if (!CoreUtil.isNull(sParamSecurityKey)) {
				LoginView.setSECURITYKEY(sParamSecurityKey);
			}
			LoginView.setDEVELOPMODE(bParamDevelopMode);
		}
		// Constructed after the setters so it sees the values just stored.
		cLoginView = new LoginView(getApplicationContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startActivity();
	}
}
