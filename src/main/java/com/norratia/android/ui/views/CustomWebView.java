/*
 * Wraps a full-size, transparent WebView in a RelativeLayout and forwards loading, settings and
 * client calls to it. It adds a pull-to-refresh gesture and an optional vertical shift of the view
 * when the visible window height changes. A touch listener on the inner WebView tracks each
 * gesture through the pulling and touchStartY fields and grows a progress bar while the page is at
 * its top. Once the pull is long enough, it notifies the registered listeners. The forwarding
 * methods need webView to be non-null, so destroy should be the last call.
 */
package com.norratia.android.ui.views;

import bundled.shared.lib.res.ResourceUtil;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norratia.android.Norratia$Logger;

import java.util.HashSet;

@SuppressLint("ClickableViewAccessibility") public class CustomWebView extends RelativeLayout {
    /**
     * Visible window height at the last handled layout pass; -1 until initKeyboardTranslator
     * records it.
     */
    int lastVisibleHeight = -1;
    /**
     * Captured on the first global layout that has params; while it is null, nothing is
     * translated.
     */
    ViewGroup.LayoutParams originalLayoutParams = null;
    WebView webView;
    /**
     * Off by default, so touches get only the one-pixel scroll nudge and no pull-to-refresh
     * handling.
     */
    boolean refreshable = false;

