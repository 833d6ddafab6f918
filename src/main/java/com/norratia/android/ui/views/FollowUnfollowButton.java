/*
 * Toggle button that follows or unfollows a user. setUser decides whether the button shows and
 * sets its checked state. Each click sends a follow or unfollow task that matches the new checked
 * state. Clicks first reach any listener set from outside, then the follow logic; a click while
 * signed out reverts the toggle and may show a sign-in message. The width is fixed to the wider of
 * the two labels, so the button does not resize when toggled.
 */
package com.norratia.android.ui.views;

import bundled.shared.lib.res.ResourceUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.norratia.android.session.SessionTracker;
import com.norratia.android.session.SessionTracker$AccountType;
import com.norratia.android.session.UserHelper;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.dialog.MessageDialog;
import com.norratia.android.ui.task.FollowUnfollowTask;
import com.norratia.android.ui.task.FollowUnfollowTask$FollowAction;
import com.norratia.android.ui.task.FollowUnfollowTask$FollowUnfollowTaskListener;

public class FollowUnfollowButton extends ToggleButton {
    /**
     * Only the latest request is kept; a new click cancels the previous task before starting
     * another.
     */
    FollowUnfollowTask followTask;
    FollowUnfollowTask$FollowUnfollowTaskListener followTaskListener;
    UserModel user;
    /**
     * Widest label width in pixels, set by initView; 0 means the incoming width spec is used as
     * is.
     */
    private int textWidth = 0;
    View.OnClickListener clickListener;

    public FollowUnfollowButton(Context context) {
        super(context);
        initView();
    }

    public FollowUnfollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FollowUnfollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setFollowUnfollowTaskListener(FollowUnfollowTask$FollowUnfollowTaskListener listener) {
        this.followTaskListener = listener;
    }

    /**
     * With labels of 120 px and 90 px and 10 px padding on each side, the width is forced to
     * exactly 140 px.
     */
    @Override @SuppressWarnings("deprecation") public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureSpecToSet;
        if (textWidth == 0) {
            widthMeasureSpecToSet = widthMeasureSpec;
        } else {
            widthMeasureSpecToSet = MeasureSpec.makeMeasureSpec(textWidth + getPaddingLeft() + getPaddingRight(),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpecToSet, heightMeasureSpec);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setUser(UserModel user) {
        // Cleared first, so a click on a hidden button starts no task.
        this.user = null;
        UserHelper userHelper = SessionTracker.getCurrent();
        // Shown only for a user with an id who is not the signed-in user; while signed out, any
        // user with an id qualifies.
        if (user != null && user.id != null && (!userHelper.isLoggedIn() || !user.id.equals(UserHelper.getLoggedInUser().id))) {
            if (user.is_user_following) {
                setChecked(true);
            } else {
                setChecked(false);
            }
            this.user = user;
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    private void initView() {
        setTextOn(ResourceUtil.getString("norratiaFollowing"));
        setTextOff(ResourceUtil.getString("norratiaFollow"));

        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                // The click checks the NORRATIA account session, while setUser checks the current
                // session.
                UserHelper userHelper = SessionTracker.get(SessionTracker$AccountType.NORRATIA);
                if (userHelper.isLoggedIn()) {
                    if (user != null) {
                        if (followTask != null) {
                            followTask.cancel(true);
                        }
                        // The toggle has already flipped, so a checked button means the user asked
                        // to follow.
                        if (isChecked()) {
                            followTask = new FollowUnfollowTask(followTaskListener, FollowUnfollowTask$FollowAction.FOLLOW, user);
                        } else {
                            followTask = new FollowUnfollowTask(followTaskListener, FollowUnfollowTask$FollowAction.UNFOLLOW, user);
                        }
                        followTask.execute(user.id);
                    }
                } else {
                    // Undoes the automatic toggle. The sign-in dialog shows only when the context
                    // is a NorratiaActivity.
                    toggle();
                    if (getContext() instanceof NorratiaActivity) {
                        NorratiaActivity parentActivity = (NorratiaActivity) getContext();
                        MessageDialog dialog = new MessageDialog(parentActivity, ResourceUtil.getString(
                                "norratiaMustSignInToComment"));
                        dialog.display(parentActivity.getSupportFragmentManager(), null);
                    }
                }
            }

        });
        // Hidden until setUser accepts a user.
        setVisibility(View.GONE);
        // Measured once with this view's paint, so textWidth reflects the text size at
        // construction.
        float followWidth = getPaint().measureText(getTextOn().toString());
        float unfollowWidth = getPaint().measureText(getTextOff().toString());
        float actualMax = (followWidth > unfollowWidth) ? followWidth : unfollowWidth;
        textWidth = (int) actualMax;
    }
}
