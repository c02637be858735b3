/*
 * Gives every service, display and click a number from one shared counter, so no two items of any
 * kind share a sequence, and writes each item to its table as it is numbered. restore rebuilds
 * AdReport2's services and events from the tables, and commitCheckPoint deletes the rows a report
 * has sent. Until restore opens the database, s_Db is null and items are only numbered, not
 * stored. Every entry point is synchronized on the class, so numbering and writing happen
 * together.
 */
package com.torroza.android.reports2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps what is not yet reported, each item under its own sequence, until a report commits it:
 * in a SQLite database once restore has opened it, so that a restart hands it back.
 */
public class ReportMgr2 {
	private static final String DB_NAME = "torroza_reports2.db";
	private static int s_Sequence = 0;
	static SQLiteDatabase s_Db = null;

	/**
	 * Opens (creates) the database and hands everything it keeps back to AdReport2; the SDK calls
	 * it once at its start. AUTOINCREMENT keeps the highest sequence given after its rows are gone.
	 */
	public static synchronized void restore(Context context) {
		s_Db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		s_Db.execSQL("CREATE TABLE IF NOT EXISTS services (seq INTEGER PRIMARY KEY AUTOINCREMENT, pos TEXT, status INTEGER, rt INTEGER)");
		s_Db.execSQL("CREATE TABLE IF NOT EXISTS adnets (service INTEGER, tag TEXT, status INTEGER)");
		s_Db.execSQL("CREATE TABLE IF NOT EXISTS displays (seq INTEGER PRIMARY KEY AUTOINCREMENT, service INTEGER, pos TEXT, tag TEXT)");
		s_Db.execSQL("CREATE TABLE IF NOT EXISTS clicks (seq INTEGER PRIMARY KEY AUTOINCREMENT, service INTEGER, pos TEXT, tag TEXT)");
		// Seeds the counter with the highest sequence any table has given, or 0 for a new
		// database. For example, services last at 7 and clicks at 9 give 9, so the next item gets
		// 10.
		Cursor c = s_Db.rawQuery("SELECT IFNULL(MAX(seq), 0) FROM sqlite_sequence", null);
		c.moveToFirst();
		s_Sequence = c.getInt(0);
		c.close();

		// The replay below runs between AdReport2.restoring and AdReport2.commitRestore.
		AdReport2.restoring();
		c = s_Db.rawQuery("SELECT seq, pos, status, rt FROM services ORDER BY seq", null);
		while (c.moveToNext()) {
			AdService2 service = AdReport2.findService(c.getString(1), c.getInt(0));
			service.status = c.getInt(2);
			service.responseTime = c.getInt(3);
			// Answers are tied to their service by its sequence, passed as text because rawQuery
			// binds only strings.
			Cursor r = s_Db.rawQuery("SELECT tag, status FROM adnets WHERE service = ?", new String[] { c.getString(0) });
			while (r.moveToNext()) {
				AdNetRequest req = new AdNetRequest(r.getString(0), r.getInt(1));
				// A restored answer takes its service's sequence as its own.
				req.adSequence = service.m_ServiceID;
				AdReport2.addAdNetRequest(service, req);
			}
			r.close();
		}
		c.close();
		c = s_Db.rawQuery("SELECT seq, service, pos, tag FROM displays ORDER BY seq", null);
		while (c.moveToNext()) {
			AdDisplay event = new AdDisplay(c.getString(3));
			event.dispSequence = c.getInt(0);
			AdReport2.addDisplayEvent(AdReport2.findService(c.getString(2), c.getInt(1)), event);
		}
		c.close();
		c = s_Db.rawQuery("SELECT seq, service, pos, tag FROM clicks ORDER BY seq", null);
		while (c.moveToNext()) {
			AdClick event = new AdClick(c.getString(3));
			event.clickSequence = c.getInt(0);
			AdReport2.addClickEvent(AdReport2.findService(c.getString(2), c.getInt(1)), event);
		}
		c.close();
		AdReport2.commitRestore();
	}

	static synchronized void insert(AdService2 service) {
		// Pre-increment: the first item after a fresh start gets 1.
		service.setSequence(++s_Sequence);
		if (s_Db != null) {
			s_Db.execSQL("INSERT INTO services (seq, pos, status, rt) VALUES (?, ?, ?, ?)",
					new Object[] { service.m_ServiceID, service.position, service.status, service.responseTime });
			// Only the answers the service holds at this moment are written; any added later are
			// not stored here.
			for (AdNetRequest req : service.adNetRequests)
				s_Db.execSQL("INSERT INTO adnets (service, tag, status) VALUES (?, ?, ?)", new Object[] { service.m_ServiceID, req.tagId, req.m_Status });
		}
	}

	static synchronized void insert(AdService2 service, AdDisplay event) {
		event.dispSequence = ++s_Sequence;
		insertEvent("displays", service, event.dispSequence, event.tag);
	}

	static synchronized void insert(AdService2 service, AdClick event) {
		event.clickSequence = ++s_Sequence;
		insertEvent("clicks", service, event.clickSequence, event.tag);
	}

	/**
	 * The table name is concatenated because SQL cannot bind identifiers; the callers pass only
	 * displays or clicks.
	 */
	private static void insertEvent(String table, AdService2 service, int sequence, String tag) {
		if (s_Db != null)
			s_Db.execSQL("INSERT INTO " + table + " (seq, service, pos, tag) VALUES (?, ?, ?, ?)", new Object[] { sequence, service.m_ServiceID, service.position, tag });
	}

	/**
	 * Drops what the server has: every item whose sequence is at most its kind's checkpoint.
	 */
	static synchronized void commitCheckPoint(int adCheckPoint, int clickCheckPoint, int displayCheckPoint) {
		if (s_Db != null) {
			s_Db.execSQL("DELETE FROM services WHERE seq <= ?", new Object[] { adCheckPoint });
			// Answers have no sequence of their own, so they are dropped with their service's
			// checkpoint.
			s_Db.execSQL("DELETE FROM adnets WHERE service <= ?", new Object[] { adCheckPoint });
			s_Db.execSQL("DELETE FROM clicks WHERE seq <= ?", new Object[] { clickCheckPoint });
			s_Db.execSQL("DELETE FROM displays WHERE seq <= ?", new Object[] { displayCheckPoint });
		}
	}
}
