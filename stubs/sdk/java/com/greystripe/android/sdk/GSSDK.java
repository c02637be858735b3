package com.greystripe.android.sdk;

import android.content.Context;

import standin.AdNetworkServer;

/**
 * Stand-in for the Greystripe SDK (the ad network is not rebuilt here): it fetches an ad when
 * initialized and the next one after each display.
 */
public class GSSDK {
	private String m_AppId;
	private boolean m_bAdReady = false;

	private GSSDK(String appId) {
		m_AppId = appId;
		fetch();
	}

	public static GSSDK initialize(Context context, String appId) {
		return new GSSDK(appId);
	}

	public boolean isAdReady() {
		return m_bAdReady;
	}

	public void displayAd(Context context) {
		if (m_bAdReady) {
			m_bAdReady = false;
			AdNetworkServer.record("Greystripe", "show " + m_AppId);
			fetch();
		}
	}

	private void fetch() {
		AdNetworkServer.load("Greystripe", m_AppId, new Runnable() {
			public void run() {
				m_bAdReady = true;
			}
		}, new Runnable() {
			public void run() {
				m_bAdReady = false;
			}
		});
	}
}
