/*
 * Wraps an ad SDK interstitial behind the Interstitial interface. Each Refresh drops the current
 * ad object, creates a new one with a new listener and starts loading. The listener sets m_bReady
 * when a load succeeds or fails, and starts another Refresh as soon as a shown ad is dismissed.
 */
package com.lorvibex.fuse;

import android.app.Activity;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;

public class InMobiInterstitial implements Interstitial {
	private static final String LOG_TAG = "InMobiInterstitial";
	private static final boolean m_bDebug = false;
	private IMAdInterstitial m_Interstitial;
	private Activity m_Context;
	private boolean m_bReady;
	InMobiInterstitial(Activity context) {
		m_Context = context;
		Refresh();
	}
	class AdListener implements IMAdInterstitialListener {
		public void onAdRequestFailed(IMAdInterstitial inmobi, IMAdRequest.ErrorCode error) {
			// Callbacks from an ad object already replaced by a later Refresh are ignored, so a
			// stale load cannot change the ready flag.
			if (inmobi == m_Interstitial)
				m_bReady = false;
		}
		public void onAdRequestLoaded(IMAdInterstitial inmobi) {
			if (inmobi == m_Interstitial)
				m_bReady = true;
		}
		public void onDismissAdScreen(IMAdInterstitial inmobi) {
			Refresh();	// call right away
		}
		public void onShowAdScreen(IMAdInterstitial inmobi) {
		}
	}
	public boolean IsReady() {
		return m_bReady;
	}
	public void Show() {
		// Show checks the ad object's own state rather than m_bReady.
		if (IMAdInterstitial.State.READY.equals(m_Interstitial.getState())) {
			m_Interstitial.show();
		}
	}
	public void Refresh() {
		IMAdRequest request = new IMAdRequest();
		m_bReady = false;
		m_Interstitial = new IMAdInterstitial(m_Context, "YOUR_INMOBI_APP_ID");
		m_Interstitial.setImAdInterstitialListener(new AdListener());
		m_Interstitial.loadNewAd(request);
	}
}
