/*
 * Fills a profile card with a user's name, first letter, tagline, follower, following and video
 * counts, and tints it with the user's profile color. A caller inflates the layout, calls
 * initialize to look up child views and set fonts, and then calls setUser; setVideosCount and
 * setUsername can also be called on their own. The header listens to its follow button. A
 * successful follow or unfollow edits the shared UserModel counts and redraws them, and a failure
 * shows an error dialog. Tapping the counts or the settings icon opens other fragments through the
 * three nested listeners, but only when the context is a KC_f.
 */
package com.norratia.android.ui.views;

import a.a.a.a.KC_f;
import a.a.a.resources.ResourceUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norratia.android.Norratia.Logger;
import com.norratia.android.core.SessionTracker;
import com.norratia.android.core.UserHelper;
import com.norratia.android.fonts.FontManager;
import com.norratia.android.fonts.FontManager.FontStyle;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.dialogs.ErrorDialog;
import com.norratia.android.ui.fragments.ProfileSettingsFragment;
import com.norratia.android.ui.fragments.UserListFragment;
import com.norratia.android.ui.social.FollowUnfollowTask;
import com.norratia.android.ui.social.FollowUnfollowTask.FollowAction;
import com.norratia.android.ui.social.FollowUnfollowTask.FollowUnfollowTaskListener;
import com.norratia.android.ui.social.UserList.UserListType;
import com.norratia.android.ui.util.CountFormatter;
import com.norratia.android.ui.util.FragmentNavigator;

import java.util.Locale;

public class ProfileInfoHeader extends RelativeLayout implements FollowUnfollowTaskListener {
	
	private TextView profileLetterView;
	private TextView usernameView;
	private ImageView settingsButton;
	TextView taglineView;
	View taglineFadeView;
	private TextView videosCountView;
	private TextView followersCountView;
	private TextView followingCountView;
	private TextView videosTextView;
	private TextView followersTextView;
	private TextView followingTextView;
	private FollowUnfollowButton followUnfollowButton;
	
	/**
	 * The model last passed to setUser. The same object is handed to the followers and following
	 * listeners, so count changes made on a follow success reach them too.
	 */
	private UserModel user;
	
	public ProfileInfoHeader(Context context) {
		super(context);
	}
	
	public ProfileInfoHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ProfileInfoHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The follower count is passed as both format arguments of the followers label;
	 * the following count only sets the number, since the following label is fixed text.
	 */
	private void setFollowCounts (int followersCount, int followingCount) {
		followersCountView.setText(CountFormatter.format(followersCount));
		followersTextView.setText(ResourceUtil.getFormattedString("norratiaFollowersSansCount", followersCount, followersCount));
		followingCountView.setText(CountFormatter.format(followingCount));
		followingTextView.setText(ResourceUtil.getString("norratiaFollowing"));
	}
	
	/**
	 * Re/colors various elements on the header. A color that cannot be parsed,
	 * such as an empty string, falls back to the default profile color.
	 */
	private void applyProfileColor(String profileColor) {
		// Starts from the default so that a failed parse still leaves a usable color.
		int color = Color.parseColor("#bbbbbb");
		try {
			color = Color.parseColor(profileColor);
		} catch (Exception e) {
			Logger.warn("Couldn't parse profile color " + profileColor + ", using the default profile color.");
		}
		
		// mutate gives this view its own drawable state, so the color filter does not tint other
		// views that share the same background drawable.
		getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		
		taglineFadeView.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		
		profileLetterView.setTextColor(color);
	}
	
	/**
	 * Must run once after the layout's children exist and before setUser, setUsername or
	 * setVideosCount. Those methods write to the views looked up here, which are null until this
	 * runs.
	 */
	public void initialize() {
		profileLetterView = (TextView) findViewById(ResourceUtil.getResourceId("id", "profileLetter"));
		usernameView = (TextView) findViewById(ResourceUtil.getResourceId("id", "username"));
		settingsButton = (ImageView) findViewById(ResourceUtil.getResourceId("id", "profileSettings"));
		
		taglineView = (TextView) findViewById(ResourceUtil.getResourceId("id", "tagline"));
		taglineFadeView = findViewById(ResourceUtil.getResourceId("id", "taglineFade"));
		
		videosCountView = (TextView) findViewById(ResourceUtil.getResourceId("id", "videosCount"));
		followersCountView = (TextView) findViewById(ResourceUtil.getResourceId("id", "followersCount"));
		followingCountView = (TextView) findViewById(ResourceUtil.getResourceId("id", "followingCount"));
		videosTextView = (TextView) findViewById(ResourceUtil.getResourceId("id", "videosText"));
		followersTextView = (TextView) findViewById(ResourceUtil.getResourceId("id", "followersText"));
		followingTextView = (TextView) findViewById(ResourceUtil.getResourceId("id", "followingText"));
		
		followUnfollowButton = (FollowUnfollowButton) findViewById(ResourceUtil.getResourceId("id", "followUnfollow"));
		// Routes follow results to onFollowUnfollowSuccess and onFollowUnfollowFailure below.
		followUnfollowButton.setFollowUnfollowTaskListener(this);
		
		// The background is set before tinting, because applyProfileColor filters whatever
		// getBackground returns; the call after it tints the header before any user is set.
		setBackground(ResourceUtil.getDrawable("norratia_card_background"));
		applyProfileColor("");
		Typeface typeface = FontManager.getTypeface(FontStyle.SEMIBOLD);
		usernameView.setTypeface(typeface);
		profileLetterView.setTypeface(typeface);
		videosCountView.setTypeface(typeface);
		followersCountView.setTypeface(typeface);
		followingCountView.setTypeface(typeface);
		videosTextView.setTypeface(typeface);
		followersTextView.setTypeface(typeface);
		followingTextView.setTypeface(typeface);
	}
	
