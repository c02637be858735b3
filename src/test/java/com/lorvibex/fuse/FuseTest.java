/*
 * Robolectric tests that start Fuse through FuseHost, drive it with surface, key, touch,
 * configuration, sensor and audio calls, and then check the engine's log lines, the EGL state that
 * StandInEgl records in static fields, and the views in the layout. Many assertions compare
 * positions in the log, so they test call order as well as calls. Each test builds its own host;
 * the rendering tests wait on the render thread through FuseHost.await, and tearDown must close
 * the host and clear the static EGL state before the next test.
 */
package com.lorvibex.fuse;

import static com.lorvibex.fuse.FuseHost.await;
import static com.lorvibex.fuse.FuseHost.log;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.egl.StandInEgl;

@RunWith(RobolectricTestRunner.class)
public class FuseTest {
	/**
	 * Set by each test; tearDown calls close on it, so every test has to assign it before anything
	 * can fail.
	 */
	private FuseHost host;

	@After
	public void tearDown() {
		// Removing the surface ends the render thread, so it cannot keep logging into the next
		// test's ShadowLog.
		host.close();
		// StandInEgl keeps its configs, chosen config and surface flag in static fields, which
		// would otherwise carry over to the next test.
		StandInEgl.reset();
	}

	@Test
	public void startBuildsTheTaskTheLayoutAndTheReceivers() {
		host = new FuseHost();
		// Init runs during setup(), before any surface exists.
		assertTrue(log().contains("FuseOnInit(task, sensor, utils, audio)"));
		assertSame(host.fuse.mLayout, host.surface.getParent());
		// Fuse registers three broadcast receivers while it starts.
		assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		FuseSensor sensor = ReflectionHelpers.getField(host.task, "mSensor");
		// With no accelerometer registered on the sensor manager, activation returns -1; once one
		// is added, the accelerometer test gets 1.
		assertEquals(-1, sensor.ActivateAccelerometer(true));
	}

	@Test
	public void theSurfaceCreatesTheEngineThatDrawsUntilBack() {
		host = new FuseHost().draw(640, 480);
		// A null attribute list lets CreateEGL choose its config without a caller's request.
		host.task.CreateEGL(null);
		List<String> log = log();
		String create = "FuseOnCreate(" + host.fuse.getPackageCodePath() + ", " + host.fuse.getFilesDir().getAbsolutePath()
				+ "/, robolectric, 35, Android, 640, 480)";
		// Resize is logged before create, create before the keyboard event, and that event before
		// the first draw, so the engine already knows its size when it is created.
		assertTrue(log.indexOf("FuseOnResize(640, 480)") < log.indexOf(create));
		assertTrue(log.indexOf(create) < log.indexOf("FuseOnEvent(45, 0, 0, 0)"));
		assertTrue(log.indexOf("FuseOnEvent(45, 0, 0, 0)") < log.indexOf("FuseOnDraw() = 0"));

		// Back makes the next draw return 2, which ends the loop, finishes the activity and
		// releases the EGL surface.
		host.surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await("FuseOnDraw() = 2, exit");
		await(() -> host.fuse.isFinishing());
		assertFalse(StandInEgl.s_HasSurface);
	}

	@Test
	public void pauseDropsTheEglSurfaceUntilResume() {
		host = new FuseHost().draw(640, 480);
		host.task.CreateEGL(null);
		// A lifecycle pause logs FuseOnPause(1) and drops the EGL surface, and resume brings it
		// back.
		host.controller.pause();
		await("FuseOnPause(1)");
		await(() -> !StandInEgl.s_HasSurface);
		host.controller.resume();
		await("FuseOnResume()");
		await(() -> StandInEgl.s_HasSurface);
	}

	@Test
	public void focusLossPausesInputOnlyAndTheLoopWaitsForBothResumes() {
		host = new FuseHost().draw(640, 480);
		host.task.CreateEGL(null);
		// Focus loss logs FuseOnPause(0) but keeps the EGL surface, unlike a lifecycle pause.
		host.surface.onWindowFocusChanged(false);
		await("FuseOnPause(0)");
		assertTrue(StandInEgl.s_HasSurface);
		// a display pause while the loop waits on the input pause still drops the EGL surface
		host.controller.pause();
		await("FuseOnPause(1)");
		await(() -> !StandInEgl.s_HasSurface);
		host.controller.resume();
		host.surface.onWindowFocusChanged(true);
		await("FuseOnResume()");
		await(() -> StandInEgl.s_HasSurface);
		// Two pauses are logged, one per cause, while the FuseOnResume line is awaited only once,
		// after both the lifecycle resume and the regained focus.
		assertEquals(2, log().stream().filter(line -> line.startsWith("FuseOnPause")).count());
	}

