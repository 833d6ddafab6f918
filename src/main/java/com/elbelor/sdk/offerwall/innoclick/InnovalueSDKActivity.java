/*
 * Hosts the offerwall as a full-screen Activity that InnovalueSDK starts with the user data in the
 * "mUser" extra. onCreate takes that data, or the copy saved under "user_data" after recreation,
 * fixes the orientation and builds a vertical layout with a title view above an
 * InnovalueAdListView. Lifecycle callbacks stay in step with the SDK singleton: onResume refreshes
 * the list on each resume after the first, and onDestroy fires the SDK close listener with the
 * current destroy flag.
 */
package com.elbelor.sdk.offerwall.innoclick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elbelor.sdk.offerwall.innoclick.data.InnovalueUserData;
import com.elbelor.sdk.offerwall.innoclick.listener.AdListListener;
import com.elbelor.sdk.offerwall.innoclick.listener.AdViewListener;
import com.elbelor.sdk.offerwall.innoclick.logger.InnovalueLogger;
import com.elbelor.sdk.offerwall.innoclick.resource.ColorResolver;
import com.elbelor.sdk.offerwall.innoclick.resource.MessageResources;
import com.elbelor.sdk.offerwall.innoclick.ui.view.InnovalueAdListView;
import com.elbelor.sdk.offerwall.innoclick.util.AppUtils;

import java.util.Locale;

/**
 * <pre>
 * Activity that shows the offerwall list with a title view
 * </pre>
 *
 */
public class InnovalueSDKActivity extends Activity {

    private static final String TAG = "InnocashAdSDKActivity";

    /**
     * Stays false until the first onResume, so that resume, which directly follows onCreate
     * building the list, does not refresh it a second time.
     */
    boolean hasResumed = false;
    private InnovalueAdListView adListView;
    InnovalueUserData userData;
    private AdViewListener viewListener = new ActivityViewListener(this);
    private AdListListener offerwallListener = new ActivityAdListListener(this);

    /**
     * The title view is added before the list so it sits on top; the list is built with this
     * Activity's listener and with true as its last argument.
     */
    private View buildContentView() {
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        int backgroundColor = ColorResolver.parseColor("");
        layout.setBackgroundColor(backgroundColor);
        View titleView = AppUtils.createTitleView(this, this.viewListener, userData, "list");
        layout.addView(titleView);
        this.adListView = new InnovalueAdListView(this, userData, offerwallListener, true);
        layout.addView(adListView.initView());
        return layout;
    }

    public void finish() {
        super.finish();
        InnovalueLogger.info(TAG, "finish");
        // Zero enter and exit animations close the screen without a transition.
        overridePendingTransition(0, 0);
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        InnovalueLogger.info(TAG, "onCreate");
        // Matches finish, so the screen also opens without a transition.
        overridePendingTransition(0, 0);
        hasResumed = false;
        // After recreation the saved copy is used instead of the launch intent.
        if (savedInstanceState != null) {
            userData = (InnovalueUserData) savedInstanceState.getSerializable("user_data");
        } else {
            Intent intent = getIntent();
            // If reading or casting the extra throws, a toast is shown and the screen closes
            // before any view is built.
            try {
                userData = (InnovalueUserData) intent.getSerializableExtra("mUser");
            } catch (Exception e1) {
                // userData is not available here, so the default locale is used
                Toast.makeText(this, MessageResources.getString(MessageResources.USER_DATA_ERROR,
                        Locale.getDefault().getLanguage().toLowerCase()), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        // Window features must be requested before setContentView, which runs below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (userData.isScreenOrientationPortrait()) {
            setRequestedOrientation(1);
            // Only the portrait branch sets the flag to 1; landscape keeps its current value,
            // which startInnovalueActivity resets to 0.
            InnovalueSDK.getInstance().setDestroyFlag(1);
        } else {
            setRequestedOrientation(6);
        }
        View contentView = buildContentView();
        setContentView(contentView);
    }

    protected void onDestroy() {
        super.onDestroy();
        InnovalueLogger.info(TAG, "onDestroy");
        // The close listener receives the flag before the next line sets it to 1, so these two
        // calls must stay in this order.
        InnovalueSDK.getInstance().onDestroy();
        InnovalueSDK.getInstance().setDestroyFlag(1);
    }

    protected void onPause() {
        super.onPause();
        InnovalueLogger.info(TAG, "onPause");
    }

    protected void onResume() {
        super.onResume();
        InnovalueLogger.info(TAG, "onResume");
        if (hasResumed) {
            adListView.refreshView();
        } else {
            hasResumed = true;
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InnovalueLogger.debug(TAG, "onSaveInstanceState");
        // Saved under the key that onCreate reads when the Activity is recreated.
        outState.putSerializable("user_data", userData);
    }
}
