package com.torroza.android.reports2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad shown for a service.
 */
public class AdDisplay {
	public String tag;
	/** -1 for a new display, which ReportMgr2.insert numbers; a restored one keeps its sequence */
	public int dispSequence = -1;
	boolean reported = false;

	public AdDisplay(String tag) {
		this.tag = tag;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("seq", dispSequence);
		json.put("tag", tag);
		return json;
	}
}
