package com.pelnetec.login.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the shared "LOGIN" preference store and the app values. The string fields stay null until
 * their setters run.
 */
public class CoreLogic {
	Context cContext;
	SharedPreferences cSetting;

	// 加密KEY
	String sSecurityKey;

	// App Code
	String sAppCode;

	// App Key
	String sAppKey;

	// 開發模式
	boolean bDevelopMode;

	public CoreLogic(Context context) {
		cContext = context;
		// Mode 0 is private mode. Every CoreLogic opens the same "LOGIN" file, so a value written
		// by one instance can be read by another.
		cSetting = cContext.getSharedPreferences("LOGIN",
				0);
	}

	/**
	 * 取得 cSetting 的值<br>
	 * 
	 * @return String
	 */
	public String getPref(String key) {
		// A missing key reads as an empty string, never null.
		return cSetting.getString(key, "");
	}

	/**
	 * 取得 sAppCode
	 * 
	 * @return String
	 */
	public String getsAppCode() {
		return sAppCode;
	}

	/**
	 * 取得 sAppKey
	 * 
	 * @return String
	 */
	public String getsAppKey() {
		return sAppKey;
	}

	/**
	 * 取得 sSecurityKey
	 * 
	 * @return String
	 */
	public String getsSecurityKey() {
		return sSecurityKey;
	}

	/**
	 * 取得 bDevelopMode
	 * 
	 * @return boolean
	 */
	public boolean isbDevelopMode() {
		return bDevelopMode;
	}

	/**
	 * 寫入 cSetting
	 * 
	 * @return void
	 */
	public void setPref(String key, String obj) {
		SharedPreferences.Editor editor = cSetting.edit();
		editor.putString(key, obj);
		// commit writes synchronously, so the value is stored before this returns.
		editor.commit();
	}

	/**
	 * 清除 cSetting 中的登入資料
	 * 
	 * @return void
	 */
	public void setPrefLogout() {
		SharedPreferences.Editor editor = cSetting.edit();		
		// These keys are blanked rather than removed, so getPref returns "" for them, the same as
		// for a key never set.
		editor.putString("PrefKeyUserAccessKey", "");
		editor.putString("PrefKeyUserUID", "");
		editor.putString("PrefKeyUserAccountType", "");
		editor.putString("PrefKeyUserID", "");
		editor.putString("PrefKeyStoreLoginFacebookWhether", "");
		editor.commit();
	}

	/**
	 * 設定 bDevelopMode
	 * 
	 * @return void
	 */
	public void setbDevelopMode(boolean bDevelopMode) {
		this.bDevelopMode = bDevelopMode;
	}

	/**
	 * 設定 sAppCode
	 * 
	 * @return void
	 */
	public void setsAppCode(String sAppCode) {
		this.sAppCode = sAppCode;
	}

	/**
	 * 設定 sAppKey
	 * 
	 * @return void
	 */
	public void setsAppKey(String sAppKey) {
		this.sAppKey = sAppKey;
	}

	/**
	 * 設定 sSecurityKey
	 * 
	 * @return void
	 */
	public void setsSecurityKey(String sSecurityKey) {
		this.sSecurityKey = sSecurityKey;
	}

}
