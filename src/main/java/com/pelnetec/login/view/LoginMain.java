/*
 * Entry activity that returns a member login result to its caller, either from a stored access key
 * or by sending the user through a login screen. startActivity picks the path: with no stored key
 * it opens the login screen; otherwise it starts ThreadGetUserUID, after a Facebook token check
 * for some accounts. The worker asks the server for the UID and reaches the UI only through
 * mHandler codes that show and hide the progress dialog, start the worker or open another screen.
 * onActivityResult forwards the login screen's four result extras to the caller and finishes.
 */
package com.pelnetec.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.AccessToken;
import com.pelnetec.login.api.ApiLogin;
import com.pelnetec.login.core.CoreUtil;
import com.pelnetec.login.data.DataCommon.ReturnResult;

public class LoginMain extends LoginBase {
	
	String sMsgLoading;
	
	boolean isGuest = false;
	
	/**
	 * Built with no Looper argument, so it runs on the thread that creates the activity. The
	 * worker posts codes here so the ProgressDialog is shown and dismissed on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// ProgressBar 시작
			case 1:
				pdLoading = ProgressDialog.show(LoginMain.this, null, sMsgLoading, true);
				break;
			// ProgressBar 종료
			case 2:
				if (pdLoading != null)
					pdLoading.dismiss();
				break;
			// UID 확인
			case 106:
				new ThreadGetUserUID().start();
				break;
			
			case 111:
				goLogin();
				break;
			}
		}
	};
	
	
	/**
	 * Opens screen 3 with request code 6; a RESULT_OK from it reopens screen 1 with request code 3
	 * in onActivityResult.
	 */
	final void goLogin() {
		Intent intent = cLoginView.getIntent(3);
		startActivityForResult(intent, 6);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 3 is the login screen. On RESULT_OK its four extras are copied into this
		// activity's result; on any other code it finishes without setting a result here, so the
		// caller gets RESULT_CANCELED.
		if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				Intent i = new Intent();
				i.putExtra("PARAM_LOGIN_TYPE", data.getStringExtra("PARAM_LOGIN_TYPE"));
				i.putExtra("PARAM_USER_UID", data.getStringExtra("PARAM_USER_UID"));
				i.putExtra("PARAM_USER_ACCESS_KEY", data.getStringExtra("PARAM_USER_ACCESS_KEY"));
				i.putExtra("PARAM_USER_ACCOUNT_TYPE", data.getStringExtra("PARAM_USER_ACCOUNT_TYPE"));
				setResult(RESULT_OK, i);
			}
			finish();
		} else if (requestCode == 6) {
			if (resultCode == Activity.RESULT_OK) {
				
				Intent intent = cLoginView.getIntent(1);
				intent.putExtra("PARAM_IS_GUEST", isGuest);
				startActivityForResult(intent, 3);
				
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if (pdLoading != null)
			pdLoading.dismiss();
		super.onDestroy();
	}

	@Override
	protected void startActivity() {
		super.startActivity();
		
		sMsgLoading = "";
		
		// Missing extras, or a missing key, leave isGuest false.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// 비회원 로그인 여부
			isGuest = b.getBoolean("PARAM_IS_GUEST");
		}
		
		if (CoreUtil.isNull(coreLogic.getPref("PrefKeyUserAccessKey"))) {
			Intent intent = cLoginView.getIntent(1);
			intent.putExtra("PARAM_IS_GUEST", isGuest);
			startActivityForResult(intent, 3);
		} else {
			// FB로그인 회원일 경우
			if (coreLogic.getPref("PrefKeyUserAccountType").equalsIgnoreCase("3")) {

				String sStoreLoginFacebookWhether = coreLogic.getPref("PrefKeyStoreLoginFacebookWhether");
				if (!CoreUtil.isNull(sStoreLoginFacebookWhether) &&
						sStoreLoginFacebookWhether.equalsIgnoreCase("false")) {
					// Reached only for account type 3 with the stored flag equal to "false" in any
					// case. The refresh is asynchronous, so the check waits 500 ms. A null current
					// token then counts as logged out: the prefs are cleared and the login screen
					// reopens.
					AccessToken.refreshCurrentAccessTokenAsync();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if(AccessToken.getCurrentAccessToken() == null) {
								coreLogic.setPrefLogout();
								Intent intent = cLoginView.getIntent(1);
								intent.putExtra("PARAM_IS_GUEST", isGuest);
								startActivityForResult(intent, 3);
							} else
								mHandler.sendEmptyMessage(106);
				        }
					}, 500);					
				} else
					mHandler.sendEmptyMessage(106);
				
			} else
				mHandler.sendEmptyMessage(106);
		}
		
	}
	
	class ThreadGetUserUID extends Thread {

		@Override
		public void run() {
			Looper.prepare();
			super.run();
			
			// Set before code 1 is sent, since the handler reads sMsgLoading when it builds the
			// dialog.
			sMsgLoading = cLoginView.getRStringValue("zepe_msg_loading_login");
			mHandler.sendEmptyMessage(1);

			try {
				
				String sAccessKey = coreLogic.getPref("PrefKeyUserAccessKey");
				String sType = coreLogic.getPref("PrefKeyUserAccountType");
				
				ReturnResult rResult = ApiLogin.GetUID(
						coreLogic.getsAppCode(), 
						coreLogic.getsAppKey(), 
						sAccessKey, 
						CoreUtil.getLanguageCode(getApplicationContext()), 
						coreLogic.isbDevelopMode());

				if (rResult != null) {
					
					// Code 0 with a result returns a MEMBER login. Any other code opens the 111
					// screen. A null rResult, a null result or an exception finishes with no result.
					if (rResult.code == 0) {
						if (rResult.result != null) {
							String UID = rResult.result.getString("uid");
							
							if (!CoreUtil.isNull(UID))
								coreLogic.setPref("PrefKeyUserUID", UID);
							
							Intent i = new Intent();
							i.putExtra("PARAM_LOGIN_TYPE", "MEMBER");
							i.putExtra("PARAM_USER_UID", UID);
							i.putExtra("PARAM_USER_ACCESS_KEY", sAccessKey);
							i.putExtra("PARAM_USER_ACCOUNT_TYPE", sType);
							setResult(RESULT_OK, i);
						}
						finish();
					} else {
						mHandler.sendEmptyMessage(111);
					}
				} else {
					finish();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			} finally {
				// Runs on every path, including an exception, so the dialog opened by code 1 is
				// dismissed.
				mHandler.sendEmptyMessage(2);
			}
			CoreUtil.quitLooperAfterDialogs();
			Looper.loop();
		}

	}

}
