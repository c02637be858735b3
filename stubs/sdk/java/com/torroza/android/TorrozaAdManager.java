package com.torroza.android;

/**
 * Stand-in for the Torroza SDK's settings (the ad network is not rebuilt here). The mediation
 * server is the setting torroza.mediation.url, which points at this machine.
 */
public class TorrozaAdManager {
	static boolean s_Logging = false;
	private static String s_DCN;
	private static boolean s_TestMode = false;
	private static String s_Keywords;

	public static void setLogging(boolean logging) {
		s_Logging = logging;
	}

	public static void setDCN(String dcn) {
		s_DCN = dcn;
	}

	public static String getDCN() {
		return s_DCN;
	}

	public static void setTestMode(boolean testMode) {
		s_TestMode = testMode;
	}

	public static boolean isTestMode() {
		return s_TestMode;
	}

	public static void setKeywords(String keywords) {
		s_Keywords = keywords;
	}

	public static String getKeywords() {
		return s_Keywords;
	}

	public static String getMediationURL() {
		return System.getProperty("torroza.mediation.url", "http://localhost:8457");
	}
}
