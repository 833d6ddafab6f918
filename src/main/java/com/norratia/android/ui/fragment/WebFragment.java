/*
 * Creates a JavaScript-enabled web view that loads the "url" argument when one is given, and lets
 * the owner resize the view or remove the fragment.
 */
package com.norratia.android.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Shows the page its arguments name ("url") in a web view that can be sized and closed.
 */
public class WebFragment extends Fragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links load inside this view instead of being handed to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        if (getArguments() != null && getArguments().getString("url") != null) {
            webView.loadUrl(getArguments().getString("url"));
        }
        return webView;
    }

    public void resize(int width, int height) {
        // Does nothing before onCreateView has built the view; the sizes are passed on as
        // FrameLayout parameters.
        if (webView != null) {
            webView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
    }

    public void close() {
        // Only runs while attached; commitAllowingStateLoss lets the removal go through even after
        // the state has been saved.
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