	@Test
	public void keysReachTheEngine() {
		host = new FuseHost();
		host.surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		host.surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// Key code 0 with scan code 200: the engine gets the scan code when there is no key code.
		host.surface.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 0, 0, 0, 0, 200));
		// On a model other than R800 the back key reaches the engine as key code 4, whatever its
		// scan code.
		host.surface.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 0, 305));
		// The last value is 1 for a press and 0 for a release, so sendKeyEvent(30, false) logs
		// (30, 0).
		host.task.sendKeyEvent(30, false);
		// KEYCODE_A is 29, so the press and release of A log (29, 1) and (29, 0).
		assertEquals(List.of("FuseOnInput(29, 1)", "FuseOnInput(29, 0)", "FuseOnInput(200, 1)", "FuseOnInput(4, 1)",
				"FuseOnInput(30, 0)"), log("FuseOnInput"));
	}

	@Test
	public void onR800TheBackKeyPassesOnlyScanCode305() {
		ShadowBuild.setModel("R800i");
		host = new FuseHost();
		// On an R800 model the back press passes its scan code 305, while the release with scan
		// code 158 still passes key code 4.
		host.surface.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 0, 305));
		host.surface.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 158));
		assertEquals(List.of("FuseOnInput(305, 1)", "FuseOnInput(4, 0)"), log("FuseOnInput"));
	}

	/**
	 * Builds a MotionEvent from the given source, with one pointer per id; xy holds x then y for
	 * each pointer in order, so it must have twice as many values as ids.
	 */
	private static MotionEvent motion(int action, int source, int[] ids, float... xy) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The source argument decides which input path the surface takes, such as touchscreen,
		// touchpad or trackball.
		return MotionEvent.obtain(0, 0, action, ids.length, ids, coords, 0, 1, 1, 0, 0, source, 0);
	}

	@Test
	public void touchesAreScaledToTheSurfaceAndSentPerPointer() {
		host = new FuseHost();
		// With the surface twice its measured size, each coordinate doubles: (10, 20) is logged as
		// (20, 40) and (30, 40) as (60, 80).
		host.holder.create(2 * host.surface.getMeasuredWidth(), 2 * host.surface.getMeasuredHeight());
		int[] ids = { 0, 3 };
		host.surface.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, InputDevice.SOURCE_TOUCHSCREEN, new int[] { 0 }, 10, 20));
		// In the expected lines the pointer id sits above bit 16 and the action below it: the move
		// sends one call per pointer, and id 3 with action 2 gives 0x30002; the pointer down and
		// pointer up send only the pointer at their index, so 0x30005 and 0x20006.
		host.surface.dispatchTouchEvent(motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHSCREEN, ids, 10, 20, 30, 40));
		// the pointer at index 1 has id 3
		host.surface.dispatchTouchEvent(motion(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), InputDevice.SOURCE_TOUCHSCREEN, ids, 10, 20, 30, 40));
		// the first finger is gone: index 1 holds id 2, and id 1 is at index 0
		host.surface.dispatchTouchEvent(motion(MotionEvent.ACTION_POINTER_UP | (1 << 8), InputDevice.SOURCE_TOUCHSCREEN, new int[] { 1, 2 }, 10, 20, 30, 40));
		// the first touch call is the one FuseTouch.getInstance makes
		assertEquals(List.of("FuseOnTouch(0x0, 0, 0, 1)", "FuseOnTouch(0x0, 20, 40, 1)", "FuseOnTouch(0x2, 20, 40, 1)",
				"FuseOnTouch(0x30002, 60, 80, 1)", "FuseOnTouch(0x30005, 60, 80, 1)", "FuseOnTouch(0x20006, 60, 80, 1)"), log("FuseOnTouch"));
	}

	@Test
	public void theTouchpadDrivesTwoSticksAndTheTrackballSendsFixedPoint() {
		host = new FuseHost();
		// Touchpad values reach the engine as event 41 and not as touches.
		host.surface.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, InputDevice.SOURCE_TOUCHPAD, new int[] { 0 }, 600, 60));
		host.surface.dispatchTouchEvent(motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHPAD, new int[] { 0 }, 322, 0));
		host.surface.dispatchTouchEvent(motion(MotionEvent.ACTION_UP, InputDevice.SOURCE_TOUCHPAD, new int[] { 0 }, 322, 0));
		// The trackball sends 16.16 fixed point, where 1.5 × 65536 = 98304 and −0.5 × 65536 =
		// −32768, with 5 as the last value.
		host.surface.dispatchTrackballEvent(motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TRACKBALL, new int[] { 0 }, 1.5f, -0.5f));
		// The release sends zeros, so the engine sees the stick let go.
		assertEquals(List.of("FuseOnEvent(41, 43008, 32768, 1)", "FuseOnEvent(41, 65536, 65536, 0)", "FuseOnEvent(41, 0, 0, 0)",
				"FuseOnEvent(41, 98304, -32768, 5)"), log("FuseOnEvent(41"));
	}

	@Test
	public void keyboardAndNavigationChangesReachTheEngine() {
		host = new FuseHost();
		Configuration config = new Configuration(host.fuse.getResources().getConfiguration());
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		// The same configuration applied twice logs one event, because only a change is sent.
		host.fuse.onConfigurationChanged(config);
		host.fuse.onConfigurationChanged(config);
		// both change: the hard keyboard decides
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		config.navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
		host.fuse.onConfigurationChanged(config);
		config.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
		// Changes to navigation alone still log events: hidden gives (0, 0) and shown gives (0,
		// 1).
		host.fuse.onConfigurationChanged(config);
		config.navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
		host.fuse.onConfigurationChanged(config);
		assertEquals(List.of("FuseOnEvent(45, 0, 1, 0)", "FuseOnEvent(45, 0, 0, 0)", "FuseOnEvent(45, 0, 0, 0)", "FuseOnEvent(45, 0, 1, 0)"),
				log("FuseOnEvent(45"));
	}

	@Test
	public void eglTakesTheCallersConfigElseTheBestElseRgb565() {
		host = new FuseHost();
		// A request that the listed configs can meet takes the config that matches it, and no
		// context attributes are passed.
		host.task.CreateEGL(new int[] { EGL10.EGL_ALPHA_SIZE, 8, EGL11.EGL_MAX_PBUFFER_WIDTH, 64, EGL10.EGL_NONE });
		assertArrayEquals(StandInEgl.DEFAULT_CONFIGS[1], StandInEgl.s_SurfaceConfig);
		assertNull(StandInEgl.s_ContextAttribs);
		// Asking for renderable type 4 gives config 5 and also passes context attributes to
		// eglCreateContext.
		host.task.CreateEGL(new int[] { EGL11.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE });
		assertArrayEquals(StandInEgl.DEFAULT_CONFIGS[5], StandInEgl.s_SurfaceConfig);
		assertArrayEquals(new int[] { 0x3098, 2, EGL10.EGL_NONE }, StandInEgl.s_ContextAttribs);
		// no match: the best config has depth and no alpha, multisampling, slowness or native rendering
		host.task.CreateEGL(new int[] { EGL10.EGL_DEPTH_SIZE, 32, EGL10.EGL_NONE });
		assertArrayEquals(StandInEgl.DEFAULT_CONFIGS[5], StandInEgl.s_SurfaceConfig);
		// With the configs narrowed to these two, a null request settles on config 4 over config
		// 0.
		StandInEgl.s_Configs = new int[][] { StandInEgl.DEFAULT_CONFIGS[4], StandInEgl.DEFAULT_CONFIGS[0] };
		host.task.CreateEGL(null);
		assertArrayEquals(StandInEgl.DEFAULT_CONFIGS[4], StandInEgl.s_SurfaceConfig);
		// Config 0 loses to config 2, the RGB565 case named in the test.
		StandInEgl.s_Configs = new int[][] { StandInEgl.DEFAULT_CONFIGS[0], StandInEgl.DEFAULT_CONFIGS[2] };
		host.task.CreateEGL(null);
		assertArrayEquals(StandInEgl.DEFAULT_CONFIGS[2], StandInEgl.s_SurfaceConfig);
	}

	@Test
	public void theDisplaySwapsLocksTheCanvasAndTakesAFixedSize() {
		host = new FuseHost().draw(640, 480);
		host.task.CreateEGL(null);
		// onUpdateDisplay returns true while the EGL context holds; after markContextLost it
		// returns false and the activity finishes.
		assertTrue(host.task.onUpdateDisplay());
		assertEquals(640, host.task.displayLockCanvas().getWidth());
		host.task.displayUnlockCanvas();
		// The fixed size is set on the main thread, so the looper has to idle before the holder
		// shows it.
		host.task.setDispParams(320, 240);
		FuseHost.idle();
		assertEquals(320, host.holder.mFixedWidth);
		assertEquals(240, host.holder.mFixedHeight);
		// the canvas is refused and posted back until the surface takes the fixed size
		assertNull(host.task.displayLockCanvas());
		host.holder.emitSurfaceChanged(0, 320, 240);
		assertEquals(320, host.task.displayLockCanvas().getWidth());
		host.task.displayUnlockCanvas();
		// mPostedFrames counts the frames the holder posted, including the refused lock.
		assertEquals(3, host.holder.mPostedFrames);
		// A size of 0 × 0 clears the fixed size.
		host.task.setDispParams(0, 0);
		FuseHost.idle();
		assertEquals(0, host.holder.mFixedWidth);

		StandInEgl.markContextLost();
		assertFalse(host.task.onUpdateDisplay());
		await(() -> host.fuse.isFinishing());
	}

	/**
	 * The sensor is added to the system sensor manager before FuseHost starts, so FuseSensor finds
	 * it when it is created.
	 */
	private Sensor addAccelerometer() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		return accelerometer;
	}

	@Test
	public void theAccelerometerFeedsTheEngineWhileOnAndNotPaused() {
		Sensor accelerometer = addAccelerometer();
		host = new FuseHost();
		// Starting the engine sends a zero accelerometer event at once.
		assertTrue(log().contains("FuseOnEvent(41, 0, 0, 0)"));
		FuseSensor sensor = ReflectionHelpers.getField(host.task, "mSensor");
		SensorManager manager = sensor.mContext.getSystemService(SensorManager.class);
		assertEquals(1, sensor.ActivateAccelerometer(true));
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1f, -2f, 9.81f }).build());
		// A reading sent while the sensor is on and the activity is running gives a new last log
		// line at once.
		assertEquals("FuseOnEvent(41, 6553, -13106, 64284)", log().get(log().size() - 1));
		host.controller.pause();
		// Pause takes the listener off and resume puts it back, as long as the sensor is still on.
		assertFalse(shadowOf(manager).hasListener(sensor));
		host.controller.resume();
		assertTrue(shadowOf(manager).hasListener(sensor));
		assertEquals(0, sensor.ActivateAccelerometer(false));
		assertFalse(shadowOf(manager).hasListener(sensor));
	}

	@Test
	public void landscapeNaturalDisplaysRotateTheAxes() {
		Sensor accelerometer = addAccelerometer();
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		// 800 × 480 is a landscape natural orientation, so the axes are rotated.
		display.setWidth(800);
		display.setHeight(480);
		host = new FuseHost();
		FuseSensor sensor = ReflectionHelpers.getField(host.task, "mSensor");
		sensor.ActivateAccelerometer(true);
		sensor.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1f, -2f, 9.81f }).build());
		// Compared with the portrait result, x takes the y value (−13106) and y takes the negated
		// x value (−6553); z does not change.
		assertEquals("FuseOnEvent(41, -13106, -6553, 64284)", log().get(log().size() - 1));
	}

	@Test
	public void audioRefillsHalfTheTrackFromTheEnginesMix() {
		host = new FuseHost();
		FuseAudio audio = ReflectionHelpers.getField(host.task, "mAudio");
		List<byte[]> written = new ArrayList<byte[]>();
		// Records every buffer written to any AudioTrack, so the priming write and the refill can
		// be compared.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
		// The arguments set 22050 Hz, 2 channels and 16 bits, so a frame is 4 bytes.
		audio.AudioCreate(22050, 2, 16, 0);
		assertEquals(1, audio.AudioStart());
		AudioTrack track = ReflectionHelpers.getField(audio, "m_track");
		// A periodic notification makes the engine mix one notification period of frames and write
		// them.
		audio.onPeriodicNotification(track);
		int frames = track.getPositionNotificationPeriod();
		assertTrue(log().contains("FuseAudioMix(" + frames + ")"));
		// The write at start fills the track, and each refill writes half as much: frames × 4
		// bytes.
		assertEquals(2, written.size());
		assertEquals(written.get(0).length / 2, written.get(1).length);
		assertEquals(frames * 4, written.get(1).length);
		assertEquals(64, written.get(1)[0]);
		// Bytes 0 and 32 of the refill come from the engine's mix and show that its samples are
		// the ones written.
		assertEquals(-64, written.get(1)[32]);

		AudioManager manager = audio.m_am;
		manager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		assertEquals(6, audio.AudioGetVolume());
		manager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// In silent mode AudioGetVolume reports 0, whatever the stream volume is.
		assertEquals(0, audio.AudioGetVolume());
		// volume keys go to the system only while audio plays
		assertFalse(host.surface.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		audio.AudioStop();
		// Once audio has stopped, the surface handles the volume key itself and returns true.
		assertTrue(host.surface.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void theEngineCreatesHiddenVideoAndWebViewsInTheLayout() {
		host = new FuseHost();
		// The id passed in is stored as mGid, so the engine can tell players apart.
		VideoPlayer player = host.fuse.createVideoPlayer(7);
		FuseWebView web = host.fuse.createWebView();
		assertEquals(7, player.mGid);
		assertSame(host.fuse.mLayout, player.mVideoView.getParent());
		assertSame(host.fuse.mLayout, web.mWebView.getParent());
		// Both views start in the layout but hidden, until the engine shows them.
		assertEquals(View.GONE, player.mVideoView.getVisibility());
		assertEquals(View.GONE, web.mWebView.getVisibility());
	}
}
