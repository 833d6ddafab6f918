package com.norratia.android.ui.views;

import a.a.a.a.KC_f;

import android.view.View;

import com.norratia.android.ui.fragments.ProfileSettingsFragment;
import com.norratia.android.ui.util.FragmentNavigator;

/**
 * Opens profile settings. It does nothing when the header's context is not a KC_f.
 */
class ProfileInfoHeader$1 implements View.OnClickListener {
	
	private ProfileInfoHeader header;
	
	ProfileInfoHeader$1(ProfileInfoHeader header) {
		this.header = header;
	}

	@Override
	public void onClick(View v) {
		if (this.header.getContext() instanceof KC_f) {
			KC_f activity = (KC_f) header.getContext();
			FragmentNavigator.navigateTo(activity, new ProfileSettingsFragment());
		}
	}
}
