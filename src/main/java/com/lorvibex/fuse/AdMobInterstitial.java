package com.lorvibex.fuse;

import android.app.Activity;

import com.google.ads.InterstitialAd;

/**
 * Readiness is read from the SDK on each call, and Show does nothing when no ad is ready.
 */
public class AdMobInterstitial implements Interstitial {
	private static final boolean m_bDebug = false;
	private static final String LOG_TAG = "AdMobInterstitial";

	private Activity m_Context;
	private InterstitialAd m_Interstitial;

	public AdMobInterstitial(Activity context) {
		m_Context = context;
		m_Interstitial = new InterstitialAd(m_Context, AdDefs.AdMob[2]);

		// Load at construction so an ad can be ready before the first Show.
		Refresh();
	}

	@Override
	public boolean IsReady() {
		return m_Interstitial.isReady();
	}

	@Override
	public void Show() {
		if (m_Interstitial.isReady()) {
			m_Interstitial.show();
		}
	}

	@Override
	public void Refresh() {
		m_Interstitial.loadAd();
	}
}
