/*
 * Activity that copies app code, app key, security key and develop flag from the intent into
 * LoginView's statics. It then builds a LoginView from them and calls startActivity(), with no
 * layout set here.
 */
package com.pelnetec.login.unity.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.pelnetec.login.core.CoreUtil;
import com.pelnetec.login.view.LoginValidCheck;

public class ActLoginValidCheck extends LoginValidCheck {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent cIntent = getIntent();

		if (cIntent != null) {
			String sParamAppCode = cIntent.getStringExtra("PARAM_APP_CODE");
			String sParamAppKey = cIntent.getStringExtra("PARAM_APP_KEY");
			String sParamSecurityKey = cIntent.getStringExtra("PARAM_SECURITY_KEY");
			boolean bParamDevelopMode = cIntent.getBooleanExtra("PARAM_DEVELOP_MODE", false);

			// Blank or "null" strings keep the earlier static. The develop flag is always
			// overwritten, and false is the default.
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
		// Constructed after the setters, since LoginView reads the statics only in its
		// constructor.
		cLoginView = new LoginView(getApplicationContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startActivity();
	}

}
