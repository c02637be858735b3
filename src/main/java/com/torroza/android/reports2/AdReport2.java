package com.torroza.android.reports2;

import com.torroza.android.TorrozaAdManager;
import com.torroza.android.TorrozaContext;
import com.torroza.android.TorrozaLog;
import com.torroza.android.NonBlockingTimerTask;
import com.torroza.android.rules.Rule;
import com.torroza.android.rules.RuleMgr;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Usage events reporting.<br>
 *
 */
public class AdReport2 implements Cloneable {
	private static final String s_LogSubTag = "REPORT";
	/**
	 * Single shared report that all static methods operate on.
	 */
	private static AdReport2 s_Report = new AdReport2();
	private static boolean isReportProcessing = false;

	/** service requests to be reported */
	public CopyOnWriteArrayList<AdService2> reqs = new CopyOnWriteArrayList<AdService2>();
	public CopyOnWriteArrayList<AdClick> clicks = new CopyOnWriteArrayList<AdClick>();
	public CopyOnWriteArrayList<AdDisplay> displays = new CopyOnWriteArrayList<AdDisplay>();

	private long m_LastReport = System.currentTimeMillis();
	private final Timer m_timer = NonBlockingTimerTask.s_SDKTimer;
	private static volatile ReportTask s_ReportTask;

	/**
	 * Site is read once, when the report object is created.
	 */
	String site = TorrozaAdManager.getDCN();

	/**
	 * Prepare POST report upload string
	 *
	 * @param		boolean -- true when for sure it's the end of the session
	 * @return		upload string or null
	 */
	String toJson(boolean all) throws JSONException {
		TorrozaLog.i(s_LogSubTag, "start AdReport2.toJson, reqs: " + reqs.size());
		String rSvcs = "";
		String rClicks = "";
		String rDisps = "";

		JSONObject jo;
		JSONObject json = new JSONObject();

		JSONArray reqArray = new JSONArray();
		JSONArray dispArray = new JSONArray();
		JSONArray clickArray = new JSONArray();

		int i = 0;
		for (AdService2 s: reqs) {
			if (!s.isEmpty()) {
				jo = s.toJson(all);
				reqArray.put(i++, jo);
				rSvcs += s.m_ServiceID + ",";
			}
		}

		String ret = null;

		// Displays and clicks are only serialized when at least one non-empty service was written.
		// Otherwise the method returns null, flushReport schedules no upload, and displays and
		// clicks stay unmarked.
		if (i != 0) {
			i = 0;
			for (AdDisplay ad: displays) {
				jo = ad.toJson();
				ad.reported = true;
				dispArray.put(i++, jo);
				// Records the highest sequence sent in this upload. A nonzero click checkpoint
				// makes flushReport skip until commitCheckPoint or rollback clears it.
				if (ad.dispSequence > s_DisplayCheckPoint) {
					s_DisplayCheckPoint = ad.dispSequence;
				}
				rDisps += ad.dispSequence + ",";
			}

			i = 0;
			for (AdClick ad: clicks) {
				jo = ad.toJson();
				ad.reported = true;
				clickArray.put(i++, jo);
				if (ad.clickSequence > s_ClickCheckPoint) {
					s_ClickCheckPoint = ad.clickSequence;
				}
				rClicks += ad.clickSequence + ",";
			}

			json.put("site", site);
			json.put("req", reqArray);
			json.put("display", dispArray);
			json.put("click", clickArray);

			int reqNum = reqs.size();
			int dispNum = displays.size();
			int reqSuccessNum = 0;
			// The minimum starts at 100, so if every service has 100 or more ad networks the
			// logged minimum stays 100.
			int adnetMin = 100;
			int adnetMax = 0;
			int adnetSum = 0;
			for (AdService2 s : reqs) {
				if (s.adnetCount < adnetMin) {
					adnetMin = s.adnetCount;
				}
				if (s.adnetCount > adnetMax) {
					adnetMax = s.adnetCount;
				}
				adnetSum += s.adnetCount;
				if (s.adnetSuccess) {
					reqSuccessNum++; // increment success request num
				}
			}
			// Float division, so zero successful requests gives Infinity or NaN in the log rather
			// than an exception. For example, 3 displays and 4 successes log "75.0%".
			float adnetAvg = 1.0f * adnetSum / reqs.size();
			String myPercentage = String.format("%.1f%%", 100.0f * dispNum / reqSuccessNum);
			TorrozaLog.i(s_LogSubTag, "Report stats:{"
					+ "reqs:" + reqNum + ", "
					+ "successful:" + reqSuccessNum + ", "
					+ "adn_min:" + adnetMin + ", "
					+ "adn_max:" + adnetMax + ", "
					+ "adn_avg:" + adnetAvg + ", "
					+ "displays:" + dispNum + ", "
					+ "percentage:" + myPercentage
					+ " }");

			ret = json.toString();
		}

		return ret;
	}