	@Override
	public void onFollowUnfollowFailure(FollowUnfollowTask task, StatusModel error) {
		// Without a KC_f context there is no fragment manager for the dialog, so the failure is
		// dropped silently.
		KC_f activity = getContext() instanceof KC_f ? (KC_f) getContext() : null;
		if (activity != null) {
			String messageTitle;
			// The title names the action that failed; any action other than FOLLOW is reported as
			// an unfollow error.
			if (task.getAction() == FollowAction.FOLLOW) {
				messageTitle = ResourceUtil.getString("norratiaErrorFollow");
			} else {
				messageTitle = ResourceUtil.getString("norratiaErrorUnfollow");
			}
			
			new ErrorDialog().setTitle(messageTitle)
					.setMessage(ResourceUtil.getString("norratiaCheckInternetConnection"))
					.a(activity.getSupportFragmentManager(), null);
		}
	}
	
	@Override
	public void onFollowUnfollowSuccess(FollowUnfollowTask task) {
		if (user != null) {
			// The is_user_following check keeps a repeated result from counting twice. With 10
			// followers and not following, a FOLLOW success gives 11 and sets the flag, and a
			// second FOLLOW success leaves 11.
			if (task.getAction() == FollowAction.FOLLOW && !user.is_user_following) {
				user.followers_count ++;
				user.is_user_following = true;
			} else if (task.getAction() == FollowAction.UNFOLLOW && user.is_user_following) {
				user.followers_count --;
				user.is_user_following = false;
			}
			setFollowCounts(user.followers_count, user.following_count);
		}
	}

	/**
	 * user must not be null. Each call replaces the click listeners on the tagline and on both
	 * count containers, so a later call with another user rebinds them all.
	 */
	public void setUser(UserModel user) {
		this.user = user;
		
		setUsername(user.username);
		setFollowCounts(user.followers_count, user.following_count);
		String tagline = user.tagline;
		taglineView.setText(tagline);
		taglineView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping expands the tagline to unlimited lines and removes the fade overlay;
				// nothing here collapses it again.
				taglineView.setMaxLines(Integer.MAX_VALUE);
				taglineFadeView.setVisibility(View.GONE);
			}
		});
		
		applyProfileColor(user.profile_color);
		
		findViewById(ResourceUtil.getResourceId("id", "followersCountContainer")).setOnClickListener(new FollowersClickListener(this, user));
		findViewById(ResourceUtil.getResourceId("id", "followingCountContainer")).setOnClickListener(new FollowingClickListener(this, user));
		
		
		SessionTracker.startSession();
		// On the user's own profile, settings is shown instead of follow. Clearing the settings
		// listener in the other branch keeps a header reused for another user from holding a stale
		// listener.
		if (UserHelper.isCurrentUser(user)) {
			followUnfollowButton.setVisibility(View.GONE);
			
			settingsButton.setVisibility(View.VISIBLE);
			settingsButton.setOnClickListener(new SettingsClickListener(this));
		} else {
			followUnfollowButton.setUser(user);
			
			settingsButton.setVisibility(View.GONE);
			settingsButton.setOnClickListener(null);
		}
	}
	
	public void setUsername(String username) {
		if (username != null && !username.isEmpty()) {
			// Takes the first character, upper-cased with a fixed locale so the letter does not
			// change with the device language; "alice" gives "A". A null or empty name keeps
			// whatever letter was shown before, while the name view still gets the value.
			profileLetterView.setText(username.substring(0, 1).toUpperCase(Locale.ENGLISH));
		}
		usernameView.setText(username);
	}
	
	public void setVideosCount(int count) {
		videosCountView.setText(CountFormatter.format(count));
		// As with the followers label, the count fills both format arguments.
		videosTextView.setText(ResourceUtil.getFormattedString("norratiaVideosSansCount", count, count));
	}

	/**
	 * The listeners are static and hold the header explicitly; each one navigates only when the
	 * header's context is a KC_f.
	 */
	static class SettingsClickListener implements View.OnClickListener {

		private ProfileInfoHeader header;

		SettingsClickListener(ProfileInfoHeader header) {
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

	/**
	 * Opens the followers list for the user given at construction, not for whatever a later
	 * setUser holds.
	 */
	static class FollowersClickListener implements View.OnClickListener {

		private ProfileInfoHeader header;
		private UserModel user;

		FollowersClickListener(ProfileInfoHeader header, UserModel user) {
			this.header = header;
			this.user = user;
		}

		@Override
		public void onClick(View v) {
			if (this.header.getContext() instanceof KC_f) {
				KC_f activity = (KC_f) header.getContext();
				FragmentNavigator.navigateTo(activity, new UserListFragment(this.user, UserListType.FOLLOWERS));
			}
		}
	}

	/**
	 * Same as the followers listener, but for the following list.
	 */
	static class FollowingClickListener implements View.OnClickListener {

		private ProfileInfoHeader header;
		private UserModel user;

		FollowingClickListener(ProfileInfoHeader header, UserModel user) {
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
}
