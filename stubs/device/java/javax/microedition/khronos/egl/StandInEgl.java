/*
 * Every method ignores its display argument, which a real EGL checks, and all recorded state is
 * static, shared by every instance.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL (a device is not rebuilt here), which EGLContext.getEGL gives; it
 * sits in EGL's package so that the tests and the app, in their different class loaders, share
 * it. It offers the configs of s_Configs,
 * attribute/value pairs each, and chooses those that have at least the requested value of each
 * attribute. The config of the current window surface, the attributes of the last context and
 * whether a surface is current are recorded; markContextLost makes the next swaps fail.
 */
public class StandInEgl implements EGL10 {
	public static final int[][] DEFAULT_CONFIGS = {
		{ EGL_RED_SIZE, 5, EGL_GREEN_SIZE, 6, EGL_BLUE_SIZE, 5, EGL_DEPTH_SIZE, 0 },
		{ EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 24 },
		{ EGL_RED_SIZE, 5, EGL_GREEN_SIZE, 6, EGL_BLUE_SIZE, 5, EGL_DEPTH_SIZE, 16, EGL_SAMPLE_BUFFERS, 1 },
		{ EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_DEPTH_SIZE, 24, EGL_CONFIG_CAVEAT, EGL_SLOW_CONFIG },
		{ EGL_RED_SIZE, 5, EGL_GREEN_SIZE, 6, EGL_BLUE_SIZE, 5, EGL_DEPTH_SIZE, 16, EGL_NATIVE_RENDERABLE, 1 },
		{ EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_DEPTH_SIZE, 24, EGL11.EGL_RENDERABLE_TYPE, 5 },
	};

	public static int[][] s_Configs = DEFAULT_CONFIGS;
	public static int[] s_SurfaceConfig;
	public static int[] s_ContextAttribs;
	public static boolean s_HasSurface;
	private static boolean s_ContextLost;

	private static final EGLDisplay DISPLAY = new EGLDisplay() {
	};

	private static class Config extends EGLConfig {
		final int[] mAttribs;

		Config(int[] attribs) {
			mAttribs = attribs;
		}

		int get(int attribute) {
			for (int i = 0; i < mAttribs.length; i += 2) {
				if (mAttribs[i] == attribute)
					return mAttribs[i + 1];
			}
			return 0;
		}
	}

	public static void reset() {
		s_Configs = DEFAULT_CONFIGS;
		s_SurfaceConfig = null;
		s_ContextAttribs = null;
		s_HasSurface = false;
		s_ContextLost = false;
	}

	public static void markContextLost() {
		s_ContextLost = true;
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
		int found = 0;
		for (int[] attribs : s_Configs) {
			Config config = new Config(attribs);
			boolean matches = true;
			// Every requested attribute must be at least the asked value, and an attribute a
			// config does not list reads as 0, whereas EGL matches some attributes exactly or as
			// bit masks and sorts its results.
			for (int i = 0; attrib_list != null && attrib_list[i] != EGL_NONE; i += 2)
				matches &= config.get(attrib_list[i]) >= attrib_list[i + 1];
			if (!matches)
				continue;
			if (configs != null && found < config_size)
				configs[found] = config;
			found++;
		}
		num_config[0] = configs == null ? found : Math.min(found, config_size);
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		value[0] = ((Config) config).get(attribute);
		return true;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
		s_ContextAttribs = attrib_list;
		return new EGLContext() {
			@Override
			public GL getGL() {
				// Gives null, where a real context gives its GL object.
				return null;
			}
		};
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
		s_SurfaceConfig = ((Config) config).mAttribs;
		return new EGLSurface() {
		};
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		s_HasSurface = (draw != EGL_NO_SURFACE);
		return true;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return !s_ContextLost;
	}

	public int eglGetError() {
		// Reading the error does not clear it, as EGL's eglGetError does.
		return s_ContextLost ? EGL11.EGL_CONTEXT_LOST : EGL_SUCCESS;
	}

	public EGLDisplay eglGetDisplay(Object native_display) {
		return DISPLAY;
	}

	public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
		major_minor[0] = 1;
		major_minor[1] = 0;
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
		return eglChooseConfig(display, null, configs, config_size, num_config);
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	// Not used by the project: no pixmaps, pbuffers or queries on this device
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
		return false;
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
		return EGL_NO_SURFACE;
	}

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
		return EGL_NO_SURFACE;
	}

	public EGLContext eglGetCurrentContext() {
		// Stays EGL_NO_CONTEXT even after eglMakeCurrent.
		return EGL_NO_CONTEXT;
	}

	public EGLDisplay eglGetCurrentDisplay() {
		return EGL_NO_DISPLAY;
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		return EGL_NO_SURFACE;
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return false;
	}

	public String eglQueryString(EGLDisplay display, int name) {
		return "";
	}

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return false;
	}

	public boolean eglReleaseThread() {
		return true;
	}

	public boolean eglWaitGL() {
		return true;
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
