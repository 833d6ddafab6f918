/*
 * Activity that stores the intent's app code, app key, security key and develop flag in
 * LoginView's statics, then builds a LoginView and calls startActivity(). It sets no content view
 * of its own here.
 */
package com.pelnetec.login.unity.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.pelnetec.login.core.CoreUtil;
import com.pelnetec.login.view.LoginUtil;

public class ActLoginUtil extends LoginUtil {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent cIntent = getIntent();

		if (cIntent != null) {
			String sParamAppCode = cIntent.getStringExtra("PARAM_APP_CODE");
			String sParamAppKey = cIntent.getStringExtra("PARAM_APP_KEY");
			String sParamSecurityKey = cIntent.getStringExtra("PARAM_SECURITY_KEY");
			boolean bParamDevelopMode = cIntent.getBooleanExtra("PARAM_DEVELOP_MODE", false);

			// Blank or "null" values leave the previous static in place. The develop flag below is
			// always replaced, defaulting to false.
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
	
		// Built after the setters so its constructor picks up the new values.
		cLoginView = new LoginView(getApplicationContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startActivity();
	}
}
