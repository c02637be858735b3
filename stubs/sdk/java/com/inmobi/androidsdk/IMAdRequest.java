package com.inmobi.androidsdk;

/**
 * Stand-in for InMobi's ad request (the ad network is not rebuilt here).
 */
public class IMAdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
