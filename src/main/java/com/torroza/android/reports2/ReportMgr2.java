package com.torroza.android.reports2;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps what is not yet reported, each item under its own sequence, until a report commits it.
 */
class ReportMgr2 {
	private static int s_Sequence = 0;
	static final CopyOnWriteArrayList<AdService2> s_Services = new CopyOnWriteArrayList<AdService2>();
	static final CopyOnWriteArrayList<AdDisplay> s_Displays = new CopyOnWriteArrayList<AdDisplay>();
	static final CopyOnWriteArrayList<AdClick> s_Clicks = new CopyOnWriteArrayList<AdClick>();

	static synchronized void insert(AdService2 service) {
		service.setSequence(++s_Sequence);
		s_Services.add(service);
	}

	static synchronized void insert(AdService2 service, AdDisplay event) {
		event.dispSequence = ++s_Sequence;
		s_Displays.add(event);
	}

	static synchronized void insert(AdService2 service, AdClick event) {
		event.clickSequence = ++s_Sequence;
		s_Clicks.add(event);
	}

	/**
	 * Drops what the server has: every item whose sequence is at most its kind's checkpoint.
	 */
	static synchronized void commitCheckPoint(int adCheckPoint, int clickCheckPoint, int displayCheckPoint) {
		s_Services.removeIf(s -> s.m_ServiceID <= adCheckPoint);
		s_Clicks.removeIf(c -> c.clickSequence <= clickCheckPoint);
		s_Displays.removeIf(d -> d.dispSequence <= displayCheckPoint);
	}
}
