package com.lorvibex.fuse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.Vector;

/**
 * Broadcast receiver that builds one banner view per network and stream (0: menus, 1: in-game) and
 * shows the chosen view of the current stream at the requested place. A view's listener id is its
 * place in m_AdViews.
 */
public class MyAdView extends BroadcastReceiver implements MyAdViewListener {
	private final static boolean m_bDebug = false;
	private final static String LOG_TAG = "MyAdView";

	private Activity m_Context;
	private AbsoluteLayout m_Layout;
	private int m_AdLogic = 0; // 0 and 1: first ready one in list order, otherwise: rotate through the list
	private boolean m_bAdsEnabled = true;

	private Vector<AdViewIface> m_AdViews = new Vector<AdViewIface>();
	private int[] m_AdViewIndex = new int[2];
	private int m_Stream = 0;
	private AdViewIface m_ActiveView = null;
	// A show was asked for and not hidden since; with no view ready, the next AdReturned shows one
	private boolean m_bShowing = false;
	private int m_X = 0;
	private int m_Y = 0;

	MyAdView(Activity context, AbsoluteLayout layout) {
		m_Context = context;
		m_Layout = layout;
	}

	/**
	 * A zero count or a null list falls back to the default priority list, as in
	 * InterstitialManager.Init.
	 */
	void Init(Intent intent) {
		m_AdLogic = intent.getIntExtra("adlogic", 0);
		int count = intent.getIntExtra("adcount", 0);
		int[] list = intent.getIntArrayExtra("adtypes");
		if (count == 0 || list == null) {
			list = AdNetworks.DEFAULT_AD_PRIORITY_LIST;
			count = list.length;
		}
		for (int i = 0; i < count; i++) {
			AddAdView(list[i], intent, 0);
			AddAdView(list[i], intent, 1);
		}
		// Views 0 and 1 head each stream's failover chain: a head that waits to be asked is asked here
		for (int i = 0; i < 2 && i < m_AdViews.size(); i++) {
			if (!m_AdViews.elementAt(i).IsReady())
				m_AdViews.elementAt(i).Refresh(true);
		}
	}

	/**
	 * Ids with no banner class here are skipped.
	 */
	private void AddAdView(int id, Intent intent, int stream) {
		AdViewIface view = null;
		int listenerId = m_AdViews.size();
		switch (id) {
		case 3: // MobFox
			view = new AdViewMobFox(m_Context, this, intent, this, listenerId, stream);
			break;
		case 5: // Millennial
			view = new AdViewMillennial(m_Context, this, intent, this, listenerId, stream);
			break;
		case 9: // Torroza
			view = new AdViewTorroza(m_Context, this, intent, this, listenerId, stream);
			break;
		case 10: // MoPub
			view = new AdViewMoPub(m_Context, this, intent, this, listenerId, stream);
			break;
		}
		if (view != null)
			m_AdViews.add(view);
	}

	/**
	 * The choice of InterstitialManager.Show, over the views of the current stream.
	 */
	private AdViewIface Pick() {
		Vector<AdViewIface> views = new Vector<AdViewIface>();
		for (AdViewIface view : m_AdViews) {
			if (view.GetStream() == m_Stream)
				views.add(view);
		}

		int count = views.size();
		if (m_AdLogic == 0 || m_AdLogic == 1) {
			for (int i = 0; i < count; i++) {
				AdViewIface view = views.elementAt(i);
				if (view.IsReady())
					return view;
				view.Refresh(false);
			}
		} else {
			for (int i = 0; i < count; i++) {
				m_AdViewIndex[m_Stream] %= count;
				AdViewIface view = views.elementAt(m_AdViewIndex[m_Stream]);
				if (view.IsReady())
					return view;
				view.Refresh(false);
				m_AdViewIndex[m_Stream]++;
			}
		}
		return null;
	}

	void Show() {
		if (!m_bAdsEnabled)
			return;

		m_bShowing = true;
		AdViewIface view = Pick();
		if (view == null)
			return;

		if (view != m_ActiveView)
			Deactivate();
		m_ActiveView = view;
		view.setActive(true);
		view.Show();
	}

	void Hide() {
		m_bShowing = false;
		Deactivate();
	}

	private void Deactivate() {
		if (m_ActiveView != null) {
			m_ActiveView.Hide();
			m_ActiveView.setActive(false);
			m_ActiveView = null;
		}
	}

	void SwitchStream(int stream) {
		Deactivate();
		m_Stream = stream;
		if (m_bShowing)
			Show();
	}

	/**
	 * Only the active view reloads: the others are not active.
	 */
	void Refresh() {
		for (AdViewIface view : m_AdViews)
			view.Refresh(false);
	}

	public void pause() {
		for (AdViewIface view : m_AdViews)
			view.Pause();
	}

	public void resume() {
		for (AdViewIface view : m_AdViews)
			view.Resume();
	}

	@Override
	public void AdReturned(int id, int stream) {
		if (m_bShowing && m_ActiveView == null && stream == m_Stream)
			Show();
	}

	/**
	 * Failover: the failed view leaves the screen and the next network of the list that is not
	 * ready for this stream is asked for an ad. The chain ends at the last network.
	 */
	@Override
	public void AdFailed(int id, int stream) {
		if (m_AdViews.elementAt(id) == m_ActiveView)
			Deactivate();

		for (int i = id + 1; i < m_AdViews.size(); i++) {
			AdViewIface next = m_AdViews.elementAt(i);
			if (next.GetStream() == stream) {
				if (!next.IsReady())
					next.Refresh(true);
				break;
			}
		}

		if (m_bShowing && m_ActiveView == null && stream == m_Stream)
			Show();
	}

	/**
	 * Adds the view to the layout at the show place, or moves it there when it is already in.
	 */
	void ShowAdView(AdViewIface adView) {
		PlaceAdView(adView, m_X, m_Y);
	}

	void HideAdView(AdViewIface adView) {
		m_Layout.removeView(adView.GetView());
	}

	void MoveAdViewAway(AdViewIface adView) {
		PlaceAdView(adView, -adView.GetWidth(), -adView.GetHeight());
	}

	void MoveAdViewIn(AdViewIface adView) {
		PlaceAdView(adView, m_X, m_Y);
	}

	private void PlaceAdView(AdViewIface adView, int x, int y) {
		View view = adView.GetView();
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(adView.GetWidth(), adView.GetHeight(), x, y);
		if (view.getParent() == null)
			m_Layout.addView(view, params);
		else
			view.setLayoutParams(params);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(AdsHelpers.CUSTOM_INTENT)) {
			String type = intent.getStringExtra("type");
			if (type.equals("create")) {
				Init(intent);
			} else if (type.equals("show")) {
				m_X = intent.getIntExtra("xpos", 0);
				m_Y = intent.getIntExtra("ypos", 0);
				Show();
			} else if (type.equals("hide")) {
				Hide();
			} else if (type.equals("refresh")) {
				Refresh();
			} else if (type.equals("switchStream")) {
				SwitchStream(intent.getIntExtra("stream", 0));
			} else if (type.equals("DISABLE_ADS")) {
				// Nothing sets the flag back: banners stay off for this receiver's lifetime
				m_bAdsEnabled = false;
				Hide();
			}
		}
	}
}
