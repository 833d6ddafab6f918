/*
 * Drives a tab bar's notification badge, search button, sliding tabs and upload progress strip,
 * all found in a given root view. The constructor registers the bar with ListenerRegistry for auth
 * and upload callbacks, and cleanUp unregisters it and stops its animator, timer and badge task.
 * Upload callbacks for the video from Norratia.getVideoToShare animate the strip's width, and each
 * animator frame posts SetProgressWidth to the UI thread. A finished upload fills the strip, fades
 * it out and refetches the badge five seconds later. The fragment is held weakly, and UI work is
 * skipped once it has been collected.
 */
package com.norratia.android.ui.views;

import lib.support.compat.app.BaseFragment;
import lib.support.compat.app.FragmentHostActivity;
import lib.support.compat.res.ResourceUtil;
import lib.support.compat.view.ViewPager;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norratia.android.AuthListener;
import com.norratia.android.VideoUploadListener;
import com.norratia.android.ListenerRegistry;
import com.norratia.android.Norratia;
import com.norratia.android.core.KCUnpublishedVideoModel;
import com.norratia.android.font.FontManager;
import com.norratia.android.font.FontManager.FontStyle;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.ui.fragments.NotificationsFragment;
import com.norratia.android.ui.fragments.SearchFragment;
import com.norratia.android.ui.touch.ButtonTouchListener;
import com.norratia.android.ui.tasks.BadgeCountTask;
import com.norratia.android.ui.util.CountFormatter;
import com.norratia.android.ui.util.FragmentNavigator;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NorratiaTabBar implements ValueAnimator.AnimatorUpdateListener, AuthListener, VideoUploadListener, BadgeCountTask.BadgeCountListener {
	/**
	 * Duration in milliseconds of progress animations and of the strip's fade-out. The fill at
	 * upload end runs in 200 ms instead.
	 */
	static final int ANIMATION_DURATION_MILLIS = 1000;
	
	/**
	 * Weak so the bar does not keep its fragment alive, and each use checks for null before
	 * touching the host activity.
	 */
	WeakReference<BaseFragment> fragmentRef;
	BadgeCountTask badgeTask;
	RelativeLayout tabBarLayout;
	View progressView;
	private TextView notifsText;
	private View notifsContainer;
	private SlidingTabLayout tabLayout;
	private View searchButton;
	
	/**
	 * At most one progress animator is kept, and each new one cancels the previous so that only
	 * one writes the strip's width.
	 */
	ValueAnimator animator;
	/**
	 * Pending badge refresh after an upload. A newer finish cancels it, so only the latest
	 * schedule runs.
	 */
	private TimerTask hideTask;
	private Timer hideTimer;
	
	/**
	 * Views are looked up by resource name through ResourceUtil. tabBarLayout must be assigned
	 * before initializeNotifButton and the search lookup, because both search inside it.
	 */
	public NorratiaTabBar(BaseFragment fragment, View root, int tabBarLayoutId, int progressViewId) {
		fragmentRef = new WeakReference<BaseFragment>(fragment);

		tabBarLayout = (RelativeLayout)root.findViewById(ResourceUtil.getIdentifier("id", "tabbar"));
		progressView = root.findViewById(ResourceUtil.getIdentifier("id", "tabbar_progress"));
		
		tabLayout = (SlidingTabLayout)root.findViewById(ResourceUtil.getIdentifier("id", "tabbar_items"));
		
		initializeNotifButton();
		
		searchButton = tabBarLayout.findViewById(ResourceUtil.getIdentifier("id", "tabbar_search"));
		searchButton.setOnClickListener(new SearchClickListener(this));
		
		ListenerRegistry.register(this);
	}

	
	/**
	 * The width goes back to WRAP_CONTENT, so the container resizes to fit whichever badge view is
	 * visible.
	 */
	private void resetContainerWidth() {
		ViewGroup.LayoutParams params = notifsContainer.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		notifsContainer.setLayoutParams(params);		
	}
	
	public void cleanUp() {
		ListenerRegistry.unregister(this);
		progressView.clearAnimation();		
		if (animator != null) animator.cancel();
		if (hideTask != null) hideTask.cancel();
		if (hideTimer != null) hideTimer.cancel();
	
		if (badgeTask != null) badgeTask.cancel(true);
	}

	public void convertedVoice() {
	}

	public void hide() {
		tabBarLayout.setVisibility(View.GONE);	
	}
	
	
	/**
	 * Puts the badge in its zero state, then starts a fresh badge count task, cancelling any still
	 * running. The result arrives in onGetBadgeCountSuccess or onGetBadgeCountFailure. It is rerun
	 * on each auth change, which also reattaches the click and touch listeners.
	 */
	public void initializeNotifButton() {
		notifsText = (TextView)tabBarLayout.findViewById(ResourceUtil.getIdentifier("id", "tabbar_notifs"));
		// mutate gives this view its own drawable state, so the multiply tint does not spread to
		// other views sharing the same background.
		notifsText.getBackground().mutate().setColorFilter(ResourceUtil.getColor("norratiaButtonActive"), PorterDuff.Mode.MULTIPLY);
		notifsText.setTypeface(FontManager.getTypeface(FontStyle.SEMIBOLD));
		
		notifsContainer = tabBarLayout.findViewById(ResourceUtil.getIdentifier("id", "tabbar_notifs_container"));
		
		resetContainerWidth();
		notifsText.setVisibility(View.GONE);		
		notifsContainer.findViewById(ResourceUtil.getIdentifier("id", "tabbar_zero_notifs")).setVisibility(View.VISIBLE);
		
		notifsContainer.setOnClickListener(new NotificationsClickListener(this));
		
		notifsContainer.setOnTouchListener(new ButtonTouchListener());

		if (badgeTask != null) badgeTask.cancel(true);
		
		badgeTask = new BadgeCountTask(this);
		badgeTask.execute();

	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The animated value is the strip's width in pixels for this frame, and it is applied on
		// the UI thread.
		int newValue = (Integer)animation.getAnimatedValue();
		
		BaseFragment fragment = fragmentRef.get();
		if (fragment != null) {
			fragment.getHostActivity().runOnUiThread(new SetProgressWidth(this, newValue));
		}
	}
	
	@Override
	public void onAuthChange(String token, boolean authStatus) {
		BaseFragment fragment = fragmentRef.get();
		FragmentHostActivity context = (fragment != null ? fragment.getHostActivity() : null);
		if (context != null) context.runOnUiThread(new ResetNotifButton(this));
	}

	@Override
	public void onGetBadgeCountFailure(StatusModel errorResponse) {
		// A failed fetch is shown as no notifications.
		onGetBadgeCountSuccess(0);
	}

	@Override
	public void onGetBadgeCountSuccess(int badgeCount) {
		// For example, a count of 3 shows its formatted text and hides the zero view, while 0 or a
		// negative count shows the zero view instead.
		resetContainerWidth();
		
		if (badgeCount > 0) {
			notifsText.setText(CountFormatter.formatCount(badgeCount));
			notifsText.setVisibility(View.VISIBLE);
			notifsContainer.findViewById(ResourceUtil.getIdentifier("id", "tabbar_zero_notifs")).setVisibility(View.GONE);
		} else {
			notifsText.setVisibility(View.GONE);
			notifsContainer.findViewById(ResourceUtil.getIdentifier("id", "tabbar_zero_notifs")).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onUsernameUpdate(String username) {
	}

	@Override
	public void receivedVideoId(String oldVideoId, String newVideoId) {
	}

	public void setOnTabSelectedListener(SlidingTabLayout.OnTabSelectedListener listener) {
		tabLayout.setOnTabSelectedListener(listener);
	}
	
	public void setViewPager(ViewPager p_videos) {
		tabLayout.setViewPager(p_videos);
	}
	
	@Override
	public void shareTo(List<ShareModel> shares, String url, String videoId) {
	}

	public void show() {
		tabBarLayout.setVisibility(View.VISIBLE);	
	}
	
	
	/**
	 * progress is a fraction of the bar's width. For example, 0.25 on a 1080 px bar animates the
	 * strip to 270 px.
	 */
	public void updateProgress(float progress) {
		BaseFragment fragment = fragmentRef.get();
		if (fragment != null) {
			fragment.getHostActivity().runOnUiThread(new AnimateProgress(this, progress));
		}
	}

	
	@Override
	public void uploadFinished(String videoId) {
		KCUnpublishedVideoModel videoToShare = Norratia.getVideoToShare();
		// Only the video queued for sharing moves the strip, and callbacks for other ids are
		// dropped.
		if (videoToShare == null || !videoToShare.videoId.equals(videoId))
			return;
		
		BaseFragment fragment = fragmentRef.get();
		if (fragment != null) {
			fragment.getHostActivity().runOnUiThread(new FillProgress(this));
		}
		
		// Refresh the notification badge a few seconds after the upload finishes.
		if (hideTask != null)
			hideTask.cancel();
		hideTask = new RefreshBadgeTask(this);
		// One timer thread serves every upload and ends at cleanUp.
		if (hideTimer == null) hideTimer = new Timer(true);
		hideTimer.schedule(hideTask, 5000);
	}

	@Override
	public void uploadProgressed(String videoId, float progress) {
		KCUnpublishedVideoModel videoToShare = Norratia.getVideoToShare();
		if (videoToShare == null || !videoToShare.videoId.equals(videoId))
			return;
		
		updateProgress(progress);
	}

	@Override
	public void uploadStarted(String videoId, int millisToTrim) {
		KCUnpublishedVideoModel videoToShare = Norratia.getVideoToShare();
		if (videoToShare == null || !videoToShare.videoId.equals(videoId))
			return;
		
		// Starting at 0 animates the strip back to zero width from wherever the last upload left
		// it.
		updateProgress(0);
		
		BaseFragment fragment = fragmentRef.get();
		if (fragment != null) {
			// The toast is shown only when millisToTrim is 0.
			fragment.getHostActivity().runOnUiThread(new ShowUploadingToast(this, millisToTrim));
		}
	}

	@Override
	public void uploaderDone(String videoId, boolean success) {
		// Unlike the other upload callbacks, this shows its result toast for any video id.
		BaseFragment fragment = fragmentRef.get();
		if (fragment != null) {
			fragment.getHostActivity().runOnUiThread(new ShowUploadResult(this, success));
		}
	}

	@Override
	public void videoUploadFinished(String videoId) {
	}

	@Override
	public void videoUploadStarted(String videoId) {
	}

	@Override
	public void voiceUploadFinished(String videoId) {
	}

	@Override
	public void voiceUploadStarted(String videoId) {
	}

	static class NotificationsClickListener implements View.OnClickListener {
		private NorratiaTabBar tabBar;
		NotificationsClickListener(NorratiaTabBar tabBar) {
			this.tabBar = tabBar;
		}

		@Override
		public void onClick(View v) {
			BaseFragment fragment = tabBar.fragmentRef.get();				
			// context is null once the fragment has been collected, and it is passed on as is.
			FragmentHostActivity context = fragment != null ? fragment.getHostActivity() : null;
			FragmentNavigator.showFragment(context, new NotificationsFragment());
		}
	}

	static class SearchClickListener implements View.OnClickListener {
		private NorratiaTabBar tabBar;
		SearchClickListener(NorratiaTabBar tabBar) {
			this.tabBar = tabBar;
		}

		@Override
		public void onClick(View v) {
			BaseFragment fragment = tabBar.fragmentRef.get();				
			FragmentHostActivity context = fragment != null ? fragment.getHostActivity() : null;
			FragmentNavigator.showFragment(context, new SearchFragment());
		}
	}

	static class AnimateProgress implements Runnable {
		private NorratiaTabBar tabBar;
		private float progress;
		AnimateProgress(NorratiaTabBar tabBar, float progress) {
			this.tabBar = tabBar;
			this.progress = progress;
		}

		@Override
		public void run() {
			try {
				// Alpha is set back to 1 before each step so the strip is opaque while it grows.
				tabBar.progressView.setAlpha(1.0f);

				// The animation starts at the strip's current layout width, so successive updates
				// continue from the width the last frame set.
				int[] widths = new int[]{
						tabBar.progressView.getLayoutParams().width,
						(int)(tabBar.tabBarLayout.getWidth() * progress)
					};
				if (tabBar.animator != null) tabBar.animator.cancel();
				tabBar.animator = ValueAnimator.ofInt(widths[0], widths[1]);
				tabBar.animator.setDuration(NorratiaTabBar.ANIMATION_DURATION_MILLIS);
				tabBar.animator.setInterpolator(new LinearInterpolator());
				tabBar.animator.addUpdateListener(tabBar);
				tabBar.animator.start();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	static class FadeOutListener implements Animation.AnimationListener {
		private NorratiaTabBar tabBar;
		FadeOutListener(NorratiaTabBar tabBar) {
			this.tabBar = tabBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			BaseFragment fragment = tabBar.fragmentRef.get();
			// Once the fade ends, a follow-up runnable is posted to the UI thread, but only while
			// the fragment is still alive.
			if (fragment != null) fragment.getHostActivity().runOnUiThread(new NorratiaTabBar$5(tabBar));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	static class ShowUploadingToast implements Runnable {
		private NorratiaTabBar tabBar;
		private int millisToTrim;
		ShowUploadingToast(NorratiaTabBar tabBar, int millisToTrim) {
			this.tabBar = tabBar;
			this.millisToTrim = millisToTrim;
		}

		@Override
		public void run() {
			try {
				if (millisToTrim == 0) {
					BaseFragment fragment = tabBar.fragmentRef.get();				
					if (fragment != null) {
						final FragmentHostActivity context = fragment.getHostActivity();
						final Toast toast = Toast.makeText(context, ResourceUtil.getString("norratiaUploading"), Toast.LENGTH_SHORT);
						toast.show();
						// run executes on the UI thread, so this Handler posts there, and the
						// short toast is cancelled after one second.
						final Handler handler = new Handler();
						final Runnable closeToast = new Runnable() {
							@Override
							public void run() {
								toast.cancel();
							}
						};
						handler.postDelayed(closeToast, 1000);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	static class FillProgress implements Runnable {
		final NorratiaTabBar tabBar;
		FillProgress(NorratiaTabBar tabBar) {
			this.tabBar = tabBar;
		}

		@Override
		public void run() {
			try {					
				// The fill animates from the current width to the bar's full width.
				int[] widths = new int[]{
						tabBar.progressView.getLayoutParams().width,
						(int)(tabBar.tabBarLayout.getWidth() * 1.0f)
					};
				if (tabBar.animator != null) tabBar.animator.cancel();
				tabBar.animator = ValueAnimator.ofInt(widths[0], widths[1]);
				tabBar.animator.setDuration(NorratiaTabBar.ANIMATION_DURATION_MILLIS);
				tabBar.animator.setInterpolator(new LinearInterpolator());
				tabBar.animator.addUpdateListener(tabBar);
				// This later setDuration replaces the first, so the fill runs in 200 ms.
				tabBar.animator.setDuration(200);
				// Fading the strip out is left to FillEndListener once the fill stops.
				tabBar.animator.addListener(new FillEndListener(this));
				tabBar.animator.start();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancel and end both start the same fade. A cancelled Animator also reports its end, so the
	 * fade starts twice, and clearAnimation lets the second fade replace the first. Cancels from a
	 * newer progress update or from cleanUp lead here too.
	 */
	static class FillEndListener implements Animator.AnimatorListener {
		private FillProgress parent;	
		FillEndListener(FillProgress parent) {
			this.parent = parent;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			View layoutView = parent.tabBar.progressView;
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f,0.0f);
			fadeOut.setDuration(NorratiaTabBar.ANIMATION_DURATION_MILLIS);
			fadeOut.setInterpolator(new DecelerateInterpolator());
			fadeOut.setAnimationListener(new FadeOutListener(parent.tabBar));
			layoutView.clearAnimation();
			layoutView.startAnimation(fadeOut);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			View layoutView = parent.tabBar.progressView;
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f,0.0f);
			fadeOut.setDuration(NorratiaTabBar.ANIMATION_DURATION_MILLIS);
			fadeOut.setInterpolator(new DecelerateInterpolator());
			fadeOut.setAnimationListener(new FadeOutListener(parent.tabBar));
			layoutView.clearAnimation();
			layoutView.startAnimation(fadeOut);
			}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}
	}

	/**
	 * Runs on the Timer's background thread, not the UI thread, and replaces any badge task still
	 * running with a new one.
	 */
	static class RefreshBadgeTask extends TimerTask {
		private NorratiaTabBar tabBar;
		RefreshBadgeTask(NorratiaTabBar tabBar) {
			this.tabBar = tabBar;
		}

		@Override
		public void run() {
			if (tabBar.badgeTask != null) tabBar.badgeTask.cancel(true);
			tabBar.badgeTask = new BadgeCountTask(tabBar);
			tabBar.badgeTask.execute();	
		}
	}

	static class ShowUploadResult implements Runnable {
		private boolean success;
		private NorratiaTabBar tabBar;
		ShowUploadResult(NorratiaTabBar tabBar, boolean success) {
			this.tabBar = tabBar;
			this.success = success;
		}

		@Override
		public void run() {
			try {
				BaseFragment fragment = tabBar.fragmentRef.get();				
				if (fragment != null) {
					final FragmentHostActivity context = fragment.getHostActivity();				
					final Toast toast;

					if (success) {
						toast = Toast.makeText(context, ResourceUtil.getString("norratiaUploadFinished"), Toast.LENGTH_SHORT);
					} else {
						toast = Toast.makeText(context, ResourceUtil.getString("norratiaUploadFailed"), Toast.LENGTH_SHORT);
					}
					toast.show();
					final Handler handler = new Handler();
					final Runnable closeToast = new Runnable() {
						@Override
						public void run() {
							toast.cancel();
						}
					};
					// The short toast is cut to one second by cancelling it from the UI thread's
					// Handler.
					handler.postDelayed(closeToast, 1000);

				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	static class SetProgressWidth implements Runnable {
		private NorratiaTabBar tabBar;
		private int width;
		SetProgressWidth(NorratiaTabBar tabBar, int width) {
			this.tabBar = tabBar;
			this.width = width;
		}

		@Override
		public void run() {
			try {
				View tabProgress = tabBar.progressView;
				ViewGroup.LayoutParams params = tabProgress.getLayoutParams();
				// Each frame makes the strip visible in case it was hidden, then applies the new
				// width.
				tabProgress.setVisibility(View.VISIBLE);
				params.width = width;
				tabProgress.setLayoutParams(params);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	static class ResetNotifButton implements Runnable {
		private NorratiaTabBar tabBar;
		ResetNotifButton(NorratiaTabBar tabBar) {
			this.tabBar = tabBar;
		}

		@Override
		public void run() {
			// Rebuilds the badge from the zero state and starts a new count fetch.
			tabBar.initializeNotifButton();
		}
	}
}
