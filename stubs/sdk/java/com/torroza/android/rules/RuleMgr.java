package com.torroza.android.rules;

import com.torroza.android.TorrozaAdManager;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in for the Torroza SDK's rule manager (the ad network is not rebuilt here): the request
 * parameters, and the server's cookies, kept from its answers and sent back.
 */
public class RuleMgr {
	private static String s_Cookies;

	public static StringBuilder getTorrozaRequestParams() {
		StringBuilder params = new StringBuilder("dcn=").append(TorrozaAdManager.getDCN());
		params.append("&test=").append(TorrozaAdManager.isTestMode() ? 1 : 0);
		if (TorrozaAdManager.getKeywords() != null)
			params.append("&kw=").append(URLEncoder.encode(TorrozaAdManager.getKeywords(), StandardCharsets.UTF_8));
		return params;
	}

	public static synchronized void setCookies(HttpURLConnection conn) {
		if (s_Cookies != null)
			conn.setRequestProperty("Cookie", s_Cookies);
	}

	public static synchronized void saveCookies(HttpURLConnection conn, String tag) {
		List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
		if (cookies != null)
			s_Cookies = String.join("; ", cookies);
	}
}
