package com.torroza.android;

/**
 * Stand-in for the Torroza SDK's ad listener (the ad network is not rebuilt here).
 */
public interface TorrozaListener {
	void onReceiveAd(TorrozaBaseAdView adView);

	void onFailedToReceiveAd(TorrozaBaseAdView adView);
}
