package standin.store;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app store's billing service (not rebuilt here). Nothing is paid and nothing is
 * owned; only a test's own call to setOwned marks an item owned. Requests reach it only while it
 * is connected, and are answered on the main looper.
 */
public class BillingStore {
	public interface Listener {
		void onOwned(String itemId);
	}

	private static final Set<String> s_Owned = ConcurrentHashMap.newKeySet();

	/** Each request that reached the store, in order. */
	public static final List<String> s_Requests = new CopyOnWriteArrayList<String>();

	private Listener m_Listener;
	private boolean m_bConnected = false;

	public BillingStore(Listener listener) {
		m_Listener = listener;
	}

	public static void setOwned(String itemId, boolean owned) {
		if (owned)
			s_Owned.add(itemId);
		else
			s_Owned.remove(itemId);
	}

	public void connect() {
		m_bConnected = true;
	}

	public void disconnect() {
		m_bConnected = false;
	}

	public void release() {
		disconnect();
		m_Listener = null;
	}

	/** Nothing is bought here: the answer names the item only when it is already owned. */
	public void purchase(String itemId) {
		answer("purchase " + itemId, itemId);
	}

	public void queryOwned() {
		answer("query", null);
	}

	private void answer(String request, final String itemId) {
		if (!m_bConnected)
			return;
		s_Requests.add(request);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (String owned : s_Owned) {
					if (m_Listener != null && (itemId == null || itemId.equals(owned)))
						m_Listener.onOwned(owned);
				}
			}
		});
	}
}
