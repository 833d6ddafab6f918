/*
 * Adds pull-to-refresh to a header/footer grid: a bar in a header row widens as the user drags
 * down from the top, and a drag past maxPullDistance calls the refresh listener. handleTouch runs
 * a three-state machine (IDLE, PULLING, RESETTING) from both touch hooks, and setPullBarWidth maps
 * pull pixels to bar width. On release or refresh, ResetAnimation shrinks the bar to zero from an
 * AsyncTask and returns the state to IDLE. An optional keyboard layout listener follows the view's
 * attach cycle.
 */
package com.norratia.android.ui.views;

import a.a.a.resources.ResourceUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norratia.android.ui.helpers.KeyboardLayoutListener;

public class PullToRefreshGridView extends HeaderFooterGridView {
	
	private PullToRefreshGridView$PullToRefreshListener refreshListener;
	private ResetAnimation resetTask;
	private LinearLayout headerLayout;
	private ImageView pullBar;
	private boolean refreshable = true;
	private float pullStartY = Float.MAX_VALUE;
	/**
	 * Float.MAX_VALUE means no ACTION_DOWN has been seen. Any y minus it is negative, so IDLE
	 * cannot start a pull until a down arrives.
	 */
	private float lastTouchY = Float.MAX_VALUE;
	/** The pull the bar shows now, where a reset starts from. */
	private int currentPull;
	/**
	 * Drag in pixels needed to trigger a refresh, and also the pull at which the bar spans the
	 * full header width.
	 */
	int maxPullDistance = ResourceUtil.getInteger("norratiaRefreshMaxOverscroll");
	PullToRefreshGridView$State pullState = PullToRefreshGridView$State.IDLE;
	private KeyboardLayoutListener keyboardListener;
	
