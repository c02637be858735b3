package com.torroza.android;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the Torroza SDK's timer task (the ad network is not rebuilt here): the SDK's one
 * shared timer thread.
 */
public abstract class NonBlockingTimerTask extends TimerTask {
	public static final Timer s_SDKTimer = new Timer("TorrozaSDK", true);
}
