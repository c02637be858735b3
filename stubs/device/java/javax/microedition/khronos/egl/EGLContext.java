package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL (a device is not rebuilt here): on the test class path ahead of
 * Android's EGLContext, whose native EGL Robolectric can't load (Robolectric does not instrument
 * javax classes, so no shadow reaches it); getEGL gives StandInEgl.
 */
public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = new StandInEgl();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
