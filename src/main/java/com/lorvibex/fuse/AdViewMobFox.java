/*
 * Wraps a MobFox banner behind AdViewIface. The view is created with the stream's publisher id and
 * the test flag, which this class sets to true. An inner BannerListener updates m_bIsReady and
 * forwards failures and successes to the external listener. Readiness starts as true at
 * construction, before any banner result arrives. Pause and Resume are passed on to the view, and
 * Refresh requests nothing in either branch.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.RequestException;

public class AdViewMobFox implements AdViewIface {
	private static final String LOG_TAG = "AdViewMobFox";
	private static final boolean mDebug = false;
	
	private static final int kBannerWidth  =  320;
	private static final int kBannerHeight =  50;
	
	Context 	  m_context;
	MyAdView      m_myAdView;
	MobFoxView    m_adview_banner;
	boolean       m_iTestFlag     = true;
	boolean       m_bIsReady      = false;
	boolean 	  m_bIsActive	  = false;
	MyAdViewListener m_extListener = null;
	int m_extListenerID = 0;
	int m_stream = 0;

	BannerListener m_listener;
	
	public AdViewMobFox(Context context, MyAdView myAdView, Intent intent, MyAdViewListener listener, int listenerId, int stream) {
		m_context = context;
		m_myAdView = myAdView;
		m_stream = stream;

		// stream must index AdDefs.MobFoxPublisherId; because m_iTestFlag starts as true, every
		// construction passes true for it.
		m_adview_banner = new MobFoxView((Activity)context, AdDefs.MobFoxPublisherId[stream], m_iTestFlag, true);
        m_listener = new LocalAddListener();
        m_adview_banner.setBannerListener(m_listener);
        
		m_extListener = listener;
		m_extListenerID = listenerId;         		
		
        // IsReady reports true from here until noAdFound or bannerLoadFailed clears it.
        m_bIsReady = true;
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
		// At density 0.75 the 320 dp width gives 240 px.
		int pixels = (int) (dp * density);
		return pixels;
	}

	@Override
	public int GetHeight() {
		Resources resources = m_context.getResources();
		float density = resources.getDisplayMetrics().density;
		float dp = kBannerHeight;
		// At density 1.5 the 50 dp height gives 75 px.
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
		m_adview_banner.pause();
	}

	@Override
	public void Resume() {
		m_adview_banner.resume();
	}
	
	@Override
	public void Refresh(Boolean bForce) {
		// MobFox banners are not reloaded manually
		if (bForce || (m_bIsActive == true)) {
		}
	}
	
	@Override
	public void setActive(Boolean bActive) {
		m_bIsActive = bActive;
	}

	@Override
	public Boolean IsReady() {
		return m_bIsReady;
	}
	
	@Override
	public int GetStream() {
		return m_stream;
	}	
	
	class LocalAddListener implements BannerListener {

		@Override
		public void noAdFound() {
			// Both failure callbacks take the same path, so the external listener cannot tell a
			// missing ad from a request error.
			m_bIsReady = false;
            if(m_extListener != null)
            	m_extListener.AdFailed(m_extListenerID, m_stream);
		}

		@Override
		public void bannerLoadFailed(RequestException e) {
			m_bIsReady = false;
            if(m_extListener != null)
            	m_extListener.AdFailed(m_extListenerID, m_stream);
		}

		@Override
		public void bannerLoadSucceeded() {
			m_bIsReady = true;
			if (m_extListener != null)
				m_extListener.AdReturned(m_extListenerID, m_stream);
		}
	} 
}
