package com.torroza.android;

import android.content.Context;

import standin.AdNetworkServer;

/**
 * Stand-in for the Torroza SDK's interstitial (the ad network is not rebuilt here): show shows a
 * loaded ad once.
 */
public class TorrozaInterstitialAd extends TorrozaBaseAdView {
	public TorrozaInterstitialAd(String position, Context context) {
		super(position, context);
	}

	public void loadAd() {
		requestAd();
	}

	public void show() {
		if (m_bLoaded) {
			m_bLoaded = false;
			AdNetworkServer.record("Torroza", "show " + m_Position);
		}
	}
}
