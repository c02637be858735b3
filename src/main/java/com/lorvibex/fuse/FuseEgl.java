/*
 * Sets up and tears down an EGL display, context and window surface for a SurfaceHolder. createEgl
 * initializes the default display and takes a config from a caller-supplied attribute list, or
 * else scans every config. It then creates a context, ES 2 when the list asks for it, and binds a
 * new window surface through ActivateEgl. ActivateEgl(false) and endEgl release the surface, and
 * endEgl also destroys the context and terminates the display. swap presents a frame and reports a
 * lost context. The public methods only forward to these package-level ones.
 */
package com.lorvibex.fuse;

import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class FuseEgl {

    private EGL10             mEgl             = null;
    private EGLDisplay        mEglDisplay;
    private EGLSurface        mEglSurface;
    private EGLContext        mEglContext;
    private EGLConfig         mEglConfig       = null;

    private SurfaceHolder     mSurfaceHolder;

	static final String LOG_TAG = "FuseEgl";
	static final boolean mDebug = false;

	public FuseEgl(SurfaceHolder surfaceholder) {
		mSurfaceHolder = surfaceholder;
	}

	public void Activate(boolean activate) {
		ActivateEgl(activate);
	}

	public void create(int[] eglconfig) {
		createEgl(eglconfig);
	}

	public void end() {
		endEgl();
	}

	public boolean swap() {

	    // No surface, exit
        if (mEglSurface == null) return true;

	    mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
       	if (mEgl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
       		Log.e(LOG_TAG,"Error Contextlost");
       		return false;
       	}
       	return true;
	}

    boolean createEgl(int[] eglconfig) {
        int[] version = new int[2];
        int[] attrConfig = new int[1];
        int[] attrValue = new int[1];
        EGLConfig[] allConfigs;
        int bestindex = -1;
        int gles = 1;

        mEgl = (EGL10) EGLContext.getEGL();
        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        mEgl.eglInitialize(mEglDisplay, version);

        // get all configs
        mEgl.eglChooseConfig(mEglDisplay, null, null, 1, attrConfig);
        allConfigs = new EGLConfig[attrConfig[0]];
        mEglConfig = null;

        if (eglconfig != null) {
        	// The loop has no bound. eglconfig is read as key/value pairs and must end with an
        	// EGL_NONE key, or the index runs past the array and throws.
        	for(int i=0;;i++) {
        		// 4 = EGL_OPENGL_ES2_BIT
        		if (eglconfig[i*2] == EGL11.EGL_RENDERABLE_TYPE && eglconfig[(i*2)+1] == 4) gles = 2;
        		// Pbuffer width and height pairs are overwritten with EGL_NONE in the caller's own
        		// array. EGL stops reading at the first EGL_NONE, so any pairs after such an entry
        		// are not seen by eglChooseConfig.
        		if (eglconfig[i*2] == EGL11.EGL_MAX_PBUFFER_WIDTH) {
        			eglconfig[i*2] = EGL11.EGL_NONE;
        			eglconfig[(i*2)+1] = EGL11.EGL_NONE;
        		}
        		else if (eglconfig[i*2] == EGL11.EGL_MAX_PBUFFER_HEIGHT) {
        			eglconfig[i*2] = EGL11.EGL_NONE;
        			eglconfig[(i*2)+1] = EGL11.EGL_NONE;
        		}
        		else if (eglconfig[i*2] == EGL11.EGL_NONE) {
        			// Only one match is asked for. If none is found, mEglConfig stays null and the
        			// scan below runs instead.
        			mEgl.eglChooseConfig(mEglDisplay, eglconfig, allConfigs, 1, attrConfig);
        			if (attrConfig[0] > 0) mEglConfig = allConfigs[0];
        			break;
        		}
        	}
        }

        if (mEglConfig == null) {

        	// choose best config :
        	mEgl.eglChooseConfig(mEglDisplay, null, allConfigs, allConfigs.length, attrConfig);

        	// Accepts a config only if it has a depth buffer, no alpha, no multisampling and no
        	// slow caveat. It stops at the first accepted config that is not natively renderable.
        	// If every accepted config is natively renderable, bestindex ends on the last one.
        	for(int a = 0; a< attrConfig[0]; a++) {
        		// depth
        		mEgl.eglGetConfigAttrib(mEglDisplay, allConfigs[a], EGL10.EGL_DEPTH_SIZE, attrValue);
        		if (attrValue[0] == 0) continue;
        		// alpha
        		mEgl.eglGetConfigAttrib(mEglDisplay, allConfigs[a], EGL10.EGL_ALPHA_SIZE, attrValue);
        		if (attrValue[0] > 0) continue;
            	// multi-sample
        		mEgl.eglGetConfigAttrib(mEglDisplay, allConfigs[a], EGL10.EGL_SAMPLE_BUFFERS, attrValue);
        		if (attrValue[0] > 0) continue;
        		// slow configs
        		mEgl.eglGetConfigAttrib(mEglDisplay, allConfigs[a], EGL10.EGL_CONFIG_CAVEAT, attrValue);
        		if (attrValue[0] == EGL10.EGL_SLOW_CONFIG) continue;

            	// found current good config
            	bestindex = a;

            	// keep looking for one that is not natively renderable
        		mEgl.eglGetConfigAttrib(mEglDisplay, allConfigs[a], EGL10.EGL_NATIVE_RENDERABLE, attrValue);
            	if (attrValue[0] != 0) continue;

            	break;
        	}

        	// choose default best
        	if (bestindex < 0) {
	            // Fallback when the scan accepts nothing: RGB565 with 16-bit depth and no alpha or
	            // stencil. The process exits if even this matches no config.
	            int[] configAttribs =
	            {
	                EGL10.EGL_RED_SIZE, 5,
	                EGL10.EGL_GREEN_SIZE, 6,
	                EGL10.EGL_BLUE_SIZE, 5,
	                EGL10.EGL_ALPHA_SIZE, 0,
	                EGL10.EGL_DEPTH_SIZE, 16,
	                EGL10.EGL_STENCIL_SIZE, 0,
	                EGL10.EGL_NONE
	            };
	            mEgl.eglChooseConfig(mEglDisplay, configAttribs, allConfigs, 1, attrConfig);
	            if (attrConfig[0] == 0) {
	            	Log.e(LOG_TAG,"eglChooseConfig failed");
	            	System.exit(1);
	            }
	            bestindex = 0;
        	}

            mEglConfig = allConfigs[bestindex];
        }

        mEglSurface = null;

        // 0x3098 = EGL_CONTEXT_CLIENT_VERSION
        int[] contextAttrs = { 0x3098, 2, EGL10.EGL_NONE };
        // The context attributes are passed only when gles is 2. A list without the ES2 renderable
        // value, or a null list, gets a context created with no attribute list.
        mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, (gles==2 ? contextAttrs : null));
        if (mEglContext == null || mEglContext == EGL10.EGL_NO_CONTEXT) {
            return false;
        }

        // createEgl finishes by creating and binding the window surface. If binding fails,
        // ActivateEgl exits the process.
        ActivateEgl(true);

       	return true;
    }

    void ActivateEgl(boolean activate) {

    	if (mEgl == null) return;

    	if (activate) {

            // An existing surface is unbound and destroyed before the new one is created, so
            // calling ActivateEgl(true) again replaces the surface rather than adding a second
            // one.
            if (mEglSurface != null) {
            	mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            	mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            }
            mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, mSurfaceHolder, null);
            if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
                Log.e(LOG_TAG, "eglMakeCurrent failed: " + "ctx=" + mEglContext + "surf=" + mEglSurface);
                System.exit(1);
            }
            System.gc();
    	}
    	else {
            if (mEglSurface != null) {
            	mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            	mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            	mEglSurface = null;
            }
    	}
    }

    /**
     * Releases in reverse order of creation: first unbind and destroy the surface, then destroy
     * the context, then terminate the display. Each step runs only if its handle is still set.
     */
    void endEgl() {

    	if (mEgl == null) return;

        if (mEglSurface != null) {
        	mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        	mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
        	mEglSurface = null;
        }
        if (mEglContext != null) {
        	mEgl.eglDestroyContext(mEglDisplay, mEglContext);
            mEglContext = null;
        }
        if (mEglDisplay != null) {
        	mEgl.eglTerminate(mEglDisplay);
            mEglDisplay = null;
        }
    }
}
