/*
 * Builds an offer list view for a host screen and manages loading it; the host gets the root View
 * from initView. initView creates a ListView, an empty-state image and a spinner stacked in one
 * FrameLayout, shows the spinner and immediately starts an AdFetcher. showList filters the fetched
 * list in place: it drops status-0 items whose package is not installed and one optionally
 * excluded id. It then binds the list to the adapter and updates the empty state. startTry sends a
 * TryRequest for a row and shows the spinner. initView must run before showList, startTry or the
 * progress methods, since it creates the views and the fetcher they use.
 */
package com.elbelor.sdk.offerwall.innoclick.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elbelor.sdk.offerwall.innoclick.adapter.AdAdapter;
import com.elbelor.sdk.offerwall.innoclick.data.AdItem;
import com.elbelor.sdk.offerwall.innoclick.data.AdList;
import com.elbelor.sdk.offerwall.innoclick.data.InnovalueUserData;
import com.elbelor.sdk.offerwall.innoclick.listener.AdListListener;
import com.elbelor.sdk.offerwall.innoclick.listener.AdLoadListener;
import com.elbelor.sdk.offerwall.innoclick.listener.ItemClickListener;
import com.elbelor.sdk.offerwall.innoclick.listener.TryListener;
import com.elbelor.sdk.offerwall.innoclick.logger.InnovalueLogger;
import com.elbelor.sdk.offerwall.innoclick.network.AdFetcher;
import com.elbelor.sdk.offerwall.innoclick.network.TryRequest;
import com.elbelor.sdk.offerwall.innoclick.network.ApiService;
import com.elbelor.sdk.offerwall.innoclick.resource.ColorResolver;
import com.elbelor.sdk.offerwall.innoclick.resource.DrawableRes;
import com.elbelor.sdk.offerwall.innoclick.util.AppUtils;

public class InnovalueAdListView {
	
	private static final String TAG = "InnovalueAdListView";
	
	/**
	 * Replaced on every loadAds call and null until initView runs. showList and startTry read its
	 * current list.
	 */
	AdFetcher adFetcher;
	
	private LinearLayout emptyLayout;
	private ImageView emptyImage;

	private ProgressBar progressBar;

	private ListView listView;
	
	private AdAdapter adapter;
	
	private AdLoadListener adLoadListener = new AdLoadHandler(this);
	
	private TryListener tryListener = new TryHandler(this);
	ItemClickListener itemClickListener = new ItemClickHandler(this);

	Context context;
	InnovalueUserData userData;

	/**
	 * Only forwarded to each new AdFetcher.
	 */
	private boolean autoLoad = true;

	AdListListener resultListener;

	ApiService apiService;
	/**
	 * Consumed once: removeExcludedAd resets it to null, so it affects only the next showList.
	 */
	String excludedAdId = null;

    public InnovalueAdListView (Context ctx, InnovalueUserData data, AdListListener resultListener, boolean autoLoad) {
    	InnovalueLogger.debug(TAG, "InnovalueAdListView()");
        this.context = ctx;
        this.userData = data;
        this.autoLoad = autoLoad;
        this.resultListener = resultListener;
    }


	/**
	 * Only the upper bound is checked against the current list. For example, with 3 items a
	 * position of 3 does nothing.
	 */
	void startTry(final int position) {
		InnovalueLogger.debug(TAG, "startTry() : position=" + position);

		if (position < adFetcher.getAdList().getItems().size()) {
			AdItem adItem = adFetcher.getAdList().getItem(position);
			InnovalueLogger.error(TAG, position + "st item : title=" + adItem.getTitle() + ", content=" + adItem.getContent() + ", point=" + adItem.getPoint());
			
		    TryRequest task = new TryRequest(context, userData.getUser(), adItem, position, tryListener);
		    task.execute();
	        showProgress();
		}
	}
	
	/**
	 * Removes only the first item whose id matches, then stops. The id is cleared even when
	 * nothing matched.
	 */
	private void removeExcludedAd(AdList adList) {
		if (excludedAdId != null) {
			for (int i = 0; i < adList.getItems().size(); i++) {
				if (adList.getItems().get(i).getId().equals(excludedAdId)) {
					adList.getItems().remove(i);
					break;
				}
			}
			excludedAdId = null;
		}
	}

	@SuppressWarnings("unused")
	private boolean isNotInstalled(String appPackageName) {
		return !AppUtils.isAppInstalled(context, appPackageName);
	}
	
