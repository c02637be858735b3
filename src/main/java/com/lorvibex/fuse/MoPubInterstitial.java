/*
 * Wraps the library interstitial: it loads on construction, tracks readiness through its listener
 * callbacks, and shows without checking readiness.
 */
package com.lorvibex.fuse;

import android.app.Activity;

public class MoPubInterstitial implements Interstitial {
	private static final boolean m_bDebug = false;
	private static final String LOG_TAG = "MoPubInterstitial";

	private Activity m_Context;
	private com.mopub.mobileads.MoPubInterstitial m_Interstitial;
	/**
	 * Set true on load, and false on failure and once the ad is shown.
	 */
	private boolean m_bReady;

	public MoPubInterstitial(Activity context) {
		m_Context = context;
		m_Interstitial = new com.mopub.mobileads.MoPubInterstitial(m_Context,
				AdDefs.MoPub[2]);
		m_Interstitial
				.setListener(new com.mopub.mobileads.MoPubInterstitial.MoPubInterstitialListener() {
					@Override
					public void OnInterstitialLoaded() {
						m_bReady = true;
					}

					@Override
					public void OnInterstitialFailed() {
						m_bReady = false;
					}
				});

		m_Interstitial.load();
	}

	@Override
	public boolean IsReady() {
		return m_bReady;
	}

	@Override
	public void Show() {
		m_Interstitial.show();
		// Cleared after showing, so IsReady reports false until a later load succeeds, and only
		// Refresh starts that load.
		m_bReady = false;
	}

	@Override
	public void Refresh() {
		m_Interstitial.load();
	}
}
