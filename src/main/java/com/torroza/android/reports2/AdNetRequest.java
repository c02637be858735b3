package com.torroza.android.reports2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad network's answer to a service request.
 */
public class AdNetRequest {
	public String tagId;
	/** 1: an ad, below 0: a failure */
	public int m_Status;
	/** -1 for a new request; a restored one keeps its stored sequence */
	public int adSequence = -1;

	public AdNetRequest(String tagId, int status) {
		this.tagId = tagId;
		m_Status = status;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("tag", tagId);
		json.put("status", m_Status);
		return json;
	}
}
