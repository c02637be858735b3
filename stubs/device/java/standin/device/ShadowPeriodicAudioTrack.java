package standin.device;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the device's audio output (a device is not rebuilt here): Robolectric's AudioTrack,
 * which also keeps the position notification period it is given.
 */
@Implements(AudioTrack.class)
public class ShadowPeriodicAudioTrack extends ShadowAudioTrack {
	private int mPeriod;

	@Implementation
	protected int native_set_pos_update_period(int period) {
		mPeriod = period;
		return AudioTrack.SUCCESS;
	}

	@Implementation
	protected int native_get_pos_update_period() {
		return mPeriod;
	}
}
