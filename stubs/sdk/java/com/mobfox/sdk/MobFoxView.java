package com.mobfox.sdk;

import android.app.Activity;
import android.view.View;

import standin.AdNetworkServer;

/**
 * Stand-in for MobFox's banner view (the ad network is not rebuilt here): a plain orange shape
 * that asks for its banner itself when built with autoLoad; pause and resume are logged.
 */
public class MobFoxView extends View {
	private String m_PublisherId;
	private BannerListener m_Listener;

	public MobFoxView(Activity context, String publisherId, boolean testMode, boolean autoLoad) {
		super(context);
		setBackgroundColor(0xFFEF6C00);
		m_PublisherId = publisherId;
		if (autoLoad)
			loadBanner();
	}

	public void setBannerListener(BannerListener listener) {
		m_Listener = listener;
	}

	private void loadBanner() {
		AdNetworkServer.load("MobFox", m_PublisherId, new Runnable() {
			public void run() {
				m_Listener.bannerLoadSucceeded();
			}
		}, new Runnable() {
			public void run() {
				m_Listener.noAdFound();
			}
		});
	}

	public void pause() {
		AdNetworkServer.record("MobFox", "pause " + m_PublisherId);
	}

	public void resume() {
		AdNetworkServer.record("MobFox", "resume " + m_PublisherId);
	}
}
