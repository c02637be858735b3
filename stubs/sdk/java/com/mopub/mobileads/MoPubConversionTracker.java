package com.mopub.mobileads;

import android.content.Context;

import standin.AdNetworkServer;

/**
 * Stand-in for MoPub's conversion tracker (the ad network is not rebuilt here).
 */
public class MoPubConversionTracker {
	public void reportAppOpen(Context context) {
		AdNetworkServer.record("MoPub", "app open " + context.getPackageName());
	}
}
