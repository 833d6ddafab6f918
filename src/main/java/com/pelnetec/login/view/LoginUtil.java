/*
 * Headless activity that runs one server task, chosen by the caller's PARAM_LOGIN_UTIL_TYPE extra,
 * and reports back through its result. startActivity maps type 1, 2 or 3 to handler codes 400, 401
 * or 402, and the handler starts the matching worker thread; any other type finishes at once. Each
 * worker reads the stored access key and calls one ApiUtil method. On code 0 it returns RESULT_OK
 * with the type echoed, so the caller can tell which task finished; for detail info a non-null
 * result is also needed. Every other outcome finishes with no result set, leaving RESULT_CANCELED.
 */
package com.pelnetec.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pelnetec.login.api.ApiUtil;
import com.pelnetec.login.core.CoreUtil;
import com.pelnetec.login.data.DataCommon.ReturnResult;

public class LoginUtil extends LoginBase {
	
	/**
	 * Stays 0 when the extras or the key are missing, and 0 falls through to finish().
	 */
	int loginUtilType = 0;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 400:
				new ThreadGetUserDetailInfo().start();
				break;
			case 401:
				new ThreadSetUserDeviceInfo().start();
				break;
			case 402:
				new ThreadSetUserBasicInfo().start();
				break;
			}
		}
	};

	/* (non-Javadoc)
	 * @see com.pelnetec.login.view.LoginBase#startActivity()
	 */
	@Override
	protected void startActivity() {
		super.startActivity();
		
		try {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				loginUtilType = b.getInt("PARAM_LOGIN_UTIL_TYPE");
			}
			
			if (loginUtilType == 1)
				mHandler.sendEmptyMessage(400);
			else if (loginUtilType == 2)
				mHandler.sendEmptyMessage(401);
			else if (loginUtilType == 3)
				mHandler.sendEmptyMessage(402);
			else
				finish();
			
		} catch (Exception e) {
			e.printStackTrace();
			
			Toast.makeText(LoginUtil.this, cLoginView.getRString("zepe_msg_error_set_data"), Toast.LENGTH_SHORT).show();
			finish();
		}

	}
	
	/**
	 * Type 1 returns rResult.result as its toString() text in PARAM_USER_DETAIL_INFO.
	 */
	class ThreadGetUserDetailInfo extends Thread {

		@Override
		public void run() {
			Looper.prepare();
			super.run();
			
			try {
				
				String sAccessKey = coreLogic.getPref("PrefKeyUserAccessKey");
				
				ReturnResult rResult = ApiUtil.GetUserDetailInfo(
						coreLogic.getsAppCode(), 
						coreLogic.getsAppKey(), 
						sAccessKey, 
						coreLogic.isbDevelopMode());
				
				// A null rResult, or code 0 with a null result, finishes with no result set.
				if (rResult != null) {
					if (rResult.code == 0) {
						
						if (rResult.result != null) {
							
							Intent i = new Intent();
							i.putExtra("PARAM_USER_DETAIL_INFO", rResult.result.toString());
							i.putExtra("PARAM_LOGIN_UTIL_TYPE", loginUtilType);
							setResult(Activity.RESULT_OK, i);
						}
						finish();
						
					} else {
						// A non-zero code is only printed to stdout, so the caller sees a
						// cancelled result without the code.
						System.out.println("Code - " + rResult.code + " Message - " + rResult.message);
						finish();
					}
				} else {
					finish();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
			// Looper.prepare at the top gives this worker a message queue, and Looper.loop here
			// runs it until it is quit.
			CoreUtil.quitLooperAfterDialogs();
			Looper.loop();
		}
	}
	
	/**
	 * Type 2 sends the device name, OS version and package version along with the access key. On
	 * success the result carries only the echoed type.
	 */
	class ThreadSetUserDeviceInfo extends Thread {

		@Override
		public void run() {
			Looper.prepare();
			super.run();
			
			try {
				
				String sAccessKey = coreLogic.getPref("PrefKeyUserAccessKey");
				
				ReturnResult rResult = ApiUtil.SetUserDeviceInfo(
						coreLogic.getsAppCode(), 
						coreLogic.getsAppKey(), 
						sAccessKey, 
						CoreUtil.getDevice(), 
						"", 
						1, 
						CoreUtil.getOSVersion(), 
						CoreUtil.getPackageVersion(getApplicationContext()), 
						coreLogic.isbDevelopMode());
				
				if (rResult != null) {
					if (rResult.code == 0) {
						
						Intent i = new Intent();
						i.putExtra("PARAM_LOGIN_UTIL_TYPE", loginUtilType);
						setResult(Activity.RESULT_OK, i);
						finish();
					} else {
						System.out.println("Code - " + rResult.code + " Message - " + rResult.message);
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
	
	/**
	 * Type 3 sends the device's country and language codes with the access key; success again
	 * returns only the echoed type.
	 */
	class ThreadSetUserBasicInfo extends Thread {

		@Override
		public void run() {
			Looper.prepare();
			super.run();
			
			try {
				
				String sAccessKey = coreLogic.getPref("PrefKeyUserAccessKey");
				
				ReturnResult rResult = ApiUtil.SetUserBasicProfile(
						coreLogic.getsAppCode(), 
						coreLogic.getsAppKey(), 
						sAccessKey, 
						CoreUtil.getCountryCode(getApplicationContext()), 
						CoreUtil.getLanguageCode(getApplicationContext()), 
						coreLogic.isbDevelopMode());
				
				if (rResult != null) {
					if (rResult.code == 0) {
						
						Intent i = new Intent();
						i.putExtra("PARAM_LOGIN_UTIL_TYPE", loginUtilType);
						setResult(Activity.RESULT_OK, i);
						finish();
					} else {
						System.out.println("Code - " + rResult.code + " Message - " + rResult.message);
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
