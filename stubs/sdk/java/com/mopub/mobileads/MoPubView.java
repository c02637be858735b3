/*
 * Unset keywords go out as "keywords=null"; each listener must be set before its answer runs on
 * the main looper.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.view.View;

import standin.AdNetworkServer;

/**
 * Stand-in for MoPub's banner view (the ad network is not rebuilt here): a plain green shape;
 * loadAd is answered by AdNetworkServer.
 */
public class MoPubView extends View {
	public interface OnAdLoadedListener {
		void OnAdLoaded(MoPubView view);
	}

	public interface OnAdFailedListener {
		void OnAdFailed(MoPubView view);
	}

	private String m_AdUnitId;
	private String m_Keywords;
	private OnAdLoadedListener m_LoadedListener;
	private OnAdFailedListener m_FailedListener;

	public MoPubView(Activity context) {
		super(context);
		setBackgroundColor(0xFF2E7D32);
	}

	public void setAdUnitId(String adUnitId) {
		m_AdUnitId = adUnitId;
	}

	public void setKeywords(String keywords) {
		m_Keywords = keywords;
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		m_LoadedListener = listener;
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		m_FailedListener = listener;
	}

	public void loadAd() {
		AdNetworkServer.load("MoPub", m_AdUnitId + " keywords=" + m_Keywords, new Runnable() {
			public void run() {
				m_LoadedListener.OnAdLoaded(MoPubView.this);
			}
		}, new Runnable() {
			public void run() {
				m_FailedListener.OnAdFailed(MoPubView.this);
			}
		});
	}
}
