/*
 * Loads are answered by AdNetworkServer; onDismissAdScreen is never called, so state stays ACTIVE
 * until the next loadNewAd.
 */
package com.inmobi.androidsdk;

import android.app.Activity;

import standin.AdNetworkServer;

/**
 * Stand-in for InMobi's interstitial (the ad network is not rebuilt here): show shows a loaded ad
 * once.
 */
public class IMAdInterstitial {
	public enum State {
		INIT, LOADING, READY, ACTIVE
	}

	private String m_AppId;
	private State m_State = State.INIT;
	private IMAdInterstitialListener m_Listener;

	public IMAdInterstitial(Activity context, String appId) {
		m_AppId = appId;
	}

	public void setImAdInterstitialListener(IMAdInterstitialListener listener) {
		m_Listener = listener;
	}

	public void loadNewAd(IMAdRequest request) {
		m_State = State.LOADING;
		AdNetworkServer.load("InMobi", m_AppId, new Runnable() {
			public void run() {
				m_State = State.READY;
				m_Listener.onAdRequestLoaded(IMAdInterstitial.this);
			}
		}, new Runnable() {
			public void run() {
				m_State = State.INIT;
				m_Listener.onAdRequestFailed(IMAdInterstitial.this, IMAdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public State getState() {
		return m_State;
	}

	public void show() {
		if (m_State == State.READY) {
			m_State = State.ACTIVE;
			AdNetworkServer.record("InMobi", "show " + m_AppId);
			m_Listener.onShowAdScreen(this);
		}
	}
}
