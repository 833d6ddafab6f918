/*
 * Static helpers for the login screens. They include input checks that allow only ASCII letters
 * and digits, a blank-or-"null" string test, readers for device, locale and package version, and a
 * measure of the widest adapter row. The dialog helpers close themselves after 2000 ms. Those
 * helpers, and quitLooperAfterDialogs, post to a Handler on the calling thread, so that thread
 * needs a Looper that is running.
 */
package com.pelnetec.login.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.regex.Pattern;

public class CoreUtil {

	// 設定可輸入英數字
	public static InputFilter filterAlphaNum = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// The whole inserted chunk must match. Returning "" drops all of it, so pasting "ab-1"
			// inserts nothing at all rather than "ab1". Returning null keeps the input as typed. A
			// deletion passes an empty source, which fails the + and returns "", the same result
			// as the deletion.
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
			if (!pattern.matcher(source).matches()) {
				return "";
			}
			return null;
		}
	};

	/**
	 * Stops at the first char outside a-z, A-Z and 0-9 and returns false. An empty string returns
	 * true, and null throws.
	 */
	public static boolean checkPassword(String str) {
		boolean bReturn = true;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
					|| (ch >= '0' && ch <= '9')) {
				bReturn = true;
			} else {
				bReturn = false;
				break;
			}
		}
		return bReturn;
	}

	// 取得國家別
	public static String getCountryCode(Context context) {
		return context.getResources().getConfiguration().locale.getCountry()
				.toUpperCase();
	}

	// 取得裝設別
	public static String getDevice() {
		return Build.DEVICE;
	}

	// 取得語系
	public static String getLanguageCode(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	// 取得 OS 版本
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	// 取得 Package 版本
	public static String getPackageVersion(Context context) {
		// Stays null when the package is not found, so callers get null instead of an exception.
		String result = null;
		try {
			result = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 取得最大View寬度
	public static int getWidestView(Context context, Adapter adapter) {
		int widestcell = 0;
		FrameLayout frame = new FrameLayout(context);
		View view = null;

		int count = adapter.getCount();
		for (int i = 0; i < count; ++i) {
			// Handing the previous view back as convertView lets the adapter reuse it. measure(0,
			// 0) measures with unspecified width and height, giving each row's natural width. An
			// empty adapter returns 0.
			view = adapter.getView(i, view, frame);
			view.measure(0, 0);
			widestcell = Math.max(widestcell, view.getMeasuredWidth());
		}
		return widestcell;
	}

	// 判斷是否為空字串
	public static boolean isNull(String oOrg) {
		// Trims before testing, so " ", "null" and " NULL " all count as empty, while "nul" does
		// not.
		boolean blnReturn = false;
		if (oOrg == null) {
			blnReturn = true;
		} else if (oOrg.trim().length() == 0) {
			blnReturn = true;
		} else if ("null".equalsIgnoreCase(oOrg.trim())) {
			blnReturn = true;
		} else if ("".equalsIgnoreCase(oOrg.trim())) {
			blnReturn = true;
		} else {
			blnReturn = false;
		}
		return blnReturn;
	}

	// 顯示2秒後自動消失的msg
	public static void showMessageDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setCancelable(true);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// The Handler binds to the calling thread's Looper, and the dismiss runs there after 2000
		// ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

	/**
	 * Ends the calling worker thread's loop once the message dialogs it showed have closed, 2000 ms
	 * from now. Call it just before Looper.loop().
	 */
	public static void quitLooperAfterDialogs() {
		// Without a Looper on this thread, new Handler() throws. quitSafely still runs messages
		// already due, such as a dismiss posted earlier with the same delay.
		final Looper looper = Looper.myLooper();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				looper.quitSafely();
			}
		}, 2000);
	}

	// 顯示2秒後自動消失的msg後並finish activity
	public static void showMessageDialogAndFinish(final Activity activity,
			String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message).setCancelable(true);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// Any dismissal finishes the activity, including the user cancelling before the 2000 ms
		// timer.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.finish();
			}
		});
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

}
