/*
 * Bridges the engine's purchase broadcasts to a BillingStore: initiatePurchase buys the intent's
 * itemId and refreshPurchases asks which items are owned. The activity's lifecycle drives the
 * store: connect on start, disconnect on stop, then release on destroy.
 */
package com.lorvibex.fuse.inapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvibex.fuse.AdsHelpers;

import standin.store.BillingStore;

/**
 * Broadcast receiver for the engine's purchase requests. An owned item turns the ads off.
 */
public class InAppBilling extends BroadcastReceiver implements BillingStore.Listener {
	private final static boolean m_bDebug = false;
	private final static String LOG_TAG = "InAppBilling";

	private Activity m_Context;
	private BillingStore m_Store;

	public InAppBilling(Activity context) {
		m_Context = context;
		m_Store = new BillingStore(this);
	}

	public void onStart() {
		m_Store.connect();
	}

	public void onStop() {
		m_Store.disconnect();
	}

	public void onDestroy() {
		m_Store.release();
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// this expects the activity to have registered it.
		m_Context.unregisterReceiver(this);
	}

	@Override
	public void onOwned(String itemId) {
		AdsHelpers.postDisableAdsMessage(m_Context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(AdsHelpers.CUSTOM_INTENT)) {
			// Other types under the same action are ignored.
			String type = intent.getStringExtra("type");
			if (type.equals("initiatePurchase")) {
				m_Store.purchase(intent.getStringExtra("itemId"));
			} else if (type.equals("refreshPurchases")) {
				m_Store.queryOwned();
			}
		}
	}
}
