/*
 * Wraps a MoPub banner behind AdViewIface. The constructor stores the external listener before
 * wiring the load callbacks, sets the ad unit for the stream, applies any keywords and starts the
 * first load at once. The callbacks may therefore fire soon after construction. Each callback sets
 * m_bIsReady and passes the result on with the listener id and stream. Refresh reloads only when
 * forced or active.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubView;

public class AdViewMoPub implements AdViewIface {
	private static final String LOG_TAG = "AdViewMoPub";
	private static final boolean mDebug = false;
	
	private static final int kBannerWidth  =  320;
	private static final int kBannerHeight =  52;
	
	Context 	  m_context;
	MyAdView      m_myAdView;
	MoPubView     m_adview_banner;
	boolean       m_iTestFlag     = false;
	boolean       m_bIsReady      = false;
	boolean 	  m_bIsActive	  = false;
	MyAdViewListener m_extListener = null;
	int m_extListenerID = 0;
	int m_stream = 0;
	
	public AdViewMoPub(Context ctx, MyAdView myAdView, Intent intent, MyAdViewListener listener, int listenerId, int stream) {
		m_context = ctx;
		m_myAdView = myAdView;
		
		m_stream = stream;
		m_extListener = listener;
		m_extListenerID = listenerId;
		
		// App open is reported once, from the first stream only
		if (stream == 0)
			(new MoPubConversionTracker()).reportAppOpen(ctx);
		   
		m_adview_banner = new MoPubView((Activity)ctx);
		// The ad unit id comes from AdDefs.MoPub indexed by stream, so stream must be in range for
		// that array.
		m_adview_banner.setAdUnitId(AdDefs.MoPub[stream]); 
		
		m_adview_banner.setOnAdLoadedListener(new MoPubView.OnAdLoadedListener() {
			/**
			 * Sent when an ad has loaded.
			 */
			public void OnAdLoaded(MoPubView xml) {
				m_bIsReady = true;
				// m_extListener is called without a check here and in OnAdFailed, so the
				// constructor and SetListener must receive a non-null listener.
				m_extListener.AdReturned(m_extListenerID, m_stream);
			}
		});
		
		m_adview_banner.setOnAdFailedListener(new MoPubView.OnAdFailedListener() {
			public void OnAdFailed(MoPubView xml) {
				m_bIsReady = false;
				m_extListener.AdFailed(m_extListenerID, m_stream);
			}
		});
		
		String keywords = intent.getStringExtra("keywords");
		if (keywords != null) {
			// Keywords are set before loadAd so the first request already carries them.
			m_adview_banner.setKeywords(keywords);
		}		
		
		m_adview_banner.loadAd();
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
		// At density 2.0 the 320 dp width gives 640 px; the cast drops any fraction.
		int pixels = (int) (dp * density);
		return pixels;
	}

	@Override
	public int GetHeight() {
		Resources resources = m_context.getResources();
		float density = resources.getDisplayMetrics().density;
		float dp = kBannerHeight;
		// This wrapper uses 52 dp, so at density 1.5 it returns 78 px.
		int pixels = (int) (dp * density);
		return pixels;
	}

	@Override
	public Boolean Show() {
		m_myAdView.ShowAdView(this);
		return true;
	}

	@Override
	public Boolean Hide() {
		m_myAdView.HideAdView(this);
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
		if (bForce || (m_bIsActive == true)) {
			// Refresh reuses loadAd, so with bForce false nothing is requested until
			// setActive(true).
			m_adview_banner.loadAd();
		}
	}

	@Override
	public Boolean IsReady() {
		return m_bIsReady;
	}

	@Override
	public int GetStream() {
		return m_stream;
	}
}
