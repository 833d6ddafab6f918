/*
 * Shows a term text fetched from the login service for term type 1, using the device's country and
 * language codes and the develop-mode flag. After setting the layout and keeping the screen on, it
 * runs the request on a worker thread. It then posts the result to the main thread, which hides
 * the loading view and shows either the text or an error string. The close view finishes the
 * activity.
 */
package com.pelnetec.login.unity.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnetec.login.api.ApiPlatForm;
import com.pelnetec.login.core.CoreUtil;
import com.pelnetec.login.data.DataCommon.ReturnResult;
import com.pelnetec.login.view.LoginBase;

/**
 * The join terms, as the login service gives them for the device's country and language (the
 * screen of LoginView's type 7).
 */
public class ActWeb extends LoginBase {
	/**
	 * Term type code passed to GetPlatFormTerm.
	 */
	static final int TERM_TYPE_JOIN = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("zepe_activity_web", "layout", getPackageName()));
		// Must be set before the getRID and getRString lookups below.
		cLoginView = new LoginView(getApplicationContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startActivity();
		findViewById(cLoginView.getRID("zepe_ll_web_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final TextView tvTerm = (TextView) findViewById(cLoginView.getRID("zepe_tv_web_term"));
		final Handler handler = new Handler(Looper.getMainLooper());
		// Stays visible until the posted runnable hides it, whatever the outcome.
		llLoading.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				final ReturnResult rResult = ApiPlatForm.GetPlatFormTerm(TERM_TYPE_JOIN,
						CoreUtil.getCountryCode(getApplicationContext()),
						CoreUtil.getLanguageCode(getApplicationContext()), coreLogic.isbDevelopMode());
				handler.post(new Runnable() {
					@Override
					public void run() {
						llLoading.setVisibility(View.GONE);
						// A null reply or any nonzero code shows the error string; getRString
						// returns a resource id, so setText(int) resolves it.
						if (rResult != null && rResult.code == 0) {
							tvTerm.setText(rResult.resultString);
						} else {
							tvTerm.setText(cLoginView.getRString("zepe_msg_error_set_data"));
						}
					}
				});
			}
		}.start();
	}
}
