package com.norratia.android.ui.views;

import android.os.AsyncTask;

/**
 * Shrinks the pull bar to zero off the UI thread, publishing the remaining fraction as progress.
 */
public class PullToRefreshGridView$ResetAnimation extends AsyncTask {

    private PullToRefreshGridView gridView;
    private int pullDistance;
    private long animationDuration = 200;
    
    PullToRefreshGridView$ResetAnimation(PullToRefreshGridView gridView, int pullDistance) {
		super();
		this.gridView = gridView;
		// Duration is proportional to distance, so a full maxPullDistance takes 200 ms. For
		// example, with max 300 and distance 150 it takes 100 ms.
		this.animationDuration = (long) (pullDistance / (gridView.maxPullDistance / 200f));
		this.pullDistance = pullDistance;
	}
    
    private Void runAnimation() {
		try {
			Thread.sleep(0);
			
			long startTime = System.currentTimeMillis();
			long now = System.currentTimeMillis();
			while (now-startTime < animationDuration) {
				Thread.sleep(5);
				// Publishes a fraction that falls from 1 toward 0, about every 5 ms.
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

	@Override
	protected void onCancelled() {
		// Cancel and normal completion both leave the grid IDLE with an empty bar.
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
		int pixels = (int) (fp[0] * (float) pullDistance);
		gridView.setPullBarWidth(pixels);
	}
}
