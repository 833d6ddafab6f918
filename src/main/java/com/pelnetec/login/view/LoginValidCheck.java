/*
 * Headless activity that checks whether the stored access key still maps to a user on the server
 * and returns the answer in PARAM_LOGIN_VALID_CHECK. With no stored key it finishes at once with
 * no result. Otherwise handler code 106 starts ThreadGetUserUID, which calls GetUID.
 */
package com.pelnetec.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pelnetec.login.api.ApiLogin;
import com.pelnetec.login.core.CoreUtil;
import com.pelnetec.login.data.DataCommon.ReturnResult;

public class LoginValidCheck extends LoginBase {
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// UID 확인
			case 106:
				new ThreadGetUserUID().start();
				break;
			}
		}
	};

	@Override
	protected void startActivity() {
		super.startActivity();
		
		try {
			if (CoreUtil.isNull(coreLogic.getPref("PrefKeyUserAccessKey"))) {
				finish();
			} else {
				mHandler.sendEmptyMessage(106);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			Toast.makeText(LoginValidCheck.this, cLoginView.getRString("zepe_msg_error_set_data"), Toast.LENGTH_SHORT).show();
			finish();
		}

	}
	
	class ThreadGetUserUID extends Thread {

		@Override
		public void run() {
			Looper.prepare();
			super.run();

			try {
				
				String sAccessKey = coreLogic.getPref("PrefKeyUserAccessKey");
				
				ReturnResult rResult = ApiLogin.GetUID(
						coreLogic.getsAppCode(), 
						coreLogic.getsAppKey(), 
						sAccessKey, 
						CoreUtil.getLanguageCode(getApplicationContext()), 
						coreLogic.isbDevelopMode());

				// Code 0 with a uid gives true, and any non-zero code gives false. A null
				// response, code 0 with a null result, or an exception all finish with no result,
				// which the caller sees as RESULT_CANCELED rather than false.
				if (rResult != null) {
					if (rResult.code == 0) {
						if (rResult.result != null) {
							// uid가 없으면 예외 발생
							rResult.result.getString("uid");
							
							Intent i = new Intent();
							i.putExtra("PARAM_LOGIN_VALID_CHECK", true);
							setResult(Activity.RESULT_OK, i);
						}
						finish();
					} else {

						Intent i = new Intent();
						i.putExtra("PARAM_LOGIN_VALID_CHECK", false);
						setResult(Activity.RESULT_OK, i);
						
						finish();
					}
				} else {
					finish();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
			CoreUtil.quitLooperAfterDialogs();
			Looper.loop();
		}
	}

}
