package com.torroza.android.reports2;

import com.torroza.android.TorrozaAdManager;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ReportServer;

/**
 * The start of the ad-usage reporter, with Robolectric as the host device (not a test: the test
 * run leaves it out). It does the Torroza SDK's part against the local report server: restores
 * the reporter's store, completes services for two positions, adds a display and a click, flushes
 * and prints the body the server received, form decoded.
 * mvn -B -q test -Dtest=AdReport2Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AdReport2Example {
	@Test
	public void run() throws Exception {
		try (ReportServer server = new ReportServer()) {
			System.setProperty("torroza.mediation.url", server.url());
			TorrozaAdManager.setDCN("example-site");
			ReportMgr2.restore(RuntimeEnvironment.getApplication());

			AdService2 top = AdReport2.getService("top");
			AdReport2.addAdNetRequest(top, new AdNetRequest("netA", -1));
			AdReport2.addAdNetRequest(top, new AdNetRequest("netB", 1));
			AdReport2.requestCompleted(top);
			AdService2 bottom = AdReport2.getService("bottom");
			AdReport2.addAdNetRequest(bottom, new AdNetRequest("netA", 1));
			AdReport2.requestCompleted(bottom);
			AdReport2.addDisplayEvent(top, new AdDisplay("netB"));
			AdReport2.addClickEvent(top, new AdClick("netB"));
			AdReport2.flushReport(false);

			System.out.println("POST /adEvents (form decoded): "
					+ URLDecoder.decode(server.mBodies.poll(10, TimeUnit.SECONDS), StandardCharsets.UTF_8));
		}
	}
}