	public PullToRefreshGridView(Context context) {
		super(context);
		initHeader(context);
	}
	
	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}
	
	public PullToRefreshGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initHeader(context);
	}
	
	/**
	 * Cancels any running reset so that only one task drives the bar, then animates from the
	 * current pull down to zero.
	 */
	private void resetPull() {
		pullState = PullToRefreshGridView$State.RESETTING;
		if (resetTask != null) {
			resetTask.cancel(true);
		}
		resetTask = new ResetAnimation(this, currentPull);
		resetTask.execute();
	}
	
	/**
	 * Scales pull pixels to header width: with a 1000 px header and a max of 200, a 30 px pull
	 * gives 150 px. Widths up to about a tenth of the header show as 0. For example, a 10 px pull
	 * gives 50 px, and 1000/50 = 20 >= 10, so short pulls draw no sliver.
	 */
	void setPullBarWidth(int width) {
		currentPull = width;
		int parentWidth = headerLayout.getWidth();
		ViewGroup.LayoutParams pruningLp = pullBar.getLayoutParams();
		int newWidth = (int) ((float) parentWidth / maxPullDistance * width);
		pruningLp.width = ((newWidth > 0 && parentWidth/newWidth >= 10) ? 0 : newWidth);
		pullBar.setLayoutParams(pruningLp);
	}
	
	private void initHeader(Context context) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int headerId = ResourceUtil.getResourceId("layout", "z_norratia_header_pull");
		headerLayout = (LinearLayout) li.inflate(headerId, null, false);
		pullBar = (ImageView) headerLayout.findViewById(ResourceUtil.getResourceId("id", "bar"));
		
		addHeaderView(headerLayout);
		
		// Starts the bar at zero; the header is not laid out yet, so its width is 0 here anyway.
		setPullBarWidth(0);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Tracks the gesture even when a child would take it, so a pull can start over grid items.
		// Its result does not change whether interception happens.
		handleTouch(ev);
		return super.onInterceptTouchEvent(ev);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While pulling or resetting, the event is consumed here and the grid does not scroll.
		return handleTouch(ev) || super.onTouchEvent(ev);
	}
	
	private boolean handleTouch(MotionEvent ev) {
		boolean consume = false;
		ResourceUtil.hideKeyboard(getContext(), this);
		switch (pullState) {
		default:
		case IDLE:
			// A pull starts only when the first item is at the top (its top at -1 px or below),
			// the finger is lower than where it went down, and refresh is enabled.
			if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= -1 && ev.getY()-lastTouchY > 0 && refreshable) {
				pullState = PullToRefreshGridView$State.PULLING;
				pullStartY = ev.getY();
			}
			break;
			
		case PULLING:
			consume = true;
			// Release or cancel before the threshold animates back without refreshing.
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				resetPull();
			} else if ((int) (ev.getY()-pullStartY) > maxPullDistance) {
				resetPull();
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else if ((int) (ev.getY()-pullStartY) <= 0) {
				pullState = PullToRefreshGridView$State.IDLE;
				setPullBarWidth(0);
			} else {
				setPullBarWidth((int) (ev.getY()-pullStartY));
			}
			
			break;
		// Touches during the reset animation are swallowed.
		case RESETTING:
			consume = true;
		}
		
		// Only DOWN records a baseline; UP clears it, so the next gesture needs a new DOWN.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			lastTouchY = ev.getY();
		else if (ev.getAction() == MotionEvent.ACTION_UP)
			lastTouchY = Float.MAX_VALUE;
		
		return consume;
	}
	
	public void initKeyboardTranslator() {
		// Added once; later calls while a listener exists do nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && keyboardListener == null) {
			keyboardListener = new KeyboardLayoutListener(this);
	        getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
		}
	}
	
	/**
	 * The translator listens only while the grid is attached; removing first keeps it from being
	 * added twice when it was set before the first attach.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (keyboardListener != null) {
			getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
			getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (keyboardListener != null) getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
		super.onDetachedFromWindow();
	}
	
	public void setMaxPullDistance(int maxPullDistance) {
		this.maxPullDistance = maxPullDistance;
	}
	
	public void setPullBarTopMargin(int topMargin) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pullBar.getLayoutParams();
		layoutParams.topMargin = topMargin;
		pullBar.setLayoutParams(layoutParams);
	}
	
	public void setPullToRefreshListener(PullToRefreshGridView$PullToRefreshListener listener) {
		refreshListener = listener;
	}
	
	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public static class ResetAnimation extends AsyncTask {

	    private PullToRefreshGridView gridView;
	    private int pullDistance;
	    private long animationDuration = 200;

	    ResetAnimation(PullToRefreshGridView gridView, int pullDistance) {
			super();
			this.gridView = gridView;
			// Duration scales with the pull, reaching 200 ms for a full pull. With a max of 300, a
			// 150 px pull gets 150 / 1.5 = 100 ms.
			this.animationDuration = (long) (pullDistance / (gridView.maxPullDistance / 200f));
			this.pullDistance = pullDistance;
		}

	    private Void runAnimation() {
			try {
				Thread.sleep(0);

				long startTime = System.currentTimeMillis();
				long now = System.currentTimeMillis();
				// Publishes a fraction falling linearly from 1 toward 0 about every 5 ms. An
				// interrupt from cancel just ends the loop.
				while (now-startTime < animationDuration) {
					Thread.sleep(5);
					publishProgress(new Float[] {1.0f-((float) (now - startTime)/(float) animationDuration)});
					now = System.currentTimeMillis();
				}
				return null;
			} catch (InterruptedException e) {
				return null;
			}
		}

	    @Override
		protected Object doInBackground(Object... params) {
			return runAnimation();
		}

		/**
		 * Whether the reset finishes or is cancelled, the bar ends at zero and new pulls are
		 * accepted again.
		 */
		@Override
		protected void onCancelled() {
			gridView.pullState = PullToRefreshGridView$State.IDLE;
			gridView.setPullBarWidth(0);
		}

		@Override
		protected void onPostExecute(Object result) {
			gridView.pullState = PullToRefreshGridView$State.IDLE;
			gridView.setPullBarWidth(0);
		}

		@Override
		protected void onProgressUpdate(Object[] distance)
		{
			Float[] fp = (Float[]) distance;
			// The fraction is multiplied by the starting pull: 0.5 of a 150 px pull draws a 75 px
			// pull.
			int pixels = (int) (fp[0] * (float) pullDistance);
			gridView.setPullBarWidth(pixels);
		}
	}
}
