package com.norratia.android.ui.views;

import a.a.a.a.KC_f;

import android.view.View;

import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.fragments.UserListFragment;
import com.norratia.android.ui.social.UserList.UserListType;
import com.norratia.android.ui.util.FragmentNavigator;

/**
 * Opens the following list for the user captured when setUser bound this listener. It does nothing
 * unless the header's context is a KC_f.
 */
class ProfileInfoHeader$4 implements View.OnClickListener {
	
	private ProfileInfoHeader header;
	private UserModel user;
	
	ProfileInfoHeader$4(ProfileInfoHeader header, UserModel user) {
		this.header = header;
		this.user = user;
	}

	@Override
	public void onClick(View v) {
		if (this.header.getContext() instanceof KC_f) {
			KC_f activity = (KC_f) header.getContext();
			FragmentNavigator.navigateTo(activity, new UserListFragment(this.user, UserListType.FOLLOWING));
		}
	}
}
