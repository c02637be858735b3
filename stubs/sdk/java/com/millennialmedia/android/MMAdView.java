/*
 * The refresh interval and test-mode flag are ignored, so banners load only on callForAd;
 * MMAdClickedToNewBrowser, MMAdClickedToOverlay and MMAdRequestIsCaching are never called, and
 * every callback needs setListener first.
 */
package com.millennialmedia.android;

import android.app.Activity;
import android.view.View;

import java.util.Hashtable;

import standin.AdNetworkServer;

/**
 * Stand-in for Millennial Media's ad view (the ad network is not rebuilt here): a plain blue shape.
 * callForAd loads a banner; fetch caches a full-screen ad that display shows once.
 */
public class MMAdView extends View {
	public interface MMAdListener {
		void MMAdReturned(MMAdView adview);

		void MMAdFailed(MMAdView adview);

		void MMAdClickedToNewBrowser(MMAdView adview);

		void MMAdClickedToOverlay(MMAdView adview);

		void MMAdOverlayLaunched(MMAdView adview);

		void MMAdRequestIsCaching(MMAdView adview);

		void MMAdCachingCompleted(MMAdView adview, boolean success);
	}

	private String m_Request;
	private MMAdListener m_Listener;
	private boolean m_bCached = false;

	public MMAdView(Activity context, String apid, String adType, int refreshInterval, Hashtable<String, String> metaData) {
		super(context);
		setBackgroundColor(0xFF1565C0);
		m_Request = apid + " " + adType + " " + metaData;
	}

	public MMAdView(Activity context, String apid, String adType, boolean testMode, Hashtable<String, String> metaData) {
		this(context, apid, adType, -1, metaData);
	}

	public void setListener(MMAdListener listener) {
		m_Listener = listener;
	}

	public void callForAd() {
		AdNetworkServer.load("Millennial", m_Request, new Runnable() {
			public void run() {
				m_Listener.MMAdReturned(MMAdView.this);
			}
		}, new Runnable() {
			public void run() {
				m_Listener.MMAdFailed(MMAdView.this);
			}
		});
	}

	public void fetch() {
		AdNetworkServer.load("Millennial", m_Request, new Runnable() {
			public void run() {
				m_bCached = true;
				m_Listener.MMAdCachingCompleted(MMAdView.this, true);
			}
		}, new Runnable() {
			public void run() {
				m_Listener.MMAdCachingCompleted(MMAdView.this, false);
			}
		});
	}

	public boolean check() {
		return m_bCached;
	}

	public void display() {
		if (m_bCached) {
			m_bCached = false;
			AdNetworkServer.record("Millennial", "show " + m_Request);
			m_Listener.MMAdOverlayLaunched(this);
		}
	}
}
