/*
 * Builds a list of interstitial ad sources from numeric IDs and, on request, shows one that
 * reports ready. Requests arrive as broadcast intents: an init message fills the list, a show
 * message runs the selection, and a disable message blocks every later show. The constructor
 * stores itself in the static m_Instance. Selection either scans the list in order on each call or
 * resumes from a stored index that wraps around the list.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Vector;

public class InterstitialManager extends BroadcastReceiver {
	private final static boolean m_bDebug = false;
	private final static String LOG_TAG = "InterstitialManager";
	public static InterstitialManager m_Instance;

	private Activity m_Context;
	private int m_AdLogic = 0; // 0 and 1: first ready one in list order, otherwise: rotate through the list
	private boolean m_bInterstitialEnabled = true;

	private Vector<Interstitial> m_Interstitials = new Vector<Interstitial>();
	/**
	 * Position where rotating selection resumes; it is reduced modulo the list size before use, so
	 * it may point past the end between calls.
	 */
	int m_InterstitialIndex = 0;

	InterstitialManager(Activity context) {
		m_Instance = this;
		m_Context = context;
	}

	/**
	 * Each call appends to the list without clearing it, so a second init adds duplicates. A null
	 * list or a zero count falls back to the default priority list; otherwise the first
	 * interstitialCount IDs are read, so a count above the array length throws.
	 */
	void Init(int[] interstitialIDlist, int interstitialCount, int adLogic) {
		m_AdLogic = adLogic;
		if (interstitialCount == 0 || interstitialIDlist == null) {
			// Use default ad type list if none are defined
			for (int i = 0; i < AdNetworks.DEFAULT_AD_PRIORITY_LIST.length; i++) {
				AddInterstitial(AdNetworks.DEFAULT_AD_PRIORITY_LIST[i]);
			}
		} else {
			for (int i = 0; i < interstitialCount; i++)
				AddInterstitial(interstitialIDlist[i]);
		}
	}

	private void AddInterstitial(int id) {
		Interstitial inter = null;
		// IDs with no case here are skipped silently.
		switch (id) {
		case 1: // AdMob
			inter = new AdMobInterstitial(m_Context);
			break;
		case 4: // Greystripe
			inter = new GreystripeInterstitial(m_Context);
			break;
		case 11: // InMobi
			inter = new InMobiInterstitial(m_Context);
			break;
		case 5: // Millennial
			inter = new MillennialInterstitial(m_Context);
			break;
		case 10: // MoPub
			inter = new MoPubInterstitial(m_Context);
			break;
		case 9: // Torroza
			inter = new TorrozaInterstitial(m_Context);
			break;
		}
		if (inter != null)
			m_Interstitials.add(inter);
	}

	void Show() {
		if (!m_bInterstitialEnabled)
			return;

		int count = m_Interstitials.size();
		if (count == 0)
			return;

		// Entries that are not ready are refreshed as the scan passes them; the scan stops at the
		// first ready one, so entries after it are not refreshed.
		if (m_AdLogic == 0 || m_AdLogic == 1) {
			for (int i = 0; i < m_Interstitials.size(); i++) {
				Interstitial inter = m_Interstitials.elementAt(i);
				if (inter.IsReady()) {
					inter.Show();
					return;
				}
				inter.Refresh();
			}
		} else {
			// Advancing logic
			for (int i = 0; i < count; i++) {
				// Example: with three entries and the index at 2, a not-ready third entry moves
				// the index to 3, which wraps to 0 here. A shown entry leaves the index on itself,
				// so the next call checks it first.
				m_InterstitialIndex %= count;
				Interstitial inter = m_Interstitials.elementAt(m_InterstitialIndex);
				if (inter.IsReady()) {
					inter.Show();
					return;
				}
				inter.Refresh();
				m_InterstitialIndex++;
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Extras read: "type" selects the action; init also reads "adcount", "adtypes" and
		// "adlogic", with count and logic defaulting to 0.
		if (intent.getAction().equals(AdsHelpers.CUSTOM_INTENT)) {
			String type = intent.getStringExtra("type");
			if (type.equals("initInterstitialManager")) {
				int count = intent.getIntExtra("adcount", 0);
				int[] list = intent.getIntArrayExtra("adtypes");
				int logic = intent.getIntExtra("adlogic", 0);
				Init(list, count, logic);
			} else if (type.equals("showInterstitial")) {
				Show();
			}else if (type.equals("DISABLE_ADS")){
				m_bInterstitialEnabled = false;
			}
		}
	}
}
