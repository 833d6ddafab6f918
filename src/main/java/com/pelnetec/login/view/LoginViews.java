/*
 * Settings holder that implements CoreView. It keeps the app code, app key, security key and
 * develop-mode flag set by its setters, plus maps from names to resource ids.
 * LoginBase.startActivity copies the four settings into CoreLogic and looks up view ids through
 * getRID. The maps start empty in the constructor, and each lookup reads one map by name.
 */
package com.pelnetec.login.view;

import android.content.Context;
import android.content.Intent;

import com.pelnetec.login.core.CoreView;

import java.util.HashMap;

public class LoginViews implements CoreView {
	
	protected Context cContext;
	
	String sAppCode;
	String sAppKey;
	String sSecurityKey;
	boolean bDevelopMode;
	
	protected HashMap<String, Integer> hmRID;
	protected HashMap<String, Integer> hmRLayout;
	protected HashMap<String, Integer> hmRDrawable;
	protected HashMap<String, Integer> hmRMenu;
	protected HashMap<String, Integer> hmRString;
	protected HashMap<String, Integer> hmRColor;

	/**
	 * 생성자
	 */
	public LoginViews(Context context) {
		this.cContext  = context;
		
		hmRID = new HashMap<String, Integer>();
		hmRLayout = new HashMap<String, Integer>();
		hmRDrawable = new HashMap<String, Integer>();
		hmRMenu = new HashMap<String, Integer>();
		hmRString = new HashMap<String, Integer>();
		hmRColor = new HashMap<String, Integer>();
	}

	/**
	 * App Code 설정
	 * @param	sAppCode	:	App Code
	 */
	public void setAppCode(String sAppCode) {
		this.sAppCode = sAppCode;
	}

	/**
	 * App Key 설정
	 * @param	sAppKey		:	App Key
	 */
	public void setAppKey(String sAppKey) {
		this.sAppKey = sAppKey;
	}

	/**
	 * 보안키 설정
	 * @param	sSecurityKey
	 */
	public void setSecurityKey(String sSecurityKey) {
		this.sSecurityKey = sSecurityKey;
	}

	/**
	 * 실서버, 개발서버 여부 설정
	 * @param	bDevelopMode	:	true(개발서버), false(실서버)
	 */
	public void setDevelopMode(boolean bDevelopMode) {
		this.bDevelopMode = bDevelopMode;
	}
	
	/**
	 * App Code
	 */
	public String getAppCode() {
		return this.sAppCode;
	}

	/**
	 * App Key
	 */
	public String getAppKey() {
		return this.sAppKey;
	}

	/**
	 * 보안키
	 */
	public String getSecurityKey() {
		return this.sSecurityKey;
	}

	/**
	 * 개발서버여부
	 */
	public boolean isDevelopMode() {
		return this.bDevelopMode;
	}

	/**
	 * A name absent from the map gives null, and unboxing that to int throws NullPointerException;
	 * the same holds for each getR method here.
	 */
	public int getRID(String key) {
		return hmRID.get(key);
	}

	public int getRLayout(String key) {
		return hmRLayout.get(key);
	}

	public int getRDrawable(String key) {
		return hmRDrawable.get(key);
	}

	public int getRString(String key) {
		return hmRString.get(key);
	}

	/**
	 * Resolves the name through hmRString, then reads the text from cContext, so a missing name
	 * throws before the Context is asked.
	 */
	public String getRStringValue(String key) {
		return cContext.getString(hmRString.get(key));
	}


	public int getRColor(String key) {
		return hmRColor.get(key);
	}

	@Override
	public Intent getIntent(int i) {
		return null;
	}

}
