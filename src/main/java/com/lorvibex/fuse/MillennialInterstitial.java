/*
 * Wraps an ad view as an interstitial source: it fetches on construction, reports readiness from
 * the view's check(), and displays only when that check passes, fetching again after every show
 * attempt. The listener ignores all callbacks, so readiness comes only from check().
 */
package com.lorvibex.fuse;

import android.app.Activity;

import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

public class MillennialInterstitial implements Interstitial {
	private static final boolean m_bDebug = false;
	private static final String LOG_TAG = "MillennialInterstitial";

	private Activity m_Context;
	private MMAdView m_AdView;

	public MillennialInterstitial(Activity context) {
		m_Context = context;

		Hashtable<String, String> metaDataHashtable = new Hashtable<String, String>();
		m_AdView = new MMAdView(context, AdDefs.MillennialAppId[2], "MMFullScreenAdLaunch", false,
				metaDataHashtable);
		m_AdView.setListener(new LocalAdListener());
		// The view ID is parsed from the same configured string, which must be a decimal integer
		// or parseInt throws NumberFormatException.
		m_AdView.setId(Integer.parseInt(AdDefs.MillennialAppId[2]));

		Refresh();
	}

	@Override
	public boolean IsReady() {
		return m_AdView.check();
	}

	@Override
	public void Show() {
		if (m_AdView.check()) {
			m_AdView.display();
		}
		// The fetch runs whether or not an ad was displayed, so a show with nothing ready still
		// requests a new ad.
		Refresh();
	}

	@Override
	public void Refresh() {
		m_AdView.fetch();
	}

	class LocalAdListener implements MMAdView.MMAdListener {
		@Override
		public void MMAdReturned(MMAdView adView) {
		}

		@Override
		public void MMAdRequestIsCaching(MMAdView adView) {
		}

		@Override
		public void MMAdFailed(MMAdView imp) {
		}

		@Override
		public void MMAdCachingCompleted(MMAdView adview, boolean success) {
		}

		@Override
		public void MMAdOverlayLaunched(MMAdView adview) {
		}

		@Override
		public void MMAdClickedToNewBrowser(MMAdView adview) {
		}

		@Override
		public void MMAdClickedToOverlay(MMAdView adview) {
		}
	}
}
