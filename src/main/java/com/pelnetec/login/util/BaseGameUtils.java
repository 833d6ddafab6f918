package com.pelnetec.login.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/**
 * Checks and messages around signing in to Google Play Games.
 */
public class BaseGameUtils {
	/**
	 * True when the app is set up for Play Games sign-in: the app id resource holds a numeric id.
	 * A problem is logged.
	 */
	public static boolean verifySampleSetup(Activity activity, int appIdRes) {
		String appId = activity.getString(appIdRes);
		boolean ok = appId.matches("\\d+");
		if (!ok) {
			Log.e("BaseGameUtils", "Play Games setup problem: app id '" + appId + "' is not a number");
		}
		return ok;
	}

	/** Shows why a Play Games screen ended without success. */
	public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
		new AlertDialog.Builder(activity).setMessage(activity.getString(errorDescription) + " (" + actResp + ")")
				.setNeutralButton(android.R.string.ok, null).create().show();
	}
}
