package com.norratia.android.ui.views;

import android.view.View;

import com.norratia.android.ui.tasks.LikeUnlikeTask;

class LikeUnlikeButton$1 implements View.OnClickListener {
	private LikeUnlikeButton button;
	LikeUnlikeButton$1(LikeUnlikeButton button) {
		this.button = button;
	}
	
	@Override
	public void onClick(View v) {
		// The outside listener runs even when no video is set.
		if (button.clickListener != null) {
			button.clickListener.onClick(v);
		}
		// With no video the toggle the click flipped is put back, so the count shown stays.
		if (button.video == null) {
			button.setChecked(!button.isChecked());
			return;
		}
		
		// Only the latest like or unlike request is kept in flight.
		if (button.likeTask != null) button.likeTask.cancel(true);

		// Model and toggle are flipped before the server call, and like_count is kept in step. The
		// labels from setVideo still match, e.g. 10 becomes 11 on like.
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
