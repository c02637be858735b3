/*
 * Turns calls from the app into broadcasts on one custom action. Each Intent carries a "type"
 * extra naming the command, plus its arguments as further extras. Fuse registers the ad view, the
 * interstitial manager and the billing helper for this action, so every broadcast here reaches all
 * three, and the type extra alone tells one command from another. Delivery goes through
 * sendBroadcast, so none of these methods returns a result or waits for the command to run.
 */
package com.lorvibex.fuse;

import android.content.Context;
import android.content.Intent;

public class AdsHelpers {
	private final static String LOG_TAG = "Fuse_AdsHelpers";
	
	/**
	 * Fuse builds its IntentFilters from this constant, so this action string is what links
	 * senders and receivers.
	 */
	public static final String CUSTOM_INTENT = "com.lorvibex.fuse.custom.intent.action.TEST";

	public static void createAdView(Context context, String clientId, String companyName, String appName, String keywords, 
			String channelId, int testFlag, int adLogic, int adCount, int[] adOrder) {
		Intent my_intent = new Intent();
		my_intent.setAction(CUSTOM_INTENT);
		my_intent.putExtra("type", "create");
		my_intent.putExtra("clientid", clientId);
		my_intent.putExtra("companyname", companyName);
		my_intent.putExtra("appname", appName);
		my_intent.putExtra("keywords", keywords);
		my_intent.putExtra("channelid", channelId);
		my_intent.putExtra("testflag", testFlag);
		my_intent.putExtra("adlogic", adLogic);
		my_intent.putExtra("adcount", adCount);
		// The order array is attached only when adCount is positive and the array exists, so with
		// adCount 0 the "adtypes" extra is absent even if an array was passed.
		if (adCount > 0 && adOrder != null)
			my_intent.putExtra("adtypes", adOrder);
		context.sendBroadcast(my_intent);
	}
	
	public static void showAdView(Context context, int x, int y, int w, int h) {
		Intent my_intent = new Intent();
		my_intent.setAction(CUSTOM_INTENT);
		my_intent.putExtra("type", "show");
		// Position and size are sent exactly as given; no density scaling happens on this side.
		my_intent.putExtra("xpos", x);
		my_intent.putExtra("ypos", y);
		my_intent.putExtra("width", w);
		my_intent.putExtra("height", h);
		context.sendBroadcast(my_intent);
	}
	
	public static void hideAdView(Context context) {
		Intent my_intent = new Intent();
		my_intent.setAction(CUSTOM_INTENT);
		my_intent.putExtra("type", "hide");
		context.sendBroadcast(my_intent);
	}

	public static void refreshAdView(Context context) {
		Intent my_intent = new Intent();
		my_intent.setAction(CUSTOM_INTENT);
		my_intent.putExtra("type", "refresh");
		context.sendBroadcast(my_intent);
	}

	public static void initInterstitialManager(Context context, int[] adTypes, int adCount, int adLogic) {
		Intent my_intent = new Intent();
		my_intent.setAction(CUSTOM_INTENT);
		my_intent.putExtra("type", "initInterstitialManager");
		my_intent.putExtra("adcount", adCount);
		my_intent.putExtra("adlogic", adLogic);
		// Same rule as createAdView: adTypes is dropped when adCount is 0 or less, or when adTypes
		// is null.
		if (adCount > 0 && adTypes != null)
			my_intent.putExtra("adtypes", adTypes);
		context.sendBroadcast(my_intent);
	}
	
	public static void showInterstitial(Context context) {
		Intent my_intent = new Intent();
		my_intent.setAction(CUSTOM_INTENT);
		my_intent.putExtra("type", "showInterstitial");
		context.sendBroadcast(my_intent);
	}
	
	public static void postDisableAdsMessage(Context context) {
		Intent intent = new Intent();
		intent.setAction(CUSTOM_INTENT);
		// This type string is upper case, unlike the other commands, so a receiver must match it
		// exactly as written.
		intent.putExtra("type", "DISABLE_ADS");
		context.sendBroadcast(intent);
	}
	
	public static void switchStream(Context context, int id) {
		Intent intent = new Intent();
		intent.setAction(CUSTOM_INTENT);
		intent.putExtra("type", "switchStream");
		intent.putExtra("stream", id);
		context.sendBroadcast(intent);
	}
	
	public static void initiatePurchase(Context context, String productId) {
		Intent my_intent = new Intent();
		my_intent.setAction(CUSTOM_INTENT);
		my_intent.putExtra("type", "initiatePurchase");
		// The product id is sent under the "itemId" key, which is the name receivers must read.
		my_intent.putExtra("itemId", productId);
		context.sendBroadcast(my_intent);
	}
	
	public static void refreshPurchases(Context context) {
		Intent my_intent = new Intent();
		my_intent.setAction(CUSTOM_INTENT);
		my_intent.putExtra("type", "refreshPurchases");
		context.sendBroadcast(my_intent);
	}	
}
