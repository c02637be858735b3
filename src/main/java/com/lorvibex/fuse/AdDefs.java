package com.lorvibex.fuse;

/**
 * Per-network ids indexed by stream: [0] menus, [1] in-game, [2] interstitial.
 */
public class AdDefs {
	public static final String[] AdMob = { "YOUR_ADMOB_MENUS_ID", "YOUR_ADMOB_INGAME_ID", "YOUR_ADMOB_INTERSTITIAL_ID" };
	public static final String[] GreyStripe = { "YOUR_GREYSTRIPE_MENUS_ID", "YOUR_GREYSTRIPE_INGAME_ID", "YOUR_GREYSTRIPE_INTERSTITIAL_ID" };
	// Millennial ids are numeric: they also serve as view ids
	public static final String[] MillennialAppId = { "10001", "10002", "10003" };
	public static final String[] MobFoxPublisherId = { "YOUR_MOBFOX_MENUS_ID", "YOUR_MOBFOX_INGAME_ID", "YOUR_MOBFOX_INTERSTITIAL_ID" };
	public static final String[] MoPub = { "YOUR_MOPUB_MENUS_ID", "YOUR_MOPUB_INGAME_ID", "YOUR_MOPUB_INTERSTITIAL_ID" };
}
