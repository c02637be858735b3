/*
 * The context is ignored; loads are answered by AdNetworkServer, and show only logs, calling no
 * listener.
 */
package com.mopub.mobileads;

import android.app.Activity;

import standin.AdNetworkServer;

/**
 * Stand-in for MoPub's interstitial (the ad network is not rebuilt here): show shows a loaded ad
 * once.
 */
public class MoPubInterstitial {
	public interface MoPubInterstitialListener {
		void OnInterstitialLoaded();

		void OnInterstitialFailed();
	}

	private String m_AdUnitId;
	private MoPubInterstitialListener m_Listener;
	private boolean m_bLoaded = false;

	public MoPubInterstitial(Activity context, String adUnitId) {
		m_AdUnitId = adUnitId;
	}

	public void setListener(MoPubInterstitialListener listener) {
		m_Listener = listener;
	}

	public void load() {
		AdNetworkServer.load("MoPub", m_AdUnitId, new Runnable() {
			public void run() {
				m_bLoaded = true;
				m_Listener.OnInterstitialLoaded();
			}
		}, new Runnable() {
			public void run() {
				m_bLoaded = false;
				m_Listener.OnInterstitialFailed();
			}
		});
	}

	public void show() {
		if (m_bLoaded) {
			m_bLoaded = false;
			AdNetworkServer.record("MoPub", "show " + m_AdUnitId);
		}
	}
}
