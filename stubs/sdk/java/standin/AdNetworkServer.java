package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad networks' servers behind the ad SDK stand-ins of stubs/sdk (ad services are
 * not rebuilt here). A load is answered on the main looper: with an ad, or with "no ad" once a
 * test's own call to setNoAd says so for that network. Loads, shows and reports are logged.
 */
public final class AdNetworkServer {
	private static final Set<String> s_NoAd = ConcurrentHashMap.newKeySet();

	/** Each request the SDK stand-ins made, in order, as "network what detail". */
	public static final List<String> s_Log = new CopyOnWriteArrayList<String>();

	public static void setNoAd(String network, boolean noAd) {
		if (noAd)
			s_NoAd.add(network);
		else
			s_NoAd.remove(network);
	}

	public static void record(String network, String what) {
		s_Log.add(network + " " + what);
	}

	public static void load(final String network, String request, final Runnable onAd, final Runnable onNoAd) {
		record(network, "load " + request);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (s_NoAd.contains(network))
					onNoAd.run();
				else
					onAd.run();
			}
		});
	}
}
