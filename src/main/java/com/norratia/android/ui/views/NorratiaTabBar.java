package com.norratia.android.ui.views;

import lib.support.compat.app.BaseFragment;
import lib.support.compat.app.FragmentHostActivity;
import lib.support.compat.res.ResourceUtil;
import lib.support.compat.view.ViewPager;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norratia.android.AuthListener;
import com.norratia.android.VideoUploadListener;
import com.norratia.android.ListenerRegistry;
import com.norratia.android.Norratia;
import com.norratia.android.core.KCUnpublishedVideoModel;
import com.norratia.android.font.FontManager;
import com.norratia.android.font.FontManager.FontStyle;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.ui.touch.ButtonTouchListener;
import com.norratia.android.ui.tasks.BadgeCountTask;
import com.norratia.android.ui.util.CountFormatter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives the tab bar's notification badge and upload progress strip from auth, upload and
 * badge-count callbacks. The fragment is held only weakly, and UI work is skipped once it has been
 * collected.
 */
public class NorratiaTabBar implements ValueAnimator.AnimatorUpdateListener, AuthListener, VideoUploadListener, BadgeCountTask.BadgeCountListener {
	static final int ANIMATION_DURATION_MILLIS = 1000;
	
	WeakReference<BaseFragment> activityRef;
	BadgeCountTask badgeTask;
	RelativeLayout tabBarLayout;
	View progressView;
	private TextView notifsText;
	private View notifsContainer;
	private SlidingTabLayout tabLayout;
	private View searchButton;
	
	ValueAnimator animator;
	private TimerTask hideTask;
	private Timer hideTimer;
	
	/**
	 * The layout and progress ids passed in are not read; views are looked up by resource name
	 * instead.
	 */
	public NorratiaTabBar(BaseFragment kcActivity, View root, int tabBarLayoutId, int progressViewId) {
		activityRef = new WeakReference<BaseFragment>(kcActivity);

		tabBarLayout = (RelativeLayout)root.findViewById(ResourceUtil.getIdentifier("id", "tabbar"));
		progressView = root.findViewById(ResourceUtil.getIdentifier("id", "tabbar_progress"));
		
		tabLayout = (SlidingTabLayout)root.findViewById(ResourceUtil.getIdentifier("id", "tabbar_items"));
		
		// Must run after tabBarLayout is assigned, because it searches inside that layout.
		initializeNotifButton();
		
		searchButton = tabBarLayout.findViewById(ResourceUtil.getIdentifier("id", "tabbar_search"));
		searchButton.setOnClickListener(new NorratiaTabBar$2(this));
		
		// Registration comes last so that registry callbacks find every view field already set.
		ListenerRegistry.register(this);
	}

	
	/**
	 * -2 is WRAP_CONTENT, so the container resizes to fit whichever badge view is visible.
	 */
	private void resetContainerWidth() {
		ViewGroup.LayoutParams params = notifsContainer.getLayoutParams();
		params.width = -2;
		notifsContainer.setLayoutParams(params);		
	}
	
	/**
	 * Unregisters first so that no new callback starts an animator or task after the cancels
	 * below.
	 */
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
	 * Puts the badge back to its zero state and starts a fresh count. It is called again on every
	 * auth change.
	 */
	public void initializeNotifButton() {
		notifsText = (TextView)tabBarLayout.findViewById(ResourceUtil.getIdentifier("id", "tabbar_notifs"));
		// mutate() keeps the color filter from spreading to other views that share this drawable.
		notifsText.getBackground().mutate().setColorFilter(ResourceUtil.getColor("norratiaButtonActive"), PorterDuff.Mode.MULTIPLY);
		notifsText.setTypeface(FontManager.getTypeface(FontStyle.SEMIBOLD));
		
		notifsContainer = tabBarLayout.findViewById(ResourceUtil.getIdentifier("id", "tabbar_notifs_container"));
		
		resetContainerWidth();
		notifsText.setVisibility(View.GONE);		
		notifsContainer.findViewById(ResourceUtil.getIdentifier("id", "tabbar_zero_notifs")).setVisibility(View.VISIBLE);
		
		notifsContainer.setOnClickListener(new NorratiaTabBar$1(this));
		
		notifsContainer.setOnTouchListener(new ButtonTouchListener());

		// Only one badge fetch is held in badgeTask; a pending one is cancelled before it is
		// replaced.
		if (badgeTask != null) badgeTask.cancel(true);
		
		badgeTask = new BadgeCountTask(this);
		badgeTask.execute();

	}

	/**
	 * The animators are built with ValueAnimator.ofInt, so each value is an Integer pixel width.
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		int newValue = (Integer)animation.getAnimatedValue();
		
		BaseFragment kcActivity = activityRef.get();
		if (kcActivity != null) {
			kcActivity.getHostActivity().runOnUiThread(new NorratiaTabBar$10(this, newValue));
		}
	}
	
	/**
	 * Any auth change, whatever its status, rebuilds the badge. It is dropped if the fragment or
	 * its host is gone.
	 */
	@Override
	public void onAuthChange(String token, boolean authStatus) {
		BaseFragment kcActivity = activityRef.get();
		FragmentHostActivity context = (kcActivity != null ? kcActivity.getHostActivity() : null);
		if (context != null) context.runOnUiThread(new NorratiaTabBar$11(this));
	}

	@Override
	public void onGetBadgeCountFailure(StatusModel errorResponse) {
		onGetBadgeCountSuccess(0);
	}

	@Override
	public void onGetBadgeCountSuccess(int badgeCount) {
		// The width is reset first so the container wraps the new text, for example after going
		// from "9" to "10".
		resetContainerWidth();
		
		// Zero or negative counts show the zero-notifications view instead of a number.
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
	 * progress is a fraction of the tab bar width; 0.5 on a 720 px bar animates the strip to 360
	 * px.
	 */
	public void updateProgress(float progress) {
		BaseFragment activity = activityRef.get();
		if (activity != null) {
			activity.getHostActivity().runOnUiThread(new NorratiaTabBar$3(this, progress));
		}
	}

	
	@Override
	public void uploadFinished(String videoId) {
		// Events for any video other than the one being shared, or when none is being shared, are
		// ignored.
		KCUnpublishedVideoModel videoToShare = Norratia.getVideoToShare();
		if (videoToShare == null || !videoToShare.videoId.equals(videoId))
			return;
		
		BaseFragment activity = activityRef.get();
		if (activity != null) {
			activity.getHostActivity().runOnUiThread(new NorratiaTabBar$7(this));
		}
		
		// Refresh the notification badge a few seconds after the upload finishes.
		if (hideTask != null)
			hideTask.cancel();
		// Cancelling the previous task means back-to-back finishes cause one refresh, 5 s after
		// the last.
		hideTask = new NorratiaTabBar$8(this);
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
		
		// Starts from a zero-width strip before the first real progress arrives.
		updateProgress(0);
		
		BaseFragment activity = activityRef.get();
		if (activity != null) {
			activity.getHostActivity().runOnUiThread(new NorratiaTabBar$6(this, millisToTrim));
		}
	}

	@Override
	public void uploaderDone(String videoId, boolean success) {
		BaseFragment activity = activityRef.get();
		if (activity != null) {
			activity.getHostActivity().runOnUiThread(new NorratiaTabBar$9(this, success));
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

}
