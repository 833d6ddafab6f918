/*
 * Extends the Unity player activity to log creation, destruction, start and stop, and passes start
 * and stop on to the static VPUnityBinder.gInstance.
 */
package com.elbelor.sdk.unity.android;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.elbelor.sdk.util.VPLog;

public class VPUnityActivity extends UnityPlayerActivity {
	private static final String TAG = "VPUnityActivity";
	
	@Override 
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        VPLog.d(TAG, "onCreate from VPUnityActivity"); 
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VPLog.d(TAG, "onDestroy from VPUnityActivity");
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		VPLog.cp(TAG, "onStart from VPUnityActivity");
		
		// Runs after the superclass's own start handling has finished.
		VPUnityBinder.gInstance.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		VPLog.cp(TAG, "onStop from VPUnityActivity");
		
		// Likewise runs only after the superclass's stop handling.
		VPUnityBinder.gInstance.onStop();
	}

	
}
