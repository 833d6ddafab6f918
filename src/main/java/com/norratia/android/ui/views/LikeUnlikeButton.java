/*
 * Shows a video's like count on a toggle and, on each click, flips the video's liking state,
 * adjusts its count and starts a like or unlike task for the video's id. The button stays hidden
 * until setVideo receives a non-null video. Before that, any click is undone. A task still running
 * from an earlier click is cancelled before the next one starts.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.touch.ButtonTouchListener;
import com.norratia.android.ui.tasks.LikeUnlikeTask;
import com.norratia.android.ui.util.CountFormatter;

public class LikeUnlikeButton extends ToggleButton {
	LikeUnlikeTask likeTask;
	OnClickListener clickListener;
	VideoModel video;	
	LikeUnlikeTask.LikeUnlikeTaskListener likeTaskListener;


	public LikeUnlikeButton(Context context) {
		super(context);
		initListeners();
	}
	
	public LikeUnlikeButton(Context context, AttributeSet attrs) {
		super(context, attrs);	
		initListeners();
	}
	
	public LikeUnlikeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		initListeners();
	}
	
	
	/**
	 * super is used so the internal LikeClickListener is installed directly, because this class's
	 * own setOnClickListener only stores an extra listener.
	 */
	private void initListeners() {
		super.setOnClickListener(new LikeClickListener(this));
		
		super.setOnTouchListener(new ButtonTouchListener());
		
		// Hide by default.
		setVisibility(View.INVISIBLE);
	}
	
	
	public void setLikeUnlikeTaskListener(LikeUnlikeTask.LikeUnlikeTaskListener listener) {
		likeTaskListener = listener;
	}
	
	/**
	 * An outside listener is kept beside the internal one rather than replacing it, and
	 * LikeClickListener calls it first on each click.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}
	
	/**
	 * Both toggle labels are set up front, so a click needs no relabel. For example, with
	 * like_count 10 and the user liking, on reads 10 and off reads 9. A null video clears the
	 * field but leaves visibility as it was.
	 */
	public void setVideo(VideoModel v) {
		video = null;

		if (v != null) {

			if (v.is_user_liking) {
				setTextOn("  " + CountFormatter.formatCount(v.like_count));
				setTextOff("  " + CountFormatter.formatCount(v.like_count-1));
				setChecked(true);
			} else {
				setTextOn("  " + CountFormatter.formatCount(v.like_count+1));
				setTextOff("  " + CountFormatter.formatCount(v.like_count));
				setChecked(false);
			}			
			video = v;
			
			setVisibility(View.VISIBLE);
		}
	}

	static class LikeClickListener implements View.OnClickListener {
		private LikeUnlikeButton button;
		LikeClickListener(LikeUnlikeButton button) {
			this.button = button;
		}

		@Override
		public void onClick(View v) {
			if (button.clickListener != null) {
				button.clickListener.onClick(v);
			}
			// With no video the toggle the click flipped is put back, so the count shown stays.
			if (button.video == null) {
				button.setChecked(!button.isChecked());
				return;
			}

			if (button.likeTask != null) button.likeTask.cancel(true);

			// The model is changed in place, so other holders of this VideoModel see the new
			// liking state and count.
			button.video.is_user_liking = !button.video.is_user_liking;		
			button.setChecked(button.video.is_user_liking);				

			// Do server work.
			if (button.isChecked()) {
				button.video.like_count += 1;
				button.likeTask = new LikeUnlikeTask(button.likeTaskListener, LikeUnlikeTask.Action.LIKE);
			} else {
				button.video.like_count -= 1;
				button.likeTask = new LikeUnlikeTask(button.likeTaskListener, LikeUnlikeTask.Action.UNLIKE);
			}
			button.likeTask.execute(button.video.video_id);
		}
	}
}
