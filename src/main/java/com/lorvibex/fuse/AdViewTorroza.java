/*
 * Wraps a Torroza banner behind AdViewIface and shows or hides it by moving it, not by attaching
 * and detaching it. The constructor sets TorrozaAdManager options, picks a placement name from the
 * stream, and wires a listener that passes on received and failed ads. It then attaches the view
 * once and moves it away. After that, Show and Hide only move the view in and out through
 * MyAdView, and IsReady returns true whatever the listener has reported.
 */
package com.lorvibex.fuse;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.torroza.android.TorrozaAdManager;
import com.torroza.android.TorrozaAdView;
import com.torroza.android.TorrozaBaseAdView;
import com.torroza.android.TorrozaListener;

public class AdViewTorroza implements AdViewIface {
	private static final String LOG_TAG = "AdViewTorroza";
	private static final boolean mDebug = false;

	private static final int kBannerWidth  =  320;
	private static final int kBannerHeight =  50;

	Context m_context;
	MyAdView  m_myAdView;
	TorrozaAdView  m_adview_banner;
	boolean       m_iTestFlag     = false;
	boolean       m_bIsActive	  = false;
	private boolean 	  m_bReady		  = false;
	MyAdViewListener m_extListener = null;
	int m_extListenerID = 0;
	int m_stream = 0;

	TorrozaListener m_listener;

	public AdViewTorroza(Context ctx, MyAdView myAdView, Intent intent, MyAdViewListener listener, int listenerId, int stream) {
		m_context = ctx;
		m_myAdView = myAdView;
		m_stream = stream;

		m_extListener = listener;
		m_extListenerID = listenerId;

		// These are static calls on TorrozaAdManager, so every construction applies logging, DCN
		// and test mode again rather than setting them per view.
		TorrozaAdManager.setLogging(mDebug);
		TorrozaAdManager.setDCN("YOUR_TORROZA_DCN");
		TorrozaAdManager.setTestMode(m_iTestFlag);

		m_listener = new LocalAdListener();

		// Stream 0 uses the "menus" placement; any other stream, such as 1, uses "ingame".
		m_adview_banner = new TorrozaAdView(m_stream == 0 ? "menus" : "ingame", m_context);

		m_adview_banner.setListener(m_listener);
		m_adview_banner.setAnimationType("");

		String keywords = intent.getStringExtra("keywords");
		if (keywords != null) {
			// Keywords go through the static manager, not the view instance.
			TorrozaAdManager.setKeywords(keywords);
		}

		// Attach the view once, then keep it off screen until shown
		m_myAdView.ShowAdView(this);
		// Show and Hide later rely on this attachment, since they never call ShowAdView or
		// HideAdView themselves.
		m_myAdView.MoveAdViewAway(this);
	}

	@Override
	public void SetListener(MyAdViewListener listener, int listenerId) {
		m_extListener = listener;
		m_extListenerID = listenerId;
	}

	@Override
	public View GetView() {
		return m_adview_banner;
	}

	@Override
	public int GetWidth() {
		Resources resources = m_context.getResources();
		float density = resources.getDisplayMetrics().density;
		float dp = kBannerWidth;
		int pixels = (int) (dp * density);
		return pixels;
	}

	@Override
	public int GetHeight() {
		Resources resources = m_context.getResources();
		float density = resources.getDisplayMetrics().density;
		float dp = kBannerHeight;
		int pixels = (int) (dp * density);
		return pixels;
	}

	@Override
	public Boolean Show() {
		m_myAdView.MoveAdViewIn(this);
		return true;
	}

	@Override
	public Boolean Hide() {
		m_myAdView.MoveAdViewAway(this);
		return true;
	}

	@Override
	public void Pause() {
	}

	@Override
	public void Resume() {
	}

	@Override
	public void setActive(Boolean bActive) {
		m_bIsActive = bActive;
	}

	@Override
	public void Refresh(Boolean bForce) {
		// Torroza banners are not reloaded manually
		if (bForce || (m_bIsActive == true)) {
		}
	}

	class LocalAdListener implements TorrozaListener {

		@Override
		public void onFailedToReceiveAd(TorrozaBaseAdView adView) {
			m_bReady = false;
			if (m_extListener != null)
				m_extListener.AdFailed(m_extListenerID, m_stream);
		}

		@Override
		public void onReceiveAd(TorrozaBaseAdView adView) {
			// Each callback reads the current listener id, so a SetListener call takes effect from
			// the next result.
			m_bReady = true;
			if (m_extListener != null)
				m_extListener.AdReturned(m_extListenerID, m_stream);
		}
	}

	@Override
	public Boolean IsReady() {
		return true;
	}

	@Override
	public int GetStream() {
		return m_stream;
	}	
}
