package com.torroza.android;

import android.content.Context;

/**
 * Stand-in for the Torroza SDK's banner (the ad network is not rebuilt here): it asks for its
 * banner when built.
 */
public class TorrozaAdView extends TorrozaBaseAdView {
	private String m_AnimationType;

	public TorrozaAdView(String position, Context context) {
		super(position, context);
		requestAd();
	}

	public void setAnimationType(String animationType) {
		m_AnimationType = animationType;
	}
}
