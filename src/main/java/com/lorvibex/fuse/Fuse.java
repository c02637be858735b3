/*
 * Main activity: it loads the native "fuse" library and builds the MainTask view inside an
 * AbsoluteLayout. It then creates the ad view, interstitial manager and in-app billing helper, and
 * registers each as a receiver for the AdsHelpers action. Lifecycle callbacks are passed on to
 * MainTask, the ad view and billing. Video players and web views created later are given the same
 * layout.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.AbsoluteLayout;

import com.lorvibex.fuse.inapp.InAppBilling;

public class Fuse extends Activity {
	
	final static String LOG_TAG = "Fuse";
	final static boolean mDebug = false;
	
	private MainTask  mMainTask = null;
	AbsoluteLayout mLayout;
	
	private InAppBilling m_InAppBilling;
	private MyAdView     m_adView;
	private InterstitialManager m_InterstitialManager;
	
	static {
		// The static block runs when the class loads, before onCreate, so the native library is
		// loaded before MainTask is built.
		System.loadLibrary("fuse");
	}
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		
		mMainTask    = new MainTask(this, this.getPackageCodePath(), this.getResources().getConfiguration());
        mLayout      = new AbsoluteLayout(Fuse.this);        
        // The -1, -1 size with origin 0, 0 makes the game view fill the whole layout.
        mLayout.addView(mMainTask.GetView(), new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
        
        setContentView(mLayout);
        
        // The ad view is created after setContentView and shares mLayout with the game view.
        m_adView = new MyAdView(this, mLayout);
    	
        registerReceiver(m_adView, new IntentFilter(AdsHelpers.CUSTOM_INTENT));
        
        m_InterstitialManager = new InterstitialManager(this);
        registerReceiver(m_InterstitialManager, new IntentFilter(AdsHelpers.CUSTOM_INTENT));
        
        m_InAppBilling = new InAppBilling(this);
        registerReceiver(m_InAppBilling, new IntentFilter(AdsHelpers.CUSTOM_INTENT));
	}// End of onCreate()
	
	@Override protected void  onStart() {
		super.onStart();
		if (m_InAppBilling != null) m_InAppBilling.onStart();
	}
	
	@Override protected void onStop() {
		super.onStop();		
		if (m_InAppBilling != null) m_InAppBilling.onStop();
	}
	
	@Override protected void onPause() {
		super.onPause();
	    if (mMainTask != null) mMainTask.onPause(true);
	    if (m_adView != null) m_adView.pause(); 
	}
	
	@Override protected void onResume() {
		super.onResume();
	    if (mMainTask != null) mMainTask.onResume();
	    if (m_adView != null) m_adView.resume();
	    System.gc();
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		if (mMainTask != null) mMainTask.onLeave();
		mMainTask    = null;
		// Receivers are unregistered here, while billing is shut down through its own onDestroy.
		if (m_adView != null) unregisterReceiver(m_adView);
		if (m_InterstitialManager != null) unregisterReceiver(m_InterstitialManager);
		if (m_InAppBilling != null) m_InAppBilling.onDestroy();
	    // System.exit ends the whole process after cleanup, so nothing of this activity is used
	    // after destroy.
	    System.exit(0);
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (mMainTask != null) mMainTask.onConfigurationChanged(newConfig);
	}
	
	public VideoPlayer createVideoPlayer(int gid) {
		return new VideoPlayer(this, mLayout, gid);
	}
	
	public FuseWebView createWebView() {
		return new FuseWebView(this, mLayout);
	}
}// End of the class
