package com.mobfox.sdk;

/**
 * Stand-in for MobFox's banner listener (the ad network is not rebuilt here).
 */
public interface BannerListener {
	void noAdFound();

	void bannerLoadFailed(RequestException e);

	void bannerLoadSucceeded();
}
