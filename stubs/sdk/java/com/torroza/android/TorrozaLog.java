package com.torroza.android;

import android.util.Log;

/**
 * Stand-in for the Torroza SDK's log (the ad network is not rebuilt here): the platform log under
 * the tag "Torroza", while TorrozaAdManager.setLogging is on; errors and warnings always.
 */
public class TorrozaLog {
	private static final String LOG_TAG = "Torroza";

	public static void i(String tag, String msg) {
		if (TorrozaAdManager.s_Logging)
			Log.i(LOG_TAG, tag + ": " + msg);
	}

	public static void i(String msg) {
		i("", msg);
	}

	public static void d(String tag, String msg) {
		if (TorrozaAdManager.s_Logging)
			Log.d(LOG_TAG, tag + ": " + msg);
	}

	public static void vv(String tag, String msg) {
		if (TorrozaAdManager.s_Logging)
			Log.v(LOG_TAG, tag + ": " + msg);
	}

	public static void w(String tag, String msg, Throwable e) {
		Log.w(LOG_TAG, tag + ": " + msg, e);
	}

	public static void e(String tag, String msg) {
		Log.e(LOG_TAG, tag + ": " + msg);
	}
}
