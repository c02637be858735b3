/*
 * Wraps an ad SDK interstitial behind the Interstitial interface. The SDK is initialized once in
 * the constructor with a key from AdDefs, Refresh does nothing, and Show displays an ad only when
 * the SDK reports one ready.
 */
package com.lorvibex.fuse;

import android.app.Activity;

import com.greystripe.android.sdk.GSSDK;

public class GreystripeInterstitial implements Interstitial {
	private static final String LOG_TAG = "GreystripeInterstitial";
	private static final boolean m_bTestMode = false;
	private static final boolean m_bDebug = false;
	private Activity m_Context;
	private GSSDK m_Sdk;
	public GreystripeInterstitial(Activity context) {
		m_Context = context;
		m_Sdk = GSSDK.initialize(context,AdDefs.GreyStripe[2]);
	}
	public void Refresh() {
	}
	public boolean IsReady() {
		return m_Sdk.isAdReady();
	}
	public void Show() {
		if (m_Sdk.isAdReady()) {
			m_Sdk.displayAd(m_Context);
		}
	}
}
