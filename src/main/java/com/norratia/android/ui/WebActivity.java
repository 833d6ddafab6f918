/*
 * Hosts a WebFragment in a container given a fixed view id, acting as a non-modal window that
 * closes when touched outside. On first creation it builds the fragment from the intent extras;
 * after recreation it looks up the restored fragment by that id. Once the first layout pass
 * completes it passes the content view's size to the fragment. Both the back key and an outside
 * touch call the fragment's close before the activity goes away.
 */
package com.norratia.android.ui;

import lib.support.ui.app.FragmentHostActivity;
import lib.support.ui.res.ResourceUtil;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.norratia.android.ui.fragment.WebFragment;

public class WebActivity extends FragmentHostActivity {

    /**
     * Assigned in onCreate; the layout listener, the back handler and the touch handler all
     * dereference it.
     */
    WebFragment fragment;

    @Override
    public void onBackPressed() {
        fragment.close();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touches outside the window are reported to the activity as ACTION_OUTSIDE
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(ResourceUtil.getIdentifier("layout", "z_norratia_activity_login"));

        // The container gets a fixed id so that the restored fragment can be found under the same
        // id after recreation.
        findViewById(ResourceUtil.getIdentifier("id", "main")).setId(12321);
        final View view = findViewById(android.R.id.content);
        view.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // Removing the listener first makes the resize run once per creation rather than
                // on every later layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                fragment.resize(view.getWidth(), view.getHeight());
            }
        });

        // A new fragment on first creation; after recreation, the one the fragment manager restored.
        if (savedInstanceState == null) {
            fragment = new WebFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(12321, fragment).commit();
        } else {
            // This relies on the fragment manager having re-added the fragment during
            // super.onCreate.
            fragment = (WebFragment) getSupportFragmentManager().findFragmentById(12321);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retval;
        // This event is delivered because of FLAG_WATCH_OUTSIDE_TOUCH; it is consumed and the
        // activity finishes.
        if( MotionEvent.ACTION_OUTSIDE == event.getAction() ) {
            fragment.close();
            finish();
            retval = true;
        } else {
            retval = super.onTouchEvent(event);
        }
        return retval;
    }

}
