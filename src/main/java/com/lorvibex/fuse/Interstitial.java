package com.lorvibex.fuse;

/**
 * One interstitial source, as InterstitialManager drives it.
 */
public interface Interstitial {
	boolean IsReady();

	void Show();

	void Refresh();
}
