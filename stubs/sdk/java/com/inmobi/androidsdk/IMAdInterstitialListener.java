package com.inmobi.androidsdk;

/**
 * Stand-in for InMobi's interstitial listener (the ad network is not rebuilt here).
 */
public interface IMAdInterstitialListener {
	void onAdRequestFailed(IMAdInterstitial inmobi, IMAdRequest.ErrorCode error);

	void onAdRequestLoaded(IMAdInterstitial inmobi);

	void onDismissAdScreen(IMAdInterstitial inmobi);

	void onShowAdScreen(IMAdInterstitial inmobi);
}
