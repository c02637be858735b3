package com.lorvibex.fuse;

import static com.lorvibex.fuse.FuseHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.millennialmedia.android.MMAdView;
import com.mobfox.sdk.MobFoxView;
import com.mopub.mobileads.MoPubView;
import com.torroza.android.TorrozaAdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdNetworkServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * tearDown turns the no-ad switch of each of these networks off.
	 */
	private static final List<String> NETWORKS = List.of("AdMob", "Greystripe", "Millennial", "MobFox", "MoPub", "Torroza");
	private FuseHost host;

	@Before
	public void setUp() {
		host = new FuseHost();
		AdNetworkServer.s_Log.clear();
	}

	@After
	public void tearDown() {
		host.close();
		NETWORKS.forEach(network -> AdNetworkServer.setNoAd(network, false));
	}

	/**
	 * Sends keywords racing and the given ad logic and network ids. With no ids the count is 0,
	 * which MyAdView.Init replaces by the default priority list.
	 */
	private void create(int adLogic, int... networks) {
		AdsHelpers.createAdView(host.fuse, "client", "company", "app", "racing", "channel", 0, adLogic, networks.length, networks);
		idle();
	}

	/**
	 * Asks for 320 by 50, but each network sizes its own view: the tests expect 52 high for MoPub
	 * and 53 for Millennial.
	 */
	private void show(int x, int y) {
		AdsHelpers.showAdView(host.fuse, x, y, 320, 50);
		idle();
	}

	/**
	 * Scans only the layout's direct children, in child order.
	 */
	private List<View> banners(Class<? extends View> type) {
		List<View> found = new ArrayList<View>();
		for (int i = 0; i < host.fuse.mLayout.getChildCount(); i++) {
			if (type.isInstance(host.fuse.mLayout.getChildAt(i)))
				found.add(host.fuse.mLayout.getChildAt(i));
		}
		return found;
	}

	/** The one banner of that class in the layout, or null. */
	private View banner(Class<? extends View> type) {
		List<View> found = banners(type);
		// Fails if two views of the class are in the layout at once.
		assertTrue(found.size() < 2);
		return found.isEmpty() ? null : found.get(0);
	}

	private static void assertPlaced(View view, int x, int y, int width, int height) {
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		// Comparing lists reports all four values when any one differs.
		assertEquals(List.of(x, y, width, height), List.of(params.x, params.y, params.width, params.height));
	}

	@Test
	public void showPutsTheChosenBannerIntoTheLayoutAndHideTakesItOut() {
		// MoPub (10) then Millennial (5). Stream 0 is current, so MoPub, first ready in list
		// order, is placed and Millennial stays out.
		create(0, 10, 5);
		assertTrue(AdNetworkServer.s_Log.contains("MoPub load YOUR_MOPUB_MENUS_ID keywords=racing"));
		show(10, 20);
		assertPlaced(banner(MoPubView.class), 10, 20, 320, 52);
		assertNull(banner(MMAdView.class));
		AdsHelpers.hideAdView(host.fuse);
		idle();
		assertNull(banner(MoPubView.class));
	}

	@Test
	public void theDefaultListBuildsEveryBannerNetworkAndShowsTheFirst() {
		create(0);
		assertTrue(AdNetworkServer.s_Log.containsAll(List.of("Torroza load menus", "Torroza load ingame",
				"MoPub load YOUR_MOPUB_INGAME_ID keywords=racing", "MobFox load YOUR_MOBFOX_MENUS_ID")));
		show(0, 400);
		// the in-game Torroza banner waits off screen
		assertPlaced(banners(TorrozaAdView.class).get(0), 0, 400, 320, 50);
		// -320, -50 is MoveAdViewAway's place: minus the banner's width and height.
		assertPlaced(banners(TorrozaAdView.class).get(1), -320, -50, 320, 50);
	}

	@Test
	public void refreshReloadsOnlyTheActiveBannerAndSwitchStreamMovesToTheOtherStream() {
		create(0, 10);
		show(5, 5);
		View menus = banner(MoPubView.class);
		AdNetworkServer.s_Log.clear();
		// MyAdView.Refresh asks every view without force, yet only the active menus banner loads.
		AdsHelpers.refreshAdView(host.fuse);
		idle();
		assertEquals(List.of("MoPub load YOUR_MOPUB_MENUS_ID keywords=racing"), AdNetworkServer.s_Log);
		AdsHelpers.switchStream(host.fuse, 1);
		idle();
		// Stream 1 brings in a different MoPub object, the in-game one, at the last show place 5,
		// 5.
		assertNotSame(menus, banner(MoPubView.class));
		assertPlaced(banner(MoPubView.class), 5, 5, 320, 52);
		AdNetworkServer.s_Log.clear();
		AdsHelpers.refreshAdView(host.fuse);
		idle();
		assertEquals(List.of("MoPub load YOUR_MOPUB_INGAME_ID keywords=racing"), AdNetworkServer.s_Log);
	}

	@Test
	public void aFailedNetworkHandsAWaitingShowOverToTheNext() {
		AdNetworkServer.setNoAd("MoPub", true);
		// The show goes out before any idle, so it waits with nothing ready. MoPub's failure then
		// asks Millennial, the next stream-0 view in the list, and the waiting show places it.
		AdsHelpers.createAdView(host.fuse, "client", "company", "app", null, "channel", 0, 0, 2, new int[] { 10, 5 });
		AdsHelpers.showAdView(host.fuse, 0, 0, 320, 50);
		idle();
		assertNull(banner(MoPubView.class));
		assertPlaced(banner(MMAdView.class), 0, 0, 320, 53);
	}

	@Test
	public void aNetworkThatWaitsToBeAskedIsAskedAtCreateAndShows() {
		// As view 0, Millennial heads stream 0, so Init asks it for an ad with force.
		create(0, 5);
		show(0, 100);
		assertPlaced(banner(MMAdView.class), 0, 100, 320, 53);
	}

	@Test
	public void aLoadedMobFoxBannerShowsAndPauseAndResumeReachIt() {
		create(0, 3);
		show(0, 0);
		assertPlaced(banner(MobFoxView.class), 0, 0, 320, 50);
		// pause and resume reach the views of both streams, as the menus and in-game log lines
		// show.
		host.controller.pause();
		host.controller.resume();
		assertTrue(AdNetworkServer.s_Log.containsAll(List.of("MobFox pause YOUR_MOBFOX_MENUS_ID", "MobFox pause YOUR_MOBFOX_INGAME_ID",
				"MobFox resume YOUR_MOBFOX_MENUS_ID", "MobFox resume YOUR_MOBFOX_INGAME_ID")));
	}

	@Test
	public void disableAdsEndsBannersAndInterstitials() {
		create(0, 10);
		show(0, 0);
		// MoPub only, count 1, logic 0.
		AdsHelpers.initInterstitialManager(host.fuse, new int[] { 10 }, 1, 0);
		AdsHelpers.postDisableAdsMessage(host.fuse);
		idle();
		assertNull(banner(MoPubView.class));
		// After DISABLE_ADS, neither a new banner show nor an interstitial show may leave a trace.
		show(0, 0);
		AdsHelpers.showInterstitial(host.fuse);
		idle();
		assertNull(banner(MoPubView.class));
		assertFalse(AdNetworkServer.s_Log.contains("MoPub show YOUR_MOPUB_INTERSTITIAL_ID"));
	}

	private void showInterstitial() {
		AdsHelpers.showInterstitial(host.fuse);
		idle();
	}

	@Test
	public void theDefaultInterstitialListLoadsEverySource() {
		// A null list with count 0 falls back to the default list, where Torroza is first and so
		// is shown.
		AdsHelpers.initInterstitialManager(host.fuse, null, 0, 0);
		idle();
		assertTrue(AdNetworkServer.s_Log.containsAll(List.of("Torroza load interstitial", "MoPub load YOUR_MOPUB_INTERSTITIAL_ID",
				"Millennial load 10003 MMFullScreenAdLaunch {}", "AdMob load YOUR_ADMOB_INTERSTITIAL_ID", "Greystripe load YOUR_GREYSTRIPE_INTERSTITIAL_ID",
				"InMobi load YOUR_INMOBI_APP_ID")));
		showInterstitial();
		assertTrue(AdNetworkServer.s_Log.contains("Torroza show interstitial"));
	}

	@Test
	public void firstReadyLogicShowsTheFirstReadySourceInListOrder() {
		AdNetworkServer.setNoAd("AdMob", true);
		// AdMob fails its load at construction, so only Greystripe is ready for the first show,
		// which asks AdMob to load again. With AdMob's switch off again, the second show finds
		// AdMob ready first in list order.
		AdsHelpers.initInterstitialManager(host.fuse, new int[] { 1, 4 }, 2, 0);
		idle();
		AdNetworkServer.setNoAd("AdMob", false);
		showInterstitial();
		showInterstitial();
		assertEquals(List.of("Greystripe show YOUR_GREYSTRIPE_INTERSTITIAL_ID", "AdMob show YOUR_ADMOB_INTERSTITIAL_ID"), shows());
	}

	@Test
	public void rotatingLogicStaysOnTheSourceItMovedTo() {
		AdNetworkServer.setNoAd("AdMob", true);
		// Logic 2 rotates: the index moves past the unready AdMob to Greystripe and stays there
		// while Greystripe is ready.
		AdsHelpers.initInterstitialManager(host.fuse, new int[] { 1, 4 }, 2, 2);
		idle();
		AdNetworkServer.setNoAd("AdMob", false);
		showInterstitial();
		showInterstitial();
		assertEquals(List.of("Greystripe show YOUR_GREYSTRIPE_INTERSTITIAL_ID", "Greystripe show YOUR_GREYSTRIPE_INTERSTITIAL_ID"), shows());
	}

	@Test
	public void aShownMoPubInterstitialIsNoLongerReadyAndLoadsAgain() {
		AdsHelpers.initInterstitialManager(host.fuse, new int[] { 10 }, 1, 0);
		idle();
		// Of three shows only two reach MoPub: a shown source is not ready again until it has
		// reloaded.
		showInterstitial();
		showInterstitial();
		showInterstitial();
		assertEquals(List.of("MoPub show YOUR_MOPUB_INTERSTITIAL_ID", "MoPub show YOUR_MOPUB_INTERSTITIAL_ID"), shows());
	}

	private static List<String> shows() {
		// Keeps only the show lines, in log order.
		return AdNetworkServer.s_Log.stream().filter(line -> line.contains(" show ")).toList();
	}
}
