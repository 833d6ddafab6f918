/*
 * Platform screen entry. It copies app code, app key, security key and develop flag from the
 * launching intent into LoginView's statics. Then it inflates zepe_activity_platform and builds a
 * LoginView, which takes those statics as its settings.
 */
package com.pelnetec.login.unity.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.pelnetec.login.core.CoreUtil;
import com.pelnetec.login.view.Platform;

public class ActPlatform extends Platform {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent cIntent = getIntent();

		if (cIntent != null) {
			String sParamAppCode = cIntent.getStringExtra("PARAM_APP_CODE");
			String sParamAppKey = cIntent.getStringExtra("PARAM_APP_KEY");
			String sParamSecurityKey = cIntent.getStringExtra("PARAM_SECURITY_KEY");
			boolean bParamDevelopMode = cIntent.getBooleanExtra("PARAM_DEVELOP_MODE", false);

			// A blank or "null" string keeps the value from an earlier launch. The develop flag is
			// replaced on every launch, and a missing extra sets it to false.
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
		setContentView(getResources().getIdentifier("zepe_activity_platform",
				"layout", getPackageName()));
		// Must follow the setters, as the constructor copies the statics only once.
		cLoginView = new LoginView(getApplicationContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startActivity();
	}

}
