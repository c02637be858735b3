package com.torroza.android.reports2;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad request for a position: the ad networks' answers and the first display and click.
 */
public class AdService2 {
	public String position;
	/** The service's sequence: -1 until persist or setSequence gives it one */
	public int m_ServiceID = -1;
	public long timestamp = System.currentTimeMillis();
	/** 1 once an ad network answered with an ad */
	public int status = 0;
	public int responseTime = 0;
	public CopyOnWriteArrayList<AdNetRequest> adNetRequests = new CopyOnWriteArrayList<AdNetRequest>();
	public AdDisplay adDisplay;
	public AdClick adClick;
	boolean reported = false;
	int adnetCount = 0;
	boolean adnetSuccess = false;
	// A service is reported once it is persisted or restored
	private boolean m_bReady = false;

	public AdService2(String position) {
		this.position = position;
	}

	/**
	 * True while there is nothing to report.
	 */
	boolean isEmpty() {
		return !m_bReady || (adNetRequests.isEmpty() && adDisplay == null && adClick == null);
	}

	boolean isReqestFailed() {
		return status < 1;
	}

	void setSequence(int sequence) {
		m_ServiceID = sequence;
	}

	/**
	 * Keeps the service with ReportMgr2, which numbers it; a service that already has its
	 * sequence is kept there already.
	 */
	void persist() {
		if (m_ServiceID == -1)
			ReportMgr2.insert(this);
		readyToReport();
	}

	void readyToReport() {
		m_bReady = true;
	}

	/**
	 * A restored service is marked by a timestamp of -1; once the restore is committed it ages
	 * from now on like a new one.
	 */
	void commitRestore() {
		if (timestamp == -1)
			timestamp = System.currentTimeMillis();
	}

	/**
	 * Counts the ad network answers for the report's statistics.
	 */
	void prepare() {
		adnetCount = adNetRequests.size();
		adnetSuccess = (status == 1);
	}

	JSONObject toJson(boolean all) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("seq", m_ServiceID);
		json.put("pos", position);
		json.put("status", status);
		json.put("rt", responseTime);
		JSONArray adnets = new JSONArray();
		for (AdNetRequest req : adNetRequests)
			adnets.put(req.toJson());
		json.put("adnets", adnets);
		if (adDisplay != null)
			json.put("display", adDisplay.dispSequence);
		if (adClick != null)
			json.put("click", adClick.clickSequence);
		reported = true;
		// The highest service sequence sent, as AdReport2.toJson does for displays and clicks
		if (m_ServiceID > AdReport2.s_AdCheckPoint)
			AdReport2.s_AdCheckPoint = m_ServiceID;
		return json;
	}
}
