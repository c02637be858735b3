/*
 * Streams PCM audio made by native code into a streaming AudioTrack. AudioCreate sizes the track
 * at twice the platform minimum and allocates a direct mixing buffer plus a byte array of the same
 * size. AudioStart registers this object for a notification every half buffer and primes the track
 * with one full buffer. On each notification, native code fills the direct buffer with that many
 * frames, and the bytes are copied out and written to the track. The constructor hands this object
 * to native code, and AudioCreate must run before AudioStart or any callback.
 */
package com.lorvibex.fuse;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;

class FuseAudio implements AudioTrack.OnPlaybackPositionUpdateListener {
	
	static final String LOG_TAG = "FuseAudio";

	private AudioTrack 	m_track;
	private boolean 	m_initialized;
	public	boolean		m_started;
	private int			m_lastframe;
	private byte[]		m_intbuf;								// java byte buffer
	private ByteBuffer	m_mixbuf;								// mixer buffer
	private int			m_trackbuf_size;
	public AudioManager	m_am;
	private	int			m_bytesperframe;
	static final boolean mDebug = false;

	public FuseAudio(Context context) {
		FuseAudioUpdate(this);
		m_am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}

	// native methods
	native private static void FuseAudioUpdate(FuseAudio AudioObj);
	native private static void FuseAudioMix(ByteBuffer mixbuf, int framecount);

	int AudioCreate(int sample, int channels, int bits, int mixbufsize) {

    	m_started = false;
		m_initialized = false;

    	// Determine buffer size
        m_trackbuf_size = AudioTrack.getMinBufferSize(sample,(channels==1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO), (bits==16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT));
        // Doubling keeps the half-buffer notification period below at least as long as the
        // platform minimum. For example, a minimum of 4096 becomes 8192, which for 16-bit stereo
        // gives a period of 8192/(4*2) = 1024 frames.
        m_trackbuf_size *= 2;	// try double
        // Create track
   		m_track = new AudioTrack(AudioManager.STREAM_MUSIC, sample, (channels==1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO), (bits==16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT), m_trackbuf_size, AudioTrack.MODE_STREAM);
        // For example, stereo 16-bit gives 4 bytes per frame and mono 8-bit gives 1.
        m_bytesperframe = (channels * bits) / 8;

        // Create mix buffer and byte buffer
        m_mixbuf = ByteBuffer.allocateDirect(m_trackbuf_size);
        m_intbuf = new byte[m_trackbuf_size];

        AudioSetVolume();

        return 0;
	}

	boolean IsStarted() {
		return m_started;
	}

	void AudioStop() {
		if (m_started) {
			m_started = false;
			m_track.flush();
			m_track.stop();
		}
	}

	int AudioStart() {

		if (m_started) return 0;
		m_started = true;
		m_initialized = true;

	    // Setup callback
	    m_track.setPlaybackPositionUpdateListener(this);
	    m_track.setPositionNotificationPeriod(m_trackbuf_size / (m_bytesperframe*2));	// notify every half track buffer

	    m_lastframe = 0;

		m_track.play();
		// Primes the track with the whole byte array. The array is zero-filled unless earlier
		// notifications have already used it, so a first start begins with silence until the first
		// mix arrives.
		m_track.write(m_intbuf,0,m_trackbuf_size);
		return 1;
	}

	void AudioPlay() {
		if (!m_started) m_track.play();
		m_started = true;
	}

	int AudioGetVolume() {
		int ringmode = m_am.getRingerMode();
		if (ringmode == AudioManager.RINGER_MODE_SILENT || ringmode == AudioManager.RINGER_MODE_VIBRATE) {
			return 0;
		}
		else {
			return m_am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}

	void AudioSetVolume() {
	    int volume = m_am.getStreamVolume(AudioManager.STREAM_MUSIC);
	    // OR with 1 makes the value odd, so the volume passed to the track is never zero even when
	    // the stream volume is.
	    m_track.setStereoVolume(volume|1, volume|1);
	}

	public void onMarkerReached(AudioTrack track) {
	}

	public void onPeriodicNotification(AudioTrack track) {
		if (m_started) {
			int framecount = track.getPositionNotificationPeriod();
			FuseAudioMix(m_mixbuf, framecount);
			// get advances the direct buffer's position, so the next line resets it to zero and
			// the next copy reads from the start again.
			m_mixbuf.get(m_intbuf, 0, framecount * m_bytesperframe);
			m_mixbuf.position(0);
			track.write(m_intbuf, 0, framecount * m_bytesperframe);
		}
	}
}
