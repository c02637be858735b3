/*
 * Creates a VideoView and adds it hidden to the given layout, keeping the context, layout and gid
 * it was handed.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.VideoView;

/**
 * Video player the engine creates; its view waits hidden in the layout.
 */
public class VideoPlayer {
	static final String LOG_TAG = "FuseVideoPlayer";

	Activity mContext;
	AbsoluteLayout mLayout;
	int mGid;
	VideoView mVideoView;

	public VideoPlayer(Activity context, AbsoluteLayout layout, int gid) {
		mContext = context;
		mLayout = layout;
		mGid = gid;

		mVideoView = new VideoView(context);
		mVideoView.setVisibility(View.GONE);
		// A width and height of -1 are MATCH_PARENT, so at x and y 0 the hidden view covers the
		// whole layout.
		mLayout.addView(mVideoView, new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
	}
}
