package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL (a device is not rebuilt here): on the test class path ahead of
 * Android's own, which EGL10's EGL_NO_CONTEXT builds and which would load the native GL that
 * Robolectric can't. It has no GL.
 */
public class EGLContextImpl extends EGLContext {
	public EGLContextImpl(long context) {
	}

	@Override
	public GL getGL() {
		return null;
	}
}
