/*
 * Robolectric tests of AdReport2 and ReportMgr2: services, ad-net requests, displays and clicks
 * are kept in memory and in ReportMgr2's database, uploaded as a form to a local ReportServer, and
 * removed from both only once the upload succeeds. setUp sets the server URL, period and batch
 * size as system properties, clears the static report and resets the checkpoints, so every test
 * starts empty. Uploads run on another thread, so tests wait through idle and take each body from
 * the server's queue; flushes are started by flushReport, by batch size or by period.
 */
package com.torroza.android.reports2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torroza.android.TorrozaAdManager;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class AdReport2Test {
	private ReportServer server;
	private AdReport2 rep;

	@Before
	public void setUp() throws Exception {
		server = new ReportServer();
		// A one-hour period and a batch size of 100 keep flushes from happening on their own until
		// a test changes these properties.
		System.setProperty("torroza.mediation.url", server.url());
		System.setProperty("torroza.reportFrequency", "3600000");
		System.setProperty("torroza.batchSize", "100");
		TorrozaAdManager.setDCN("site1");
		// Clears any forced failure, video wait or restore mode that a previous test left behind.
		AdReport2.overrideReportServlet(false);
		AdReport2.markWait4VideoClick(false);
		AdReport2.commitRestore();
		idle();
		// The report is a private static field, read by reflection so the tests can empty it and
		// check its lists.
		rep = (AdReport2) field("s_Report").get(null);
		rep.site = "site1";
		rep.reqs.clear();
		rep.displays.clear();
		rep.clicks.clear();
		// Reopens the database state after the lists have been cleared.
		ReportMgr2.restore(RuntimeEnvironment.getApplication());
		AdReport2.s_ClickCheckPoint = 0;
		AdReport2.s_DisplayCheckPoint = 0;
	}

	@After
	public void tearDown() throws Exception {
		AdReport2.overrideReportServlet(false);
		AdReport2.markWait4VideoClick(false);
		idle();
		server.close();
		System.clearProperty("torroza.mediation.url");
		System.clearProperty("torroza.reportFrequency");
		System.clearProperty("torroza.batchSize");
	}

	/**
	 * Returns a private field of AdReport2 made accessible; the callers pass null, so the fields
	 * they read are static.
	 */
	private static Field field(String name) throws Exception {
		Field f = AdReport2.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static boolean processing() {
		try {
			return field("isReportProcessing").getBoolean(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Polls every 10 ms and fails once 10 seconds have passed.
	 */
	private static void await(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	// no upload pending, and the last upload task has released its lock (left its finally)
	private static void idle() throws InterruptedException {
		await(() -> !processing());
		// Read once into a local, so the null check and the lock use the same object.
		AdReport2 copy = AdReport2.s_Report_copy;
		if (copy != null) {
			// The empty block cannot start until the upload thread has given up its monitor on the
			// copy.
			synchronized (copy) {
			}
		}
	}

	// next uploaded JSON, read from the form as a server reads it, without the timing dependent "rt"
	private JSONObject upload() throws Exception {
		// Waits up to 10 seconds for the server to record a body.
		String body = server.mBodies.poll(10, TimeUnit.SECONDS);
		assertNotNull("no upload", body);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&"))
			form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		// The form has exactly four fields: dcn, test, vr and data.
		assertEquals(body, List.of("site1", "0", "2", 4), List.of(form.get("dcn"), form.get("test"), form.get("vr"), form.size()));
		JSONObject json = new JSONObject(form.get("data"));
		JSONArray req = json.getJSONArray("req");
		// The request time is removed so the JSON can be compared as a string.
		for (int i = 0; i < req.length(); i++)
			req.getJSONObject(i).remove("rt");
		// Waits for the upload to commit before the caller checks the lists or the database.
		idle();
		return json;
	}

	private void assertNoUpload() {
		assertFalse(processing());
		assertTrue(server.mBodies.isEmpty());
	}

	private void assertReportEmpty() {
		assertTrue(rep.reqs.isEmpty() && rep.displays.isEmpty() && rep.clicks.isEmpty());
	}

	// the sequences in ReportMgr2's database: services, ad-net requests (their service's), displays, clicks
	private static List<Integer> kept() {
		List<Integer> seqs = new ArrayList<Integer>();
		// An ad-net row contributes its service's sequence, so one service with two ad-nets shows
		// up as three equal numbers.
		Cursor c = ReportMgr2.s_Db.rawQuery("SELECT seq FROM services UNION ALL SELECT service FROM adnets"
				+ " UNION ALL SELECT seq FROM displays UNION ALL SELECT seq FROM clicks", null);
		while (c.moveToNext())
			seqs.add(c.getInt(0));
		c.close();
		return seqs;
	}

	/**
	 * Creates a service with one ad-net request and completes it, so it can be reported.
	 */
	private static AdService2 completed(String pos) {
		AdService2 svc = AdReport2.getService(pos);
		AdReport2.addAdNetRequest(svc, new AdNetRequest("net", 1));
		AdReport2.requestCompleted(svc);
		return svc;
	}

	private static String expected(AdService2 s, String adnets, AdDisplay d, AdClick c) {
		// %5$d and %6$d use the display and click sequences again, once in the request and once in
		// their own arrays.
		return String.format("{\"site\":\"site1\",\"req\":[{\"seq\":%d,\"pos\":\"%s\",\"status\":%d,\"adnets\":[%s],"
				+ "\"display\":%d,\"click\":%d}],\"display\":[{\"seq\":%5$d,\"tag\":\"%s\"}],\"click\":[{\"seq\":%6$d,\"tag\":\"%s\"}]}",
				s.m_ServiceID, s.position, s.status, adnets, d.dispSequence, c.clickSequence, d.tag, c.tag);
	}

	@Test
	public void flushUploadsAndCommits() throws Exception {
		AdService2 svc = AdReport2.getService("top");
		AdReport2.addAdNetRequest(svc, new AdNetRequest("netA", -1));
		AdReport2.addAdNetRequest(svc, new AdNetRequest("netB", 1));
		AdReport2.requestCompleted(svc);
		AdDisplay d = new AdDisplay("netB");
		AdClick c = new AdClick("netB");
		assertTrue(AdReport2.addDisplayEvent(svc, d) && AdReport2.addClickEvent(svc, c));
		// Both ad-net rows carry the service's sequence, followed by the display and the click.
		assertEquals(List.of(svc.m_ServiceID, svc.m_ServiceID, svc.m_ServiceID, d.dispSequence, c.clickSequence), kept());
		AdReport2.flushReport(false);
		assertEquals(expected(svc, "{\"tag\":\"netA\",\"status\":-1},{\"tag\":\"netB\",\"status\":1}", d, c),
				upload().toString());
		assertReportEmpty();
		// A successful upload removes the rows and leaves both checkpoints at 0.
		assertEquals(List.of(), kept());
		assertEquals(0, AdReport2.s_ClickCheckPoint);
		assertEquals(0, AdReport2.s_DisplayCheckPoint);
	}

	@Test
	public void failedUploadRollsBackAndIsResent() throws Exception {
		AdService2 svc = completed("mid");
		AdDisplay d = new AdDisplay("net");
		AdClick c = new AdClick("net");
		AdReport2.addDisplayEvent(svc, d);
		AdReport2.addClickEvent(svc, c);
		// Makes the next upload fail, so the rollback path runs.
		AdReport2.overrideReportServlet(true);
		AdReport2.flushReport(false);
		idle();
		assertTrue(server.mBodies.isEmpty());
		// After the failure nothing is marked reported, and the lists and database rows are as
		// they were, so the next flush sends the same items.
		assertFalse(svc.reported || d.reported || c.reported);
		assertEquals(List.of(svc), rep.reqs);
		assertEquals(List.of(d), rep.displays);
		assertEquals(List.of(c), rep.clicks);
		assertEquals(List.of(svc.m_ServiceID, svc.m_ServiceID, d.dispSequence, c.clickSequence), kept());
		AdReport2.overrideReportServlet(false);
		AdReport2.flushReport(false);
		assertEquals(expected(svc, "{\"tag\":\"net\",\"status\":1}", d, c), upload().toString());
		assertReportEmpty();
		assertEquals(List.of(), kept());
	}

	@Test
	public void aRollbackKeepsAServiceThatWasNotSentOnce() throws Exception {
		// A completed service with no ad-net requests still has to survive the rollback, in its
		// original place.
		AdService2 empty = AdReport2.getService("e");
		AdReport2.requestCompleted(empty);
		AdService2 svc = completed("f");
		AdReport2.overrideReportServlet(true);
		AdReport2.flushReport(false);
		idle();
		assertEquals(List.of(empty, svc), rep.reqs);
	}

	@Test
	public void formCharactersInAValueArriveWhole() throws Exception {
		AdService2 svc = AdReport2.getService("top");
		// "&", "=", "+" and "%" in a tag have to be encoded in the form body.
		AdReport2.addAdNetRequest(svc, new AdNetRequest("net&x=1+2%", 1));
		AdReport2.requestCompleted(svc);
		AdReport2.flushReport(false);
		assertEquals("net&x=1+2%", upload().getJSONArray("req").getJSONObject(0).getJSONArray("adnets").getJSONObject(0).getString("tag"));
	}

	@Test
	public void batchSizeTriggersFlush() throws Exception {
		// The property is read again when items are added, so a batch size of 2 applies at once.
		System.setProperty("torroza.batchSize", "2");
		AdDisplay d1 = new AdDisplay("a");
		AdDisplay d2 = new AdDisplay("b");
		AdReport2.addDisplayEvent(completed("p1"), d1);
		// One display is below the batch size, so nothing is uploaded yet.
		assertFalse(d1.reported);
		assertNoUpload();
		AdReport2.addDisplayEvent(completed("p2"), d2);
		// The second display reaches the batch size and sends both.
		assertEquals(2, upload().getJSONArray("display").length());
		assertReportEmpty();
	}

	@Test
	public void reportPeriodTriggersFlush() throws Exception {
		// With a period of 0, completing a request is enough to start a flush.
		System.setProperty("torroza.reportFrequency", "0");
		AdService2 svc = completed("p");
		assertEquals(svc.m_ServiceID, upload().getJSONArray("req").getJSONObject(0).getInt("seq"));
		assertReportEmpty();
	}

	@Test
	public void wait4VideoClickHoldsFlush() throws Exception {
		AdService2 svc = completed("v");
		// While video-click waiting is on, flushReport sends nothing; it only goes ahead once the
		// flag is cleared.
		AdReport2.markWait4VideoClick(true);
		AdReport2.flushReport(false);
		assertFalse(svc.reported);
		assertNoUpload();
		AdReport2.markWait4VideoClick(false);
		AdReport2.flushReport(false);
		assertEquals(svc.m_ServiceID, upload().getJSONArray("req").getJSONObject(0).getInt("seq"));
	}

	@Test
	public void onlyFirstDisplayAndClickKept() {
		AdService2 svc = AdReport2.getService("s");
		AdDisplay d1 = new AdDisplay("a");
		AdDisplay d2 = new AdDisplay("b");
		AdClick c1 = new AdClick("a");
		AdClick c2 = new AdClick("b");
		assertTrue(AdReport2.addDisplayEvent(svc, d1));
		assertFalse(AdReport2.addDisplayEvent(svc, d2));
		assertTrue(AdReport2.addClickEvent(svc, c1));
		assertFalse(AdReport2.addClickEvent(svc, c2));
		assertSame(d1, svc.adDisplay);
		assertSame(c1, svc.adClick);
		assertEquals(List.of(d1), rep.displays);
		assertEquals(List.of(c1), rep.clicks);
		assertEquals(List.of(d1.dispSequence, c1.clickSequence), kept());
	}

	@Test
	public void restoredEventsSentAfterCommitRestore() throws Exception {
		// In restore mode, findService takes the given id and sets timestamp to −1.
		AdReport2.restoring();
		AdService2 svc = AdReport2.findService("pos", 42);
		assertEquals(42, svc.m_ServiceID);
		assertEquals(-1, svc.timestamp);
		AdDisplay d = new AdDisplay("r");
		d.dispSequence = 7;
		AdClick c = new AdClick("r");
		c.clickSequence = 8;
		// Restored events keep their preset sequences, 7 and 8, and are not written to the
		// database again.
		assertTrue(AdReport2.addDisplayEvent(svc, d) && AdReport2.addClickEvent(svc, c));
		assertEquals(List.of(), kept());
		assertEquals(7, d.dispSequence);
		assertEquals(8, c.clickSequence);
		AdReport2.flushReport(false);
		// Until commitRestore, a flush sends nothing and marks nothing reported.
		assertFalse(d.reported);
		assertNoUpload();
		AdReport2.commitRestore();
		AdReport2.flushReport(false);
		assertEquals(expected(svc, "", d, c), upload().toString());
		assertReportEmpty();
	}

	@Test
	public void keptRowsAreRestoredAndSentAndNewItemsAreNumberedAbove() throws Exception {
		SQLiteDatabase db = ReportMgr2.s_Db;
		// The columns are sequence, position, status and a fourth value; the ad-net rows refer to
		// service 5.
		db.execSQL("INSERT INTO services VALUES (?, ?, ?, ?)", new Object[] { 5, "top", 1, 40 });
		db.execSQL("INSERT INTO adnets VALUES (?, ?, ?), (?, ?, ?)", new Object[] { 5, "netA", -1, 5, "netB", 1 });
		db.execSQL("INSERT INTO displays VALUES (?, ?, ?, ?)", new Object[] { 6, 5, "top", "netB" });
		db.execSQL("INSERT INTO clicks VALUES (?, ?, ?, ?)", new Object[] { 7, 5, "top", "netB" });
		ReportMgr2.restore(RuntimeEnvironment.getApplication());
		assertEquals(List.of(5, 5, 5, 6, 7), kept());
		AdService2 svc = completed("new");
		// New sequences continue above the highest restored one, 7, so the new service gets 8.
		assertEquals(8, svc.m_ServiceID);
		AdReport2.flushReport(false);
		assertEquals("{\"site\":\"site1\",\"req\":[{\"seq\":5,\"pos\":\"top\",\"status\":1,\"adnets\":[{\"tag\":\"netA\",\"status\":-1},"
				+ "{\"tag\":\"netB\",\"status\":1}],\"display\":6,\"click\":7},{\"seq\":8,\"pos\":\"new\",\"status\":1,\"adnets\":"
				+ "[{\"tag\":\"net\",\"status\":1}]}],\"display\":[{\"seq\":6,\"tag\":\"netB\"}],\"click\":[{\"seq\":7,\"tag\":\"netB\"}]}",
				upload().toString());
		assertReportEmpty();
		assertEquals(List.of(), kept());
	}
}
