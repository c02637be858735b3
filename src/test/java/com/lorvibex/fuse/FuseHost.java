package com.lorvibex.fuse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.device.StandInSurfaceHolder;

/**
 * Fuse as the platform starts it, and what the engine stand-in logged.
 */
class FuseHost {
	final ActivityController<Fuse> controller = Robolectric.buildActivity(Fuse.class).setup();
	final Fuse fuse = controller.get();
	final MainTask task = ReflectionHelpers.getField(fuse, "mMainTask");
	final MainTask.RenderSurface surface = (MainTask.RenderSurface) fuse.mLayout.getChildAt(0);
	final StandInSurfaceHolder holder = (StandInSurfaceHolder) surface.getHolder();

	/** The device delivers the surface; returns once the engine draws. */
	FuseHost draw(int width, int height) {
		holder.create(width, height);
		await("FuseOnDraw() = 0");
		return this;
	}

	/** Ends the render thread as the app does when its surface leaves the window. */
	void close() {
		fuse.mLayout.removeView(surface);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> log() {
		return log("");
	}

	/** The engine's log lines that start with prefix. */
	static List<String> log(String prefix) {
		return ShadowLog.getLogsForTag("FuseEngine").stream().map(item -> item.msg).filter(msg -> msg.startsWith(prefix))
				.collect(Collectors.toList());
	}

	static void await(String line) {
		await(() -> log().contains(line));
	}

	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited in vain; engine log: " + log(), System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
