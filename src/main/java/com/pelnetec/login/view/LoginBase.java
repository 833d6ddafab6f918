/*
 * Base activity for the login screens, sharing the settings view, a CoreLogic and the loading
 * widgets with its subclasses. Subclasses override startActivity and call super first, so
 * coreLogic exists before they use it. onStop dismisses any open progress dialog.
 */
package com.pelnetec.login.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.pelnetec.login.core.CoreLogic;
import com.pelnetec.login.core.CoreView;

public class LoginBase extends Activity {
	
	protected CoreView cLoginView;
	protected CoreLogic coreLogic;
	
	protected LinearLayout llLoading;
	protected ProgressDialog pdLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {		
		coreLogic = null;
		cLoginView = null;
		
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		// ProgressBar 종료
		if (pdLoading != null)
			pdLoading.dismiss();
		
		super.onStop();
	}
	
	/**
	 * cLoginView must be set before this runs, because it is read here. Each call builds a new
	 * CoreLogic from the view's code, keys and develop mode.
	 */
	protected void startActivity() {
		
		coreLogic = new CoreLogic(this);
		coreLogic.setsAppCode(this.cLoginView.getAppCode());
		coreLogic.setsAppKey(this.cLoginView.getAppKey());
		coreLogic.setsSecurityKey(this.cLoginView.getSecurityKey());
		coreLogic.setbDevelopMode(this.cLoginView.isDevelopMode());
		
		llLoading = (LinearLayout) findViewById(cLoginView.getRID("zepe_ll_loading"));
		
	}

}
