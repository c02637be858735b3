package com.torroza.android;

import android.content.Context;
import android.view.View;

import standin.AdNetworkServer;

/**
 * Stand-in for the Torroza SDK's ad view (the ad network is not rebuilt here): a plain purple
 * shape whose requests for its position are answered by AdNetworkServer.
 */
public class TorrozaBaseAdView extends View {
	final String m_Position;
	TorrozaListener m_Listener;
	boolean m_bLoaded = false;

	TorrozaBaseAdView(String position, Context context) {
		super(context);
		setBackgroundColor(0xFF6A1B9A);
		m_Position = position;
	}

	public void setListener(TorrozaListener listener) {
		m_Listener = listener;
	}

	void requestAd() {
		AdNetworkServer.load("Torroza", m_Position, new Runnable() {
			public void run() {
				m_bLoaded = true;
				m_Listener.onReceiveAd(TorrozaBaseAdView.this);
			}
		}, new Runnable() {
			public void run() {
				m_bLoaded = false;
				m_Listener.onFailedToReceiveAd(TorrozaBaseAdView.this);
			}
		});
	}
}
