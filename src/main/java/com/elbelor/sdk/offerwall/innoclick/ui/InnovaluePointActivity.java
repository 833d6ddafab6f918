/*
 * Shows the user's point list in a screen whose whole view tree is built in code. onCreate takes
 * the user data from saved state or from the starting intent, then builds the layout, creates an
 * empty PointList and starts a PointFetcher that reports to loadListener. The layout stacks a list
 * panel, an empty-message panel and a loading spinner in one FrameLayout. refreshList switches
 * between the list and the empty message, and hideProgress removes the spinner. Both are
 * package-private so that other classes in this package can call them. Because initLayout reads
 * userData and creates progressBar, it must run after userData is set and before showProgress.
 */
package com.elbelor.sdk.offerwall.innoclick.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elbelor.sdk.offerwall.innoclick.adapter.PointAdapter;
import com.elbelor.sdk.offerwall.innoclick.data.InnovalueUserData;
import com.elbelor.sdk.offerwall.innoclick.data.PointList;
import com.elbelor.sdk.offerwall.innoclick.listener.AdViewListener;
import com.elbelor.sdk.offerwall.innoclick.listener.PointLoadListener;
import com.elbelor.sdk.offerwall.innoclick.logger.InnovalueLogger;
import com.elbelor.sdk.offerwall.innoclick.network.PointFetcher;
import com.elbelor.sdk.offerwall.innoclick.resource.ColorResolver;
import com.elbelor.sdk.offerwall.innoclick.resource.MessageResources;
import com.elbelor.sdk.offerwall.innoclick.util.AppUtils;
import java.util.Locale;

public class InnovaluePointActivity extends Activity {

	private static final String TAG = "InnovaluePointActivity";
	
    private LinearLayout listLayout;
    private ListView listView;
    
    private LinearLayout emptyLayout;
    private TextView emptyText;
    
    private ProgressBar progressBar;
	
	/**
	 * Saved under the key "user_data" in onSaveInstanceState and read back under that key on
	 * recreation. The starting intent uses a different extra name, "mUser".
	 */
	private InnovalueUserData userData = null;
	
    /**
     * Package-private and created empty in onCreate before the fetch starts, so refreshList always
     * has a list to read.
     */
    PointList pointList = null;
    private PointAdapter adapter = null;

    /**
     * Both handlers are built at field initialisation with a reference to this activity, so they
     * exist before onCreate runs.
     */
    private PointLoadListener loadListener = new PointLoadHandler(this);
    
	private AdViewListener clickListener = new AdViewHandler(this);
    
	
	
	/**
	 * Calling overridePendingTransition(0, 0) right after super.finish() suppresses the exit
	 * animation, matching the suppressed enter animation in onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		
		// Disable the activity transition animation
		overridePendingTransition(0, 0);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InnovalueLogger.debug(TAG, "onCreate()");
		
		// Disable the activity transition animation
		overridePendingTransition(0, 0);
		
		// Window features must be requested before setContentView, which happens at the end of
		// initLayout. Moving this call later would make Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        // A saved state takes priority over the intent, so a recreated activity keeps the user
        // data it had before.
        if (savedInstanceState != null) {
            userData =  (InnovalueUserData) savedInstanceState.getSerializable("user_data");
        } else {
	        Intent startIntent = getIntent();
	        // If reading the extra fails, for example with a ClassCastException, the activity
	        // shows a toast and finishes. The return then stops it from building a layout for a
	        // closing activity.
	        try {
	        	userData = (InnovalueUserData) startIntent.getSerializableExtra("mUser");
	        } catch (Exception e) {
	            // userData is not available here, so the default locale is used
	            Toast.makeText(this, MessageResources.getMessage(MessageResources.LOAD_ERROR, Locale.getDefault().getLanguage().toLowerCase()), Toast.LENGTH_LONG).show();
	            finish();
	            return;
	        }
        }    
        
        
        // Must come before showProgress, because progressBar is only created inside initLayout
        // through createLoadingView.
        initLayout();
        
        pointList = new PointList();
        
        showProgress();

        PointFetcher pointFetcher = new PointFetcher(this, userData.getUser(), loadListener);
        pointFetcher.fetch();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		InnovalueLogger.debug(TAG, "onDestroy()");
	}


	@Override
	protected void onPause() {
		super.onPause();
		InnovalueLogger.debug(TAG, "onPause()");
	}


	@Override
	protected void onResume() {
		super.onResume();
		InnovalueLogger.debug(TAG, "onResume()");
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		InnovalueLogger.debug(TAG, "onSaveInstanceState()");
        outState.putSerializable("user_data", userData);
	}
	
	
	/**
	 * Creates the spinner and stores it in progressBar as a side effect. It sits in a 100 by 100
	 * pixel box centred in its RelativeLayout.
	 */
	private View createLoadingView() {
        // centered loading spinner
	    RelativeLayout pBgLayout = new RelativeLayout(this);
	    progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
	    progressBar.setIndeterminate(true);
	    progressBar.setVisibility(View.VISIBLE);

	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
	    params.addRule(RelativeLayout.CENTER_IN_PARENT);
	    pBgLayout.addView(progressBar, params);
	    
	    return pBgLayout;
	}


