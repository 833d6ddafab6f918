/*
 * Configures the login views for this app. Static app code, app key, security key and develop flag
 * are set by the launching activities and copied into each new instance. The constructor also
 * fills the inherited lookup maps from the fields of R whose names start with zepe_. getIntent
 * maps numeric screen codes to the Act* activity classes.
 */
package com.pelnetec.login.unity.lib;

import android.content.Context;
import android.content.Intent;

import com.fenrotor.demonghunter2.R;
import com.pelnetec.login.view.LoginViews;

import java.lang.reflect.Field;

public class LoginView extends LoginViews {

	/**
	 * Shared across every LoginView and activity in the process. The setters replace these values,
	 * and each constructor copies them once, so later changes do not reach existing instances.
	 */
	static String APPCODE = "";

	static String APPKEY = "";

	static String SECURITYKEY = "";

	static boolean DEVELOPMODE = false;

	public LoginView(Context cContext) {
		super(cContext);

		setAppCode(LoginView.getAPPCODE());
		
		setAppKey(LoginView.getAPPKEY());

		setSecurityKey(LoginView.getSECURITYKEY());

		setDevelopMode(LoginView.isDEVELOPMODE());

		// 取所需的 R ID
		Class cR_id = null;
		// Each static int field named zepe_... goes into hmRID under its own name, so "zepe_x"
		// maps to that field's int value. Other names are skipped.
		cR_id = R.id.class;
		for (Field f : cR_id.getDeclaredFields()) {
			try {
				if (f.getName().startsWith("zepe_")) {
					// For a static field the argument to getInt is ignored. A field that fails to
					// read is printed and left out, and the loop goes on.
					hmRID.put(f.getName(), f.getInt(f.getName()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 取所需的 R Layout
		Class cR_Layout = null;
		cR_Layout = R.layout.class;
		for (Field f : cR_Layout.getDeclaredFields()) {
			try {
				if (f.getName().startsWith("zepe_")) {
					hmRLayout.put(f.getName(), f.getInt(f.getName()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 取所需的 R Drawable
		Class cR_Drawable = null;
		cR_Drawable = R.drawable.class;
		for (Field f : cR_Drawable.getDeclaredFields()) {
			try {
				if (f.getName().startsWith("zepe_")) {
					hmRDrawable.put(f.getName(), f.getInt(f.getName()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 取所需的 R String
		Class cR_String = null;
		cR_String = R.string.class;
		for (Field f : cR_String.getDeclaredFields()) {
			try {
				if (f.getName().startsWith("zepe_")) {
					hmRString.put(f.getName(), f.getInt(f.getName()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// 取所需的 R Color
		Class cR_Color = null;
		cR_Color = R.color.class;
		for (Field f : cR_Color.getDeclaredFields()) {
			try {
				if (f.getName().startsWith("zepe_")) {
					hmRColor.put(f.getName(), f.getInt(f.getName()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/* 取得Activity的物件 */
	@Override
	public Intent getIntent(int iType) {
		// Codes 1 to 7 each pick one activity class. Any other code returns null, so callers must
		// check before starting it.
		Intent cIntentReturn = null;
		switch (iType) {
		case 1:
			cIntentReturn = new Intent(cContext, ActLogin.class);
			break;
		case 2:
			cIntentReturn = new Intent(cContext, ActLoginMain.class);
			break;
		case 4:
			cIntentReturn = new Intent(cContext, ActPlatform.class);
			break;
		case 5:
			cIntentReturn = new Intent(cContext, ActPlatFormJoin.class);
			break;
		case 6:
			cIntentReturn = new Intent(cContext, ActPlatFormLogin.class);
			break;
		case 7:
			cIntentReturn = new Intent(cContext, ActWeb.class);
			break;
		case 3:
			cIntentReturn = new Intent(cContext, ActLogout.class);
			break;
		}
		return cIntentReturn;
	}

	/* Getter / Setter */
	public static String getAPPCODE() {
		return APPCODE;
	}

	public static String getAPPKEY() {
		return APPKEY;
	}

	public static String getSECURITYKEY() {
		return SECURITYKEY;
	}

	public static boolean isDEVELOPMODE() {
		return DEVELOPMODE;
	}

	/**
	 * No check is made here: null or blank values are stored as given and passed to new instances.
	 */
	public static void setAPPCODE(String aPPCODE) {
		APPCODE = aPPCODE;
	}

	public static void setAPPKEY(String aPPKEY) {
		APPKEY = aPPKEY;
	}

	public static void setDEVELOPMODE(boolean dEVELOPMODE) {
		DEVELOPMODE = dEVELOPMODE;
	}

	public static void setSECURITYKEY(String sECURITYKEY) {
		SECURITYKEY = sECURITYKEY;
	}

}
