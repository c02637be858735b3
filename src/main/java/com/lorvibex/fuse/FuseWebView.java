/*
 * Creates the engine's web view and adds it to the given layout hidden, where it waits until
 * something makes it visible.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

/**
 * Web view the engine creates; it waits hidden in the layout.
 */
public class FuseWebView {
	static final String LOG_TAG = "FuseWebView";

	Activity mContext;
	AbsoluteLayout mLayout;
	WebView mWebView;

	public FuseWebView(Activity context, AbsoluteLayout layout) {
		mContext = context;
		mLayout = layout;

		mWebView = new WebView(context);
		mWebView.setVisibility(View.GONE);
		// A width and height of -1 are MATCH_PARENT, so at x and y 0 the view covers the whole
		// layout.
		mLayout.addView(mWebView, new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
	}
}