    public CustomWebView(Context context) {
        super(context);
        webView = new WebView(context);
        initViews();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        webView = new WebView(context, attrs, defStyle);
        initViews();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context, attrs);
        initViews();
    }

    public void addPullToRefreshListener(CustomWebView$PullToRefreshListener listener) {
        // Listeners sit in a HashSet, so adding one twice keeps a single entry, and the call order
        // is unspecified.
        refreshListeners.add(listener);
    }

    /**
     * Detaches and destroys the inner WebView, then nulls it, so a second call does nothing.
     */
    public void destroy() {
        if (webView != null) {
            removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Below Honeycomb this does nothing. Otherwise each layout pass whose visible height differs
     * from the last handled one moves this view vertically.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) public void initKeyboardTranslator() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            lastVisibleHeight = getVisibleDisplayHeight();
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override public void onGlobalLayout() {
                    if (originalLayoutParams == null) {
                        originalLayoutParams = getLayoutParams();
                    }
                    if (originalLayoutParams != null) {
                        int newVisibleHeight = getVisibleDisplayHeight();
                        if (newVisibleHeight != lastVisibleHeight) {
                            int rootHeight = getRootView().getHeight();
                            View mainLayout = getRootView().findViewById(ResourceUtil.getResourceId("id", "norratia_main"));
                            // Without the main layout no shift is made and lastVisibleHeight is
                            // kept, so the next pass tries again.
                            if (mainLayout != null) {
                                int mainLayoutTopPosition = mainLayout.getBottom();
                                int heightDiff = rootHeight - newVisibleHeight;
                                float translateBy = 0;
                                // With a 1920 px root and 1200 px visible, heightDiff is 720 and
                                // the shift is 1200 minus the main layout's bottom; when nothing
                                // is hidden, the shift is -heightDiff, which is zero or positive.
                                if (heightDiff > 0) {
                                    translateBy = rootHeight - heightDiff - mainLayoutTopPosition;
                                } else {
                                    translateBy = -heightDiff;
                                }
                                setTranslationY(translateBy);
                                Norratia$Logger.log("ClickCorrectWebView", "translating by " + heightDiff);
                                lastVisibleHeight = newVisibleHeight;
                            }
                        }
                    }
                }

            });
        }
    }

    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void postUrl(String url, byte[] postData) {
        webView.postUrl(url, postData);
    }

    public void removePullToRefreshListener(CustomWebView$PullToRefreshListener listener) {
        refreshListeners.remove(listener);
    }

    public void setIsRefreshable(boolean val) {
        this.refreshable = val;
    }

    public void setRefreshDistanceHeightFraction(float fractionOfHeight) {
        this.refreshDistanceFraction = fractionOfHeight;
    }

    @SuppressWarnings("deprecation") public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    /**
     * Height of the window area left visible, taken from the visible display frame, e.g. a frame
     * from 75 to 1275 gives 1200.
     */
    final int getVisibleDisplayHeight() {
        Rect r = new Rect();
        this.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    /**
     * Called from every constructor after webView exists. The touch listener it installs always
     * returns false, so the WebView still handles every event itself.
     */
    private void initViews() {
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(Color.TRANSPARENT);
        addView(webView);
        webView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility") @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!v.isEnabled()) {
                    return true;
                }
                // Scroll the web view down by one pixel and back on touch down.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    {
                        int scrollY = webView.getScrollY();
                        webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 1);
                        webView.scrollTo(webView.getScrollX(), scrollY);
                    }
                    break;

                default:
                    break;
                }
                if (refreshable) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        {
                            pulling = true;
                            touchStartY = event.getY();
                            // The bar is created once per gesture, under id 100 so later events
                            // can find it, and only while this container is not scrolled; it
                            // starts 0 px wide. Its height is 4 × xdpi/160 px, e.g. 8 px at 320
                            // xdpi.
                            if (findViewById(100) == null && getScrollY() == 0) {
                                LayoutParams p = new LayoutParams(0, Math.round(getContext().getResources().getDisplayMetrics().xdpi / 160f * 4));
                                p.addRule(ALIGN_PARENT_TOP);
                                p.addRule(CENTER_HORIZONTAL);
                                LinearLayout progressBar = new LinearLayout(getContext());
                                progressBar.setLayoutParams(p);
                                progressBar.setId(100);
                                progressBar.setBackgroundResource(ResourceUtil.getResourceId("color", "norratiaButtonActive"));
                                addView(progressBar);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        {
                            // Ending or cancelling the gesture removes the bar, whether or not a
                            // refresh fired.
                            pulling = false;
                            View progressBar = findViewById(100);
                            if (progressBar != null) {
                                removeView(progressBar);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Growth counts only while the WebView cannot scroll further up, that is,
                        // while it shows the top of the page.
                        if (pulling && !webView.canScrollVertically(-1)) {
                            LinearLayout progressBar = (LinearLayout) findViewById(100);
                            if (progressBar != null) {
                                float delta = event.getY() - touchStartY;
                                // Moving back up drags the start point along with the finger, so a
                                // later downward pull is measured from where the finger turned.
                                if (delta < 0) {
                                    touchStartY += delta;
                                    delta = 0;
                                }
                                // Pull distance as a share of refreshDistanceFraction × view
                                // height, clamped to 0..1: a 1000 px view with the default 0.3
                                // needs 300 px, so a 75 px pull gives 0.25.
                                float fraction = Math.min(Math.max(delta / (getHeight() * refreshDistanceFraction), 0f), 1f);
                                // Removing the bar here means later moves in the same gesture find
                                // no bar, so listeners fire at most once per gesture.
                                if (fraction == 1f) {
                                    Norratia$Logger.log("CustomWebView", "Reloading page.");
                                    removeView(progressBar);
                                    for (CustomWebView$PullToRefreshListener listener : refreshListeners) {
                                        listener.pulledToRefresh();
                                    }
                                }
                                LayoutParams p = (LayoutParams) progressBar.getLayoutParams();
                                // The square root makes the bar grow fast at first: a fraction of
                                // 0.25 gives half the view width.
                                p.width = (int) (getWidth() * Math.pow(fraction, 0.5));
                                progressBar.setLayoutParams(p);
                            }
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * True from touch down until up or cancel, while refreshable.
     */
    boolean pulling = false;
    float touchStartY;
    HashSet<CustomWebView$PullToRefreshListener> refreshListeners = new HashSet<CustomWebView$PullToRefreshListener>();
    /**
     * Default share of the view height a pull must cover to trigger a refresh.
     */
    float refreshDistanceFraction = 0.3f;
}
