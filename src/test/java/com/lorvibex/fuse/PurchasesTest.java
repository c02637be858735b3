/*
 * Robolectric tests of the in-app purchase path through AdsHelpers and the store in BillingStore:
 * a store request is only recorded while the activity is started, and a purchase or refresh that
 * finds "noads" owned stops both the banner and the interstitial. Ads are set up before each test,
 * and adsShow checks that the two agree.
 */
package com.lorvibex.fuse;

import static com.lorvibex.fuse.FuseHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mopub.mobileads.MoPubView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdNetworkServer;
import standin.store.BillingStore;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
	private FuseHost host;

	@Before
	public void setUp() {
		host = new FuseHost();
		// The request log is static, so it is cleared for each test.
		BillingStore.s_Requests.clear();
		AdsHelpers.createAdView(host.fuse, "client", "company", "app", null, "channel", 0, 0, 1, new int[] { 10 });
		AdsHelpers.initInterstitialManager(host.fuse, new int[] { 10 }, 1, 0);
		AdsHelpers.showAdView(host.fuse, 0, 0, 320, 50);
		// Lets the main thread add the banner and run the store connection before the test starts.
		idle();
	}

	@After
	public void tearDown() {
		host.close();
		// Ownership is static in BillingStore and would change the later tests if left set.
		BillingStore.setOwned("noads", false);
	}

	/** Whether a banner is in the layout and an interstitial shows. */
	private boolean adsShow() {
		// Cleared so the check below only sees this call's interstitial.
		AdNetworkServer.s_Log.clear();
		AdsHelpers.showAdView(host.fuse, 0, 0, 320, 50);
		AdsHelpers.showInterstitial(host.fuse);
		idle();
		boolean banner = false;
		for (int i = 0; i < host.fuse.mLayout.getChildCount(); i++)
			banner |= host.fuse.mLayout.getChildAt(i) instanceof MoPubView;
		// The banner in the layout and the interstitial that was shown have to agree, so ads are
		// either fully on or fully off.
		assertEquals(banner, AdNetworkServer.s_Log.contains("MoPub show YOUR_MOPUB_INTERSTITIAL_ID"));
		return banner;
	}

	@Test
	public void anUnpaidPurchaseAndARefreshReachTheStoreAndChangeNothing() {
		AdsHelpers.initiatePurchase(host.fuse, "noads");
		AdsHelpers.refreshPurchases(host.fuse);
		idle();
		// Both requests reach the store in the order they were made, but since "noads" is not
		// owned the ads keep showing.
		assertEquals(List.of("purchase noads", "query"), BillingStore.s_Requests);
		assertTrue(adsShow());
	}

	@Test
	public void anOwnedItemsPurchaseDisablesAds() {
		BillingStore.setOwned("noads", true);
		// The purchase is of another item, so owning "noads" does not turn ads off yet; only the
		// purchase of "noads" does.
		AdsHelpers.initiatePurchase(host.fuse, "other");
		idle();
		assertTrue(adsShow());
		AdsHelpers.initiatePurchase(host.fuse, "noads");
		idle();
		assertFalse(adsShow());
	}

	@Test
	public void aRefreshFindingAnOwnedItemDisablesAds() {
		BillingStore.setOwned("noads", true);
		AdsHelpers.refreshPurchases(host.fuse);
		idle();
		assertFalse(adsShow());
	}

	@Test
	public void stopDisconnectsFromTheStoreAndStartReconnects() {
		// While stopped, the purchase reaches no store and is not queued: after the restart only
		// the new request appears.
		host.controller.pause().stop();
		AdsHelpers.initiatePurchase(host.fuse, "noads");
		idle();
		assertTrue(BillingStore.s_Requests.isEmpty());
		host.controller.restart().start().resume();
		AdsHelpers.initiatePurchase(host.fuse, "noads");
		idle();
		assertEquals(List.of("purchase noads"), BillingStore.s_Requests);
	}
}