	/**
	 * The orientation request comes from userData. The tree is a vertical root holding the header
	 * and a FrameLayout body. The body's children overlap, and the later ones draw on top.
	 */
	private void initLayout() {
        
        if (userData.isScreenOrientationPortrait()) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        
        LinearLayout layout = new LinearLayout(this);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ColorResolver.getColor(""));
        
        layout.addView(AppUtils.createHeader(this, clickListener, userData, "point"));
        
        FrameLayout body = new FrameLayout(this);
        params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        body.setLayoutParams(params);
        layout.addView(body);
        
        listLayout = new LinearLayout(this);
        listLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        listLayout.setOrientation(LinearLayout.VERTICAL);
        // Starts hidden. Only refreshList makes it visible, once points are present.
        listLayout.setVisibility(View.GONE);
        body.addView(listLayout);
        
            LinearLayout titlePanel = new LinearLayout(this);
            titlePanel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            titlePanel.setOrientation(LinearLayout.HORIZONTAL);
            titlePanel.setGravity(Gravity.CENTER);
            titlePanel.setPadding(0, 30, 0, 30);
            listLayout.addView(titlePanel);

                LinearLayout titleTextPannel = new LinearLayout(this);
                // The zero width with weights 8 and 2 splits the row 80/20 between the two labels.
                // For example, a 1000 px wide panel gives 800 px and 200 px.
                titleTextPannel.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 8f));
                titleTextPannel.setOrientation(LinearLayout.VERTICAL);
                titleTextPannel.setGravity(Gravity.CENTER);
                titlePanel.addView(titleTextPannel);

                    TextView titleText = new TextView(this);
                    titleText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    titleText.setText(MessageResources.getMessage(MessageResources.HEADER_LEFT, userData.getUser().getLocaleCode()));
                    titleText.setGravity(Gravity.CENTER);
                    titleText.setTextColor(ColorResolver.getColor(""));
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                    titleTextPannel.addView(titleText);

                LinearLayout earnTextPannel = new LinearLayout(this);
                earnTextPannel.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f));
                earnTextPannel.setOrientation(LinearLayout.VERTICAL);
                earnTextPannel.setGravity(Gravity.CENTER);
                titlePanel.addView(earnTextPannel);

                    TextView earnText = new TextView(this);
                    earnText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    earnText.setText(MessageResources.getMessage(MessageResources.HEADER_RIGHT, userData.getUser().getLocaleCode()));
                    earnText.setGravity(Gravity.CENTER);
                    earnText.setTextColor(ColorResolver.getColor(""));
                    earnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                    earnTextPannel.addView(earnText);
                    
            LinearLayout dividerPanel = new LinearLayout(this);
            // The divider line is a fixed 2 pixels tall, not scaled by density.
            dividerPanel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
            // View.setBackground exists only from API 16 (Jelly Bean). Older devices need the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dividerPanel.setBackground(new ColorDrawable(-2302756));
            } else {
                dividerPanel.setBackgroundDrawable(new ColorDrawable(-2302756));
            }
            listLayout.addView(dividerPanel);

            LinearLayout centerBody = new LinearLayout(this);
            centerBody.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            centerBody.setGravity(Gravity.CENTER);
            centerBody.setOrientation(LinearLayout.VERTICAL);
            centerBody.setBackgroundColor(ColorResolver.getColor(""));
            listLayout.addView(centerBody);
            
                listView = new ListView(this);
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
                centerBody.addView(listView);
        
        
        // Shares the FrameLayout with listLayout, and both start GONE. refreshList makes exactly
        // one of them visible.
        emptyLayout = new LinearLayout(this);
        emptyLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.setGravity(Gravity.CENTER);
        body.addView(emptyLayout);

            emptyText = new TextView(this);
            emptyText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            emptyText.setTextColor(ColorResolver.getColor(""));
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            emptyLayout.addView(emptyText);
        
        // Added last so the spinner draws over both the list and the empty panel.
        body.addView(createLoadingView());
        
        setContentView(layout);
	}


	/**
	 * With items present, it shows the list and reuses the adapter if it exists, otherwise it
	 * creates one and attaches it on the first call. With no items, it shows a localised empty
	 * message instead. It never touches the spinner, so hideProgress has to be called on its own.
	 */
	final void refreshList() {
		if (pointList.getItems().size() > 0) {
			listLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			// Clears any empty message left from an earlier refresh that found no items.
			emptyText.setText(null);

			if (adapter != null) {
				adapter.setData(pointList);
				adapter.notifyDataSetChanged();
			} else {
   		     	adapter = new PointAdapter(this, pointList);
   		     	listView.setAdapter(adapter);
			}
		} else {
			listLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setText(MessageResources.getMessage(MessageResources.EMPTY_LIST, userData.getUser().getLocaleCode()));
		}
	}
	
	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	final void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}
}
