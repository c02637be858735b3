package com.torroza.android.reports2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A click on an ad shown for a service.
 */
public class AdClick {
	public String tag;
	/** -1 for a new click, which ReportMgr2.insert numbers; a restored one keeps its sequence */
	public int clickSequence = -1;
	boolean reported = false;

	public AdClick(String tag) {
		this.tag = tag;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("seq", clickSequence);
		json.put("tag", tag);
		return json;
	}
}
