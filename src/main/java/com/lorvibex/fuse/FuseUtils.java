package com.lorvibex.fuse;

import android.app.Activity;

/**
 * Utility object handed to the engine at init.
 */
public class FuseUtils {
	static final String LOG_TAG = "FuseUtils";

	Activity mContext;

	public FuseUtils(Activity context) {
		mContext = context;
	}
}
