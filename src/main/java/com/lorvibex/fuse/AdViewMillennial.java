/*
 * Wraps a Millennial Media banner behind AdViewIface so the surrounding ad code can drive it like
 * the other networks. The constructor builds the MMAdView for the given stream, attaches an inner
 * listener and records the external listener. The inner listener then sets m_bIsReady and forwards
 * each returned or failed ad to that external listener, tagged with the listener id and stream.
 * Show and Hide pass the wrapper back to MyAdView. Refresh requests a new ad only when forced or
 * after setActive(true).
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

public class AdViewMillennial implements AdViewIface {
	private static final String LOG_TAG = "AdViewMillennial";
	private static final int kBannerWidth  =  320;
	private static final int kBannerHeight =  53;
	
	Context 	  m_context;
	MyAdView      m_myAdView;
	MMAdView      m_adview_banner = null;
	boolean       m_iTestFlag     = false;
	boolean       m_bIsReady      = false;
	boolean 	  m_bIsActive	  = false;
	MyAdViewListener m_extListener = null;
	int m_extListenerID = 0;
	int m_stream = 0;
	
	MMAdView.MMAdListener listener;
	
	public AdViewMillennial(Context context, MyAdView myAdView, Intent intent, MyAdViewListener _listener, int listenerId, int stream) {
		m_context = context;
		m_myAdView = myAdView;
		m_stream = stream;

		Hashtable<String,String> hTable = new Hashtable<String,String>();		
		hTable.put("height", "53");
		hTable.put("width", "320");
		
		String keywords = intent.getStringExtra("keywords");
		if (keywords != null) {
			hTable.put("keywords", keywords);
		}
		
		// The stream index selects the app id from AdDefs, so stream must be a valid index there;
		// the cast requires the context to be an Activity.
		m_adview_banner = new MMAdView((Activity)context, AdDefs.MillennialAppId[stream], "MMBannerAdTop", -1, hTable);
		// The view id is the app id parsed as an integer, so a non-numeric id makes parseInt throw
		// NumberFormatException here.
		m_adview_banner.setId(Integer.parseInt(AdDefs.MillennialAppId[stream]));
        
        listener = new LocalAddListener();
        m_adview_banner.setListener(listener);

        m_extListener = _listener;
        m_extListenerID = listenerId;         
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
		// The cast truncates toward zero: at density 1.5 the 320 dp width gives 480 px.
		int pixels = (int) (dp * density);
		return pixels;
	}

	@Override
	public int GetHeight() {
		Resources resources = m_context.getResources();
		float density = resources.getDisplayMetrics().density;
		float dp = kBannerHeight;
		// At density 1.5 the 53 dp height gives 79.5, which the cast cuts to 79 px.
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
		// An inactive banner still reloads when bForce is true; otherwise setActive(true) must
		// have been called first.
		if (bForce || (m_bIsActive == true)) {
			m_adview_banner.callForAd();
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
	
	class LocalAddListener implements MMAdView.MMAdListener {

		@Override
		public void MMAdClickedToNewBrowser(MMAdView adview) {
		}

		@Override
		public void MMAdClickedToOverlay(MMAdView adview) {			
		}

		@Override
		public void MMAdFailed(MMAdView adview) {
			m_bIsReady = false;
            if(m_extListener != null)
            	m_extListener.AdFailed(m_extListenerID, m_stream);
		}

		@Override
		public void MMAdOverlayLaunched(MMAdView adview) {
		}

		@Override
		public void MMAdRequestIsCaching(MMAdView adview) {
		}

		@Override
		public void MMAdReturned(MMAdView adview) {
			m_bIsReady = true;
			if (m_extListener != null)
				m_extListener.AdReturned(m_extListenerID, m_stream);
		}
		
		@Override
		public void MMAdCachingCompleted(MMAdView adview, boolean success) {
			
		}
	} 	
}
