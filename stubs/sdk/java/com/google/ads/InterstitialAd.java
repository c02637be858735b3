package com.google.ads;

import android.app.Activity;

import standin.AdNetworkServer;

/**
 * Stand-in for AdMob's interstitial (the ad network is not rebuilt here): show shows a loaded ad
 * once.
 */
public class InterstitialAd {
	private String m_AdUnitId;
	private boolean m_bReady = false;

	public InterstitialAd(Activity context, String adUnitId) {
		m_AdUnitId = adUnitId;
	}

	public void loadAd() {
		AdNetworkServer.load("AdMob", m_AdUnitId, new Runnable() {
			public void run() {
				m_bReady = true;
			}
		}, new Runnable() {
			public void run() {
				m_bReady = false;
			}
		});
	}

	public boolean isReady() {
		return m_bReady;
	}

	public void show() {
		if (m_bReady) {
			m_bReady = false;
			AdNetworkServer.record("AdMob", "show " + m_AdUnitId);
		}
	}
}