	/**
	 * Assigns progressBar as a side effect. The 100 by 100 pixel spinner is centred in its
	 * RelativeLayout.
	 */
	private View createLoadingView() {
		// centered loading spinner
	    RelativeLayout pBgLayout = new RelativeLayout(context);
	    
	    progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
	    progressBar.setIndeterminate(true);
	    progressBar.setVisibility(View.VISIBLE);

	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
	    params.addRule(RelativeLayout.CENTER_IN_PARENT);
	    pBgLayout.addView(progressBar, params);
	    
	    return pBgLayout;
	}

	/**
	 * Filtering runs before binding and changes the fetcher's own list, so the adapter gets the
	 * filtered items either way.
	 */
	final void showList() {
		InnovalueLogger.debug(TAG, "loadLayout()");

    	removeUnavailable();
		removeExcludedAd(adFetcher.getAdList());

		if(adapter != null) {
			adapter.setData(adFetcher.getAdList());
			adapter.notifyDataSetChanged();
		} else {
	        adapter = new AdAdapter(context, adFetcher.getAdList(), itemClickListener, userData.getUser().getLocaleCode(), userData.isScreenOrientationPortrait());
	        listView.setAdapter(adapter);
		}
		
	    // The ListView row-click handler is set only in portrait, while the adapter receives
	    // itemClickListener in both orientations.
	    if (userData.isScreenOrientationPortrait()) {
	        listView.setOnItemClickListener(new AdItemClickHandler(this));
	    }
	    
		updateEmptyState();
	}
	
	/**
	 * The empty image overlays the list in the shared FrameLayout rather than replacing it. Hiding
	 * the overlay also clears its drawable.
	 */
	private void updateEmptyState() {
		InnovalueLogger.debug(TAG, "updateLayout() : size=" + adFetcher.getAdList().getItems().size());
		
		if (adFetcher.getAdList().getItems().size() == 0) {
			InnovalueLogger.error(TAG, "nothing image");
			emptyLayout.setVisibility(View.VISIBLE);
			emptyImage.setImageDrawable(DrawableRes.getDrawable(context.getResources(), "not_found", 0));
		} else {
			emptyLayout.setVisibility(View.GONE);
			emptyImage.setImageDrawable(null);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * The index moves forward only when an item is kept, because a removal shifts later items
	 * down. For example, with [A (status 0, not installed), B], A is removed at i=0 and B, now at
	 * index 0, is checked without incrementing.
	 */
	private void removeUnavailable() {
		// drop status-0 items whose app is not installed
		for (int i = 0; i < adFetcher.getAdList().getItems().size(); ) {
			if (adFetcher.getAdList().getItem(i).getStatus() == 0) {
				boolean isExist = AppUtils.isAppInstalled(context, adFetcher.getAdList().getItem(i).getPackageName());
				if (!isExist) {
					adFetcher.getAdList().removeItem(i);
				} else {
					i++;
				}
			} else {
				i++;
			}
		} 
	}

	final void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	final void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	public View initView() {

		LinearLayout layout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ColorResolver.getColor(""));
	    
	    FrameLayout body = new FrameLayout(context);
	    body.setBackgroundColor(ColorResolver.getColor(""));
	    body.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	    layout.addView(body);
	    
	    listView = new ListView(context);
        listView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        listView.setCacheColorHint(ColorResolver.getColor(""));
        listView.setHorizontalFadingEdgeEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setDivider(new ColorDrawable(-2302756));
        listView.setDividerHeight(1);
        listView.setFastScrollEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setSmoothScrollbarEnabled(true);
        body.addView(listView);
        
	    emptyLayout = new LinearLayout(context);
	    emptyLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	    emptyLayout.setGravity(Gravity.CENTER);
	    emptyLayout.setVisibility(View.GONE);
	    body.addView(emptyLayout);

	        emptyImage = new ImageView(context);
	        emptyImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        emptyLayout.addView(emptyImage);
	            
	    // Added last so the spinner draws over the list and the empty image.
	    body.addView(createLoadingView());
        
	    showProgress();
        
        InnovalueLogger.debug(TAG, "getAdList() - initView");
        // Loading starts here, before the caller has attached the returned layout.
        loadAds();
		
		return layout;
	}


	/**
	 * Each call builds a new AdFetcher, and the field drops the previous one.
	 */
	final void loadAds() {
	    adFetcher = new AdFetcher(context, userData.getUser(), adLoadListener, autoLoad);
	    adFetcher.load();
	}


	/**
	 * Reloads from scratch with the spinner showing. The views built by initView are kept and
	 * reused.
	 */
	public void refreshView() {
	    showProgress();
        InnovalueLogger.debug(TAG, "getAdList() - refreshView");
        loadAds();
	}
}
