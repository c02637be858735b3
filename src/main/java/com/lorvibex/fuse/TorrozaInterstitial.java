/*
 * Wraps a Torroza interstitial for the position "interstitial" behind the Interstitial interface:
 * the constructor registers a listener and asks for the first ad, the listener's callbacks keep
 * the ready flag, and IsReady reports that flag rather than asking the SDK.
 */
package com.lorvibex.fuse;

import android.app.Activity;

import com.torroza.android.TorrozaBaseAdView;
import com.torroza.android.TorrozaInterstitialAd;
import com.torroza.android.TorrozaListener;

public class TorrozaInterstitial implements Interstitial {
	private static final boolean m_bDebug = false;
	private static final String LOG_TAG = "TorrozaInterstitial";

	private Activity m_Context;
	private TorrozaInterstitialAd m_Interstitial;
	/**
	 * Set true on load, and false on failure and once the ad is shown.
	 */
	private boolean m_bReady;

	public TorrozaInterstitial(Activity context) {
		m_Context = context;
		m_Interstitial = new TorrozaInterstitialAd("interstitial", m_Context);
		m_Interstitial.setListener(new TorrozaListener() {
			@Override
			public void onReceiveAd(TorrozaBaseAdView adView) {
				m_bReady = true;
			}

			@Override
			public void onFailedToReceiveAd(TorrozaBaseAdView adView) {
				m_bReady = false;
			}
		});

		// Loaded only after the listener is set, so the answer to this first request updates
		// m_bReady.
		m_Interstitial.loadAd();
	}

	@Override
	public boolean IsReady() {
		return m_bReady;
	}

	@Override
	public void Show() {
		m_Interstitial.show();
		// The flag is cleared even when no ad had loaded, so IsReady stays false until a later
		// load answers with an ad.
		m_bReady = false;
	}

	@Override
	public void Refresh() {
		// m_bReady stays as it is until the listener hears this load's answer.
		m_Interstitial.loadAd();
	}
}
