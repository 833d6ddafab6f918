/*
 * Full-screen host activity that shows either a metadata fragment or a default fragment in
 * rootViewContainer, chosen by a mode value. On first launch onCreate takes mode, orientation,
 * title, constraints and sort model from the intent extras. After recreation it reads them from
 * the saved bundle instead, and also restores the credentials that onSaveInstanceState stored
 * under the same keys. A progress counter marks how far onCreate got, and any exception is logged
 * with that count before the activity finishes. onDestroy starts leak watching and reports the
 * view as gone.
 */
package com.norratia.android.ui;

import lib.support.ui.app.FragmentHostActivity;
import lib.support.ui.res.ResourceUtil;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.leak.detect.LeakWatcher;
import com.leak.detect.Leaks;
import com.norratia.android.ActivityTracker;
import com.norratia.android.Credentials;
import com.norratia.android.Norratia;
import com.norratia.android.Norratia.Logger;
import com.norratia.android.font.FontManager;
import com.norratia.android.ui.fragment.DefaultFragment;
import com.norratia.android.ui.fragment.MetadataFragment;

@SuppressLint("NewApi")
public class NorratiaActivity extends FragmentHostActivity {

	/**
	 * Only METADATA_MODE changes what onCreate does; any other mode, WATCH_ONLY_MODE included,
	 * shows the default fragment.
	 */
	public static final int DEFAULT_MODE = 0;
	public static final int WATCH_ONLY_MODE = 1;
	public static final int METADATA_MODE = 2;

	private int mode;
	private int orientation;
	private String title;
	private String constraints;
	private int sortModel;
	/**
	 * Step counter for onCreate, running from 0 to 5 and reported in the error log; e.g. 3 means
	 * the font override finished but the fullscreen step or something after it failed.
	 */
	private int progress;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			progress = 0;
			super.onCreate(savedInstanceState);
			if (savedInstanceState != null) {
				// Recreated activity: restore credentials and view state from the saved bundle
				Credentials.init(this);

				Norratia.initKeyAndSecret(savedInstanceState.getString("dev_key"),
						savedInstanceState.getString("dev_secret"),
						savedInstanceState.getString("app_name"));
				orientation = savedInstanceState.getInt("orientation", 0);

				mode = savedInstanceState.getInt("mode", DEFAULT_MODE);
				title = savedInstanceState.getString("title","");
				constraints = savedInstanceState.getString("constraints", "");
				// No default is given here, so a missing sort_model reads as 0.
				sortModel = savedInstanceState.getInt("sort_model");
			} else {
				orientation = Norratia.getActivityOrientation();
				// getExtras() returns null when the intent carries no extras; the resulting
				// NullPointerException is caught below with progress still 0.
				mode = getIntent().getExtras().getInt("mode", DEFAULT_MODE);
				title = getIntent().getExtras().getString("title", "");
				constraints = getIntent().getExtras().getString("constraints", "");
				sortModel = getIntent().getExtras().getInt("sort_model");
			}
			progress++;
			// Window features must be requested before setContentView, so this call has to stay
			// ahead of it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress++;
			setRequestedOrientation(orientation);
			FontManager.overrideFont("SANS_SERIF", "proximanova_light.otf");
			progress++;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			progress++;
			setContentView(ResourceUtil.getIdentifier("layout", "z_norratia_activity"));

			if (mode == METADATA_MODE) {
				// replace swaps out whatever the container holds, so after recreation it installs
				// a new fragment built from the restored fields.
				getSupportFragmentManager().beginTransaction().replace(ResourceUtil.getIdentifier("id","rootViewContainer"), new MetadataFragment(title, constraints, sortModel)).commit();
			}
			else {
				getSupportFragmentManager().beginTransaction().replace(ResourceUtil.getIdentifier("id","rootViewContainer"), new DefaultFragment()).commit();
			}

			if (savedInstanceState != null) {
				// Appearance is only re-announced after recreation; the first-launch path does not
				// call it here.
				Norratia.notifyViewDidAppear();
			}
			progress++;
			ActivityTracker.track(1);
		} catch (Exception e) {
			Logger.error(NorratiaActivity.class.getSimpleName(), "There was an error in onCreate, progress = " + progress);
			e.printStackTrace();
			// Any failure ends the activity instead of leaving a partly built screen.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The leak watcher is installed with the application context, which outlives this
		// activity.
		LeakWatcher.Watcher.watch(Leaks.install(getApplicationContext()));

		Norratia.notifyViewDidDisappear();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Every key written here is read back in onCreate's restore branch; renaming one on either
		// side loses that value on recreation.
		outState.putInt("orientation", orientation);
		outState.putInt("mode", mode);
		outState.putString("dev_key", Credentials.getDevKey());
		outState.putString("dev_secret", Credentials.getDevSecret());
		outState.putString("app_name", Credentials.getAppName());
		outState.putString("title", title);
		outState.putString("constraints", constraints);
		outState.putInt("sort_model", sortModel);
		super.onSaveInstanceState(outState);
	}

}
