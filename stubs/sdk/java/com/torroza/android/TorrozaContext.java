package com.torroza.android;

/**
 * Stand-in for the Torroza SDK's device context (the ad network is not rebuilt here).
 */
public class TorrozaContext {
	public static String s_UserAgent = System.getProperty("http.agent");
}
