package com.lorvibex.fuse;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.device.StandInSurfaceHolder;

/**
 * The start, with Robolectric as the host device (not a test: the test run leaves it out). It
 * builds Fuse, delivers its surface, pauses and resumes it, lets the engine draw, sends a touch
 * and a key, presses Back and prints the engine's log.
 * mvn -B -q test -Dtest=FuseHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class FuseHostExample {
	@Test
	public void run() throws InterruptedException {
		ActivityController<Fuse> controller = Robolectric.buildActivity(Fuse.class).setup();
		Fuse fuse = controller.get();
		MainTask.RenderSurface surface = (MainTask.RenderSurface) fuse.mLayout.getChildAt(0);
		((StandInSurfaceHolder) surface.getHolder()).create(640, 480);
		Thread.sleep(100);
		controller.pause();
		Thread.sleep(100);
		controller.resume();
		Thread.sleep(100);
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		while (!fuse.isFinishing())
			Thread.sleep(10);

		// the engine's log, with runs of one line counted
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("FuseEngine");
		for (int i = 0, run = 1; i < log.size(); i++, run++) {
			if (i + 1 < log.size() && log.get(i + 1).msg.equals(log.get(i).msg))
				continue;
			System.out.println("FuseEngine: " + log.get(i).msg + (run > 1 ? "  (x" + run + ")" : ""));
			run = 0;
		}
		System.out.println("Fuse finishing: " + fuse.isFinishing());
	}
}