	// used whenever we create a new service for a position
	public static synchronized AdService2 getService(String pos) {
		AdService2 svc = new AdService2(pos);
		int i = 0;
		long now = System.currentTimeMillis();
		while (i < s_Report.reqs.size()) {
			AdService2 s = s_Report.reqs.get(i);
			// Drops only services for the same position that are older than 120 s (120*1000 ms)
			// and empty. The index advances only when nothing was removed, so no element is
			// skipped.
			if (pos.equals(s.position) && now > (s.timestamp + 120*1000) && s.isEmpty()) {
				s_Report.reqs.remove(i);	// stale empty service, drop it
			} else {
				i++;
			}
		}
		return svc;
	}

	// find existing service
	static synchronized AdService2 findService(String pos, int svcSeq) {
		Iterator<AdService2> it = s_Report.reqs.iterator();
		while (it.hasNext()) {
			AdService2 s = it.next();
			if (pos.equals(s.position) && s.m_ServiceID == svcSeq) {
				return s;
			}
		}
		// fallback: no matching service, create one as restored
		AdService2 svc = getService(pos);

		s_Report.reqs.add(svc);
		// A timestamp of -1 marks a service recreated from persisted data rather than a live
		// request.
		svc.timestamp = -1;		// mark it as restored
		svc.setSequence(svcSeq);
		svc.readyToReport();
		return svc;
	}

	static int s_AdCheckPoint = 0;
	static int s_ClickCheckPoint = 0;
	static int s_DisplayCheckPoint = 0;

	/**
	 * Send report when aggregated usage is enough to justify this
	 *
	 */
	public static synchronized void checkSendReport() {
		long elapsed = System.currentTimeMillis() - s_Report.m_LastReport;
		// Three triggers: unreported failed requests reach batchSize, unreported displays reach
		// batchSize, or reportFrequency ms have passed since the last scheduled upload.
		if (getFailedRequestNumber() 			>= Rule.batchSize() ||
				getDisplayNumber() 				>= Rule.batchSize() ||
				System.currentTimeMillis() 	>= s_Report.m_LastReport + Rule.reportFrequency()) {
				flushReport(false);
		}
	}


	private static int getFailedRequestNumber() {
		int totalFailedRequest = 0;
		for(AdService2 req : s_Report.reqs) {
			if(req.isReqestFailed() && !req.reported) {
				totalFailedRequest++;
			}
		}
		return totalFailedRequest;
	}

	private static int getDisplayNumber() {
		int i=0;
		for(AdDisplay disp : s_Report.displays) {
			if(!disp.reported) {
				i++;
			}
		}
		return i;
	}

	static boolean overrideReportServlet = false;
	/**
	 * @param		svc	request that needs to be added to the upload list
	 */
	public static synchronized void add(AdService2 svc) {
		// The contains check stops a service from being persisted and queued twice.
		if (!s_Report.reqs.contains(svc)) {
			s_Report.reqs.add(svc);
			svc.persist();
			checkSendReport();
		}
	}

	/**
	 * @param		svc	request that needs to be removed from the upload list
	 */
	static synchronized void remove(AdService2 svc) {
		s_Report.reqs.remove(svc);
	}

	/**
	 * Overrides the report servlet with an invalid one
	 *
	 */
	public static void overrideReportServlet(boolean x) {
		overrideReportServlet = x;
	}

	static volatile boolean s_Wait4VideoClick = false;


	public static synchronized void markWait4VideoClick(boolean wait) {
		s_Wait4VideoClick = wait;
	}

