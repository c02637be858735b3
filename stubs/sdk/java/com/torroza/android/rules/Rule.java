package com.torroza.android.rules;

/**
 * Stand-in for the Torroza SDK's mediation rule (the ad network is not rebuilt here): the report
 * batch size and period (ms) are the settings torroza.batchSize and torroza.reportFrequency.
 */
public class Rule {
	public static int batchSize() {
		return Integer.getInteger("torroza.batchSize", 10);
	}

	public static long reportFrequency() {
		return Long.getLong("torroza.reportFrequency", 60000);
	}
}
