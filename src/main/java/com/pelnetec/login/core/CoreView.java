package com.pelnetec.login.core;

import android.content.Intent;

/**
 * What the login screens ask of their view binding: the app's settings, the app's resources by
 * name, and the Intent of each screen by its type code.
 */
public interface CoreView {
	String getAppCode();

	String getAppKey();

	String getSecurityKey();

	boolean isDevelopMode();

	int getRID(String key);

	int getRLayout(String key);

	int getRDrawable(String key);

	int getRString(String key);

	String getRStringValue(String key);

	int getRColor(String key);

	Intent getIntent(int iType);
}