	/**
	 * Prepares each AdService2 for reporting
	 *
	 * @return		true when there are requests to report, false otherwise
	 */
	private static boolean prepare() {
		boolean ret = false;

		if (s_Report.reqs != null && s_Report.reqs.size() != 0) {
			for (AdService2 s: s_Report.reqs) {
				s.prepare();
			}
			ret = true;
		}

		return ret;
	}


	/**
	 * timer async task to send server report.
	 *
	 */
	private static class ReportTask extends TimerTask {
		private final String m_Report;

		ReportTask(String report) {
			super();
			m_Report = report;
		}

		public void run() {
			// Clears the pending task under the class lock. The upload then holds the snapshot's
			// lock until commit or rollback finishes.
			synchronized (AdReport2.class) {
				s_ReportTask = null;
			}
			synchronized (s_Report_copy) {
				String urlStr = getReportServlet();
				HttpURLConnection conn = null;
				OutputStream out = null;
				int reportStatus = -1;

				try {
					StringBuilder params = RuleMgr.getTorrozaRequestParams();
					params.append("&data").append("=").append(URLEncoder.encode(m_Report, "UTF-8"));
					params.append("&vr=2");

					URL url = new URL(urlStr);
					HttpURLConnection.setFollowRedirects(true);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);

					conn.setDoOutput(true);
					conn.setRequestProperty("Connection", "close");
					conn.setRequestMethod("POST");
					if (TorrozaContext.s_UserAgent != null && TorrozaContext.s_UserAgent.length() > 0) {
						conn.setRequestProperty("User-Agent", TorrozaContext.s_UserAgent);
					}

					RuleMgr.setCookies(conn);
					out = conn.getOutputStream();

					out.write(params.toString().getBytes("UTF-8"));
					RuleMgr.saveCookies(conn, s_LogSubTag);

					TorrozaLog.vv(s_LogSubTag, m_Report);
					reportStatus = conn.getResponseCode();
					TorrozaLog.i(s_LogSubTag, "Report upload status = " + reportStatus);
				} catch (Exception e) {
					TorrozaLog.i(s_LogSubTag, "Report upload exception: " + e.getMessage() + ":" + e.toString());
					TorrozaLog.w(s_LogSubTag, "Report upload exception: " + e.getMessage() + ":" + e.toString(), e);
				} finally {
					// Only 200 or 201 commits the checkpoints. Any other code, or -1 when an
					// exception prevented a response, restores the snapshot.
					if (reportStatus == 200 || reportStatus == 201) {
						commitCheckPoint();
					} else {
						rollback();
						TorrozaLog.i(s_LogSubTag, "Report submission failed, rollback");
					}

					if (out != null) {
						try { out.close(); } catch (Exception e) {/* ignore */}
					}
					if (conn != null) {
						try { conn.disconnect(); } catch (Exception e) {/* ignore */}
					}
					// Cleared on both outcomes so the next flushReport is not skipped forever.
					isReportProcessing = false;
				}
			}
		}
	}

	private static synchronized void commitCheckPoint() {
		ReportMgr2.commitCheckPoint(s_AdCheckPoint, s_ClickCheckPoint, s_DisplayCheckPoint);
		s_AdCheckPoint = 0;
		s_ClickCheckPoint = 0;
		s_DisplayCheckPoint = 0;
		s_Report.failedReqCount = 0;
		s_Report.displayCount = 0;
		isReportProcessing = false;	// reset
	}
	
	private static void removeReportedItems() {
		TorrozaLog.i(s_LogSubTag, "removeReportedItems, before remove reqs size: " + s_Report.reqs.size() + " displays size: " + s_Report.displays.size());
		// Index-based removal. The index advances only when the current element is kept.
		synchronized (s_Report) {
			int i = 0;
			while (i < s_Report.reqs.size()) {
				AdService2 s = s_Report.reqs.get(i);
				if (s.reported) {
					s_Report.reqs.remove(i);
				} else {
					i++;
				}
			}
			
			i = 0;
			while (i < s_Report.displays.size()) {
				AdDisplay d = s_Report.displays.get(i);
				if (d.reported) {
					s_Report.displays.remove(i);
				} else {
					i++;
				}
			}
			
			i = 0;
			while (i < s_Report.clicks.size()) {
				AdClick c = s_Report.clicks.get(i);
				if (c.reported) {
					s_Report.clicks.remove(i);
				} else {
					i++;
				}
			}
		}
		TorrozaLog.i(s_LogSubTag, "removeReportedItems, after remove reqs size: " + s_Report.reqs.size() + " displays size: " + s_Report.displays.size());
	}

	private static synchronized void rollback() {
		TorrozaLog.i(s_LogSubTag, "before rollback, copy contains reqs: " + s_Report_copy.reqs.size() + " displays: " + s_Report_copy.displays.size());
		TorrozaLog.i(s_LogSubTag, "before rollback, target already contains reqs: " + s_Report.reqs.size() + " displays: " + s_Report.displays.size());
		synchronized (s_Report) {
			// Clean up s_Report by removing all items already marked as reported
			// to add the ones stored on copy
			try{
				// CopyOnWriteArrayList iterates over a snapshot, so removing during the loop does
				// not throw ConcurrentModificationException.
				for(AdService2 sreq : s_Report.reqs) {
					if(sreq.reported){
						s_Report.reqs.remove(sreq);
					}
					
				}
			}
			catch (Exception e) {
				TorrozaLog.d(s_LogSubTag, "clean up issues");
			}
			TorrozaLog.d(s_LogSubTag, "rollback, after clean up: " + s_Report.reqs.size() + " displays: " + s_Report.displays.size());
			
			// Snapshot items are marked unreported and appended back, so the next flush sends them
			// again; services that were not sent are still queued and stay once.
			for(AdService2 req : s_Report_copy.reqs){
				req.reported = false;
				s_Report.reqs.addIfAbsent(req);
			}
			
			for(AdClick click : s_Report_copy.clicks){
				click.reported = false;
				s_Report.clicks.add(click);
			}
			
			for(AdDisplay display : s_Report_copy.displays){
				display.reported = false;
				s_Report.displays.add(display);
			}
			
			TorrozaLog.i("after rollback, now target contains reqs: " + s_Report.reqs.size() + " displays: " + s_Report.displays.size());
			
			s_AdCheckPoint = 0;
			s_ClickCheckPoint = 0;
		}
	}

	/**
	 * Marks the start of restoring already reported items. After all
	 * reported items are restored, commitRestore() is called.
	 */
	static void restoring() {
		// A checkpoint of -1 means restoring. flushReport skips while it is nonzero, and add*Event
		// skip ReportMgr2.insert for restored events.
		s_AdCheckPoint = -1;
	}

	/**
	 * Ends restoring and commits the restore on every service
	 */
	static void commitRestore() {
		s_AdCheckPoint = 0;
		for (AdService2 s : s_Report.reqs) {
			s.commitRestore();
		}
	}
	
	public static AdReport2 s_Report_copy;
	public int failedReqCount;
	public int displayCount;

	/**
	 * Flush current report to the server. A copy of the report is kept
	 * and restored if the upload fails.
	 *
	 * @param		boolean -- true when for sure it's the end of the session
	 */
	public static synchronized void flushReport(boolean all) {

		// skip while waiting for a video click, while checkpoints are pending
		// or while another report is being sent
		if (s_Wait4VideoClick || s_AdCheckPoint != 0 || s_ClickCheckPoint != 0 || isReportProcessing) {
			TorrozaLog.i(s_LogSubTag, "skipping flush");
			return;
		}
		
		// No queued requests means nothing to upload.
		if (!prepare()) {
			return;
		}

		try {
			// take a copy of the report object for rollback,
			// then clear the reported items from the report
			String report = null;
			
			// Serializing, cloning and removing happen under one lock on s_Report, so the rollback
			// snapshot matches exactly what was serialized.
			synchronized (s_Report) {
				report = s_Report.toJson(all);
				try {
					s_Report_copy = (AdReport2) s_Report.clone();
					removeReportedItems();
				} catch (CloneNotSupportedException e) {
					TorrozaLog.e(s_LogSubTag, "CloneNotSupportedException");
				}							
			}

			TorrozaLog.i(s_LogSubTag, "flushing: " + report);

			if (report != null) {
				// Set before scheduling so a flush arriving before the task runs is skipped. The
				// task runs 100 ms later on the SDK's shared timer.
				isReportProcessing = true;
				s_ReportTask = new ReportTask(report);
				s_Report.m_timer.schedule(s_ReportTask, 100);

				// The frequency clock restarts only when an upload is actually scheduled.
				s_Report.m_LastReport = System.currentTimeMillis();
			}
		} catch (JSONException je) {

		}
	}


	/**
	 * @return			report servlet URL
	 */
	private static String getReportServlet() {
		// The override appends "XX" to the path, so uploads take the failure and rollback path.
		return TorrozaAdManager.getMediationURL() + "/adEvents" + (overrideReportServlet ? "XX" : "");
	}

	/**
	 * @param		ad click event object
	 * @return		true when click was added
	 */
	public static synchronized boolean addClickEvent(AdService2 service, AdClick event) {
		TorrozaLog.d("REPORT", "addClickEvent: " + event.tag);
		boolean ret = true;

		// Only the first click per service is kept. Later clicks return false and are not stored.
		if (service.adClick != null) {
			TorrozaLog.i(service.position, "AD Clicked again. Stats will only reflect the first click.");
			ret = false;
		} else {
			// A sequence of -1 marks a new click. Restored clicks already carry a sequence and are
			// not inserted again.
			if (event.clickSequence == -1 && !isRestoring()) {
				ReportMgr2.insert(service, event);
			}
			if (service.adClick == null) {
				service.adClick = event;
				s_Report.clicks.add(event);
			}
			TorrozaLog.i(service.position, "AD Clicked");
		}
		return ret;
	}

	public static void requestCompleted(AdService2 service) {
		// mark service elapsed time
		service.responseTime = (int)(System.currentTimeMillis() - service.timestamp);
		// save in report list
		add(service);
	}

	/**
	 *
	 * @param service
	 * @param req
	 */
	public static synchronized void addAdNetRequest(AdService2 service, AdNetRequest req) {
		TorrozaLog.d("REPORT", "addAdNetRequest: " + req.tagId);
		// Status is raised to 1 only by a new request with a success reply, and never lowered
		// here.
		if(req.adSequence == -1  &&  // new request
			service.status < 1   &&  // still waiting for success reply
			req.m_Status == 1) {     // got success reply
				service.status = 1;
		}

		service.adNetRequests.add(req);

		// A negative status counts as a failed request for reporting purposes.
		if (req.m_Status < 0) {
			s_Report.failedReqCount++;
		}
	}

	/**
	 *
	 * @param service
	 * @param event
	 */
	public static synchronized boolean addDisplayEvent(AdService2 service, AdDisplay event) {
		TorrozaLog.d("REPORT", "addDisplayEvent: " + event.tag);
		boolean ret = true;
		
		if(service.adNetRequests.isEmpty()){
			// A display event is expected to have a corresponding adNetRequest
		}
		
		// Only the first display per service is kept. Later displays return false and trigger no
		// report check.
		if (service.adDisplay != null) {
			TorrozaLog.i("REPORT", "AD displayed again. Stats will only reflect the first display.");
			ret = false;
		} else {
			if (event.dispSequence == -1 && !isRestoring()) {	// new event, not from restore
				ReportMgr2.insert(service, event);
			}

		if (service.adDisplay == null) {
				service.adDisplay = event;
				s_Report.displays.add(event);
				s_Report.displayCount++;
				checkSendReport();
			}
		}
		return ret;
	}
	
	static boolean isRestoring() {
		return s_AdCheckPoint == -1;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// The list copies are shallow: the snapshot shares element objects with the live report,
		// so rollback resets the reported flag on the same objects.
		AdReport2 clone =(AdReport2) super.clone();
		if(reqs!=null){
			clone.reqs = (CopyOnWriteArrayList) reqs.clone();
		}
		if(clicks!=null){
			clone.clicks = (CopyOnWriteArrayList) clicks.clone();
		}
		if(clicks!=null){
			clone.displays = (CopyOnWriteArrayList) displays.clone();
		}
		return clone;
	}
}
