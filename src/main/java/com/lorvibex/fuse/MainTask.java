/*
 * Hosts a native engine on Android: a SurfaceView forwards surface, key, touch and trackball
 * events to native static methods, and a render thread drives the engine's create, pause, resume
 * and draw calls. The UI thread and the render thread share the size, surface and pause fields and
 * coordinate through the activity's monitor with wait and notify, plus the static mLock that keeps
 * resizes and draws apart. Construction creates the surface view, which starts the render thread,
 * then hands the sensor, utility and audio helpers to native code through FuseOnInit. The render
 * thread calls FuseOnCreate once a surface with a positive size exists, then draws in a loop until
 * native draw returns 2, a swap fails or exit is requested.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import java.io.File;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// ----------------------------------------------------------------------

public class MainTask {
	/**
	 * Its callbacks run on the UI thread and write the shared fields that the render thread reads.
	 */
	public class RenderSurface extends SurfaceView implements SurfaceHolder.Callback {
		public RenderSurface() {
			super(MainTask.this.mContext);
			init();
		}

		private void init() {
			// Install a SurfaceHolder.Callback so we get notified when the
			// underlying surface is created and destroyed.
			mSurfaceHolder = getHolder();
			// The holder must be stored before the render thread is constructed, since the
			// thread's FuseEgl field is built from mSurfaceHolder.
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);

			 
			// Any model string containing R800 sets m_isZeus, which switches the back-key handling
			// in onKeyDown and onKeyUp to the scan code.
			if (Build.MODEL.indexOf("R800",0) != -1) {
				m_isZeus = 1;		
			}
			
			// We will handle focus results explicitly in the GL surface,
			// so just make sure our view will accept them.
			setFocusableInTouchMode(true);

			// Start up the render thread.
			mThread = new RenderThread(mContext);
			mThread.start();			
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// Notify the render thread of the new surface size.
			synchronized (mContext) {
				// The lock keeps this update and FuseOnResize from running while the render thread
				// is inside FuseOnDraw.
				mLock.lock();

				mWidth = w;
				mHeight = h;
				// Ratio of the surface size to the measured view size; for example a
				// 480-pixel-wide surface in a 960-pixel view gives 0.5, which FuseTouch uses to
				// scale touch coordinates.
				mfScreenX = (float) mWidth / (float) mRealWidth;
				mfScreenY = (float) mHeight / (float) mRealHeight;
				mTouch.setScale(mfScreenX, mfScreenY);
				mSizeChanged = true;

				FuseOnResize(mWidth, mHeight);

				mLock.unlock();

				// Wakes the render thread if it waits in needToWait for a positive size.
				mContext.notify();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mHasSurface = true;

			// Let the native code treat the touchpad as a pointer device.
			View rootView = MainTask.this.mContext.getWindow().getDecorView().getRootView();

			if (rootView != null) {
				ViewParent parent = rootView.getParent();
				if (parent != null) {
					processTouchpadAsPointer(mInstance, parent, true);
				}
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mHasSurface = false;
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Blocks the UI thread until the render thread has left its loop.
			mThread.requestExitAndWait();
		}

		int m_isZeus = -1;
				
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			mRealWidth = getMeasuredWidth();
			mRealHeight = getMeasuredHeight();

			// Clearing the low bit rounds each dimension down to an even number, for example 481
			// becomes 480.
			mRealWidth = mRealWidth & (~1);
			mRealHeight = mRealHeight & (~1);

			setMeasuredDimension(mRealWidth, mRealHeight);
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {

			// Losing window focus is an input pause, which keeps EGL active; onResume(false) lifts
			// it, but the thread wakes only once no display pause remains.
			if (hasFocus == false) {
				mThread.onPause(false);
			} else {
				mThread.onResume(false);
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			int code = keyCode;
			// Keycode 0 is invalid, so use the scancode instead
			if (keyCode == 0) {
				code = event.getScanCode();
			}
			else
			{
				// On such a device the back key is sent as scan code 305 when that is its scan
				// code and as KEYCODE_BACK otherwise.
				if ((m_isZeus!=-1))
				{
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						code = event.getScanCode();
						
						if (code!=305)
							code = KeyEvent.KEYCODE_BACK;
					}						
				}
			}

			// The native side receives every key, volume keys included, before the return value is
			// chosen.
			FuseOnInput(code, 1);

			// Let the system handle volume keys while audio is running
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// Returning true consumes the key; volume keys go on to the system only while
				// audio has started, so the system volume then changes.
				if (mAudio.IsStarted()) {
					return super.onKeyDown(keyCode, event);
				}
			}

			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			int code = keyCode;
			// Keycode 0 is invalid, so use the scancode instead
			if (keyCode == 0) {
				code = event.getScanCode();
			}
			else
			{
				if (m_isZeus!=-1)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						code = event.getScanCode();
			
						if (code!=305)
							code = KeyEvent.KEYCODE_BACK;
					}						
				}
			}

			FuseOnInput(code, 0);

			// Let the system handle volume keys while audio is running
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (mAudio.IsStarted()) {
					return super.onKeyUp(keyCode, event);
				}
			}
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			mTouch.onTouchEvent(event);

			try {
				// Each touch event holds the UI thread for 35 ms, which caps how fast touch events
				// are delivered.
				Thread.sleep(35);
			} catch (InterruptedException e) {
			}
			return true;
		}

		@Override
		public boolean onTrackballEvent(MotionEvent event) {

			// Coordinates are scaled by 65536 into 16.16 fixed point, so 0.5 becomes 32768; z is
			// always 5.
			int x = (int) (event.getX() * 65536.0);
			int y = (int) (event.getY() * 65536.0);
			int z = 5;

			FuseOnEvent(FuseTouch.PEVENT_JOYSTICK, x, y, z);
			// Returning false leaves the event unconsumed.
			return false;
		}
	}

	// ----------------------------------------------------------------------

	class RenderThread extends Thread {
		static final String LOG_TAG = "FuseThread";
		static final boolean mDebug = false;
		public boolean needStart = true;
		boolean mPaused = false;
		boolean mResume = false;
		boolean mFinishRequested = false;
		boolean mPausedInput = false;
		boolean mPausedDisplay = false;
		private FuseEgl mEgl = new FuseEgl(mSurfaceHolder);

		public RenderThread(Context context) {
		}

		public void onPause(boolean display) {
			// Display pauses come from the activity and input pauses from focus loss. The pause
			// takes effect only after the thread's first start, when needStart is false, and
			// needStart then records whether guardedRun must deactivate EGL.
			if (display) {
				mPausedDisplay = true;
			} else {
				mPausedInput = true;
			}

			if (needStart == false) {
				synchronized (mContext) {
					needStart = display;
					mPaused = true;
				}
			}
		}

		public void onResume(boolean display) {
			synchronized (mContext) {
				if (display) {
					mPausedDisplay = false;
				} else {
					mPausedInput = false;
				}

				// The thread is woken only when both kinds of pause are cleared.
				if (!mPausedInput && !mPausedDisplay) {
					mContext.notify();
					mPaused = false;
					mResume = true;
				}
			}
		}

		private boolean needToWait() {
			// A finish request ends any wait; otherwise the thread waits while paused, without a
			// surface, or with a zero or negative size.
			if (mFinishRequested) {
				return false;
			}

			if (mPaused) {
				return true;
			}

			if (mHasSurface == false) {
				return true;
			}

			if (mWidth <= 0 || mHeight <= 0)
				return true;

			return false;
		}

		@Override
		public void run() {
			try {
				// The static one-permit semaphore lets only one render thread run its loop at a
				// time; the permit is released however the loop ends.
				sEglSemaphore.acquire();
				guardedRun();
			} catch (InterruptedException e) {
				// fall thru and exit normally
			} finally {
				sEglSemaphore.release();
			}
		}

		public void guardedRun() throws InterruptedException {

			while (!mFinishRequested) {
				boolean sizeChanged = false;
				boolean displayPaused = false;
				int w = 0;
				int h = 0;

				synchronized (mContext) {
					if (mPaused) {
						displayPaused = needStart;
						FuseOnPause((needStart == true)?1:0);

						if (needStart == true) {
							mEgl.Activate(false);
						}

						// Setting needStart again makes the start block below run after the wait:
						// it reactivates EGL and calls FuseOnResume when a resume arrived.
						needStart = true;
					}

					while (needToWait()) {
						// Once started, the engine keeps drawing about every 500 ms while waiting;
						// before that the thread sleeps until notified.
						if (mInit) {
							// A display pause that comes while the loop waits on an input pause
							// is passed on and deactivates EGL here.
							if (mPausedDisplay && !displayPaused) {
								displayPaused = true;
								FuseOnPause(1);
								mEgl.Activate(false);
							}
							// Draw result 2 ends the loop through mFinishRequested.
							if (FuseOnDraw() == 2) {
								mFinishRequested = true;
								continue;
							}
							mContext.wait(500);
						} else {
							// game is not started yet, no need to call draw
							// method
							mContext.wait(0);
						}

					}

					if (mFinishRequested) {
						break;
					}

					// The size is copied under the monitor so the draw below works on one
					// consistent value.
					sizeChanged = mSizeChanged;
					w = mWidth;
					h = mHeight;
					mSizeChanged = false;
				}

				if (needStart == true) {
					needStart = false;

					if (mInit) {
						mEgl.Activate(true);
					}


					// A start pass drops any pending size change, so the activation further down
					// runs only for size changes between starts.
					sizeChanged = false;

					
					if (mInit == false) {
						mInit = true;

						File filesdir = mContext.getFilesDir();
						// The files directory is passed with a trailing slash. If creation fails,
						// EGL is ended, the loop stops and the activity finishes.
						if (FuseOnCreate(mContext, mAppPath, filesdir
								.getAbsolutePath()
								+ "/", android.os.Build.MODEL,
								android.os.Build.VERSION.SDK, "Android", w, h) == false) {
							Log.e("FuseThread",
									"FuseOnCreate failed, aborting");
							mEgl.end();
							mContext.finish();
							break;
						} else {
							// Report the initial keypad state
							int keypadstate = mTouch.getKeypadState(mConfig);

							// Keypad state 2 reports the keyboard visible (1); any other state
							// reports it hidden (0).
							if (keypadstate == 2) {
								FuseOnEvent(PEVENT_DEVICE,
										PEVENT_DEVICE_KEYBOARD_VISIBLE, 1, 0);
							} else {
								FuseOnEvent(PEVENT_DEVICE,
										PEVENT_DEVICE_KEYBOARD_VISIBLE, 0, 0);
							}
						}
					} else {
						if (mResume == true)
							FuseOnResume();
					}

					mResume = false;
				}

				if (sizeChanged) {
					mEgl.Activate(true);
				}

				// Nothing is drawn until a positive size has been read.
				if (w <= 0 || h <= 0)
					continue;
				
				
				
				// Each draw holds the lock, so surfaceChanged cannot resize in the middle of one.
				mLock.lock();
				if (FuseOnDraw() == 2) {
					mLock.unlock();
					break;
				}
				mLock.unlock();
			}

			// A normal exit from the loop ends EGL and finishes the activity.
			mEgl.end();
			mContext.finish();
		}

		public void requestExitAndWait() {
			// don't call this from RenderThread thread or it is a guaranteed
			// deadlock!
			synchronized (mContext) {
				// Setting the flag under the monitor and notifying wakes a thread blocked in wait,
				// whose needToWait then returns false.
				mFinishRequested = true;
				mContext.notify();
			}
			try {
				join();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}

		public boolean CreateEGL(int[] userconfig) {
			if (mEgl == null) {
				return false;
			}

			mEgl.create(userconfig);

			return true;
		}

		public boolean onUpdateDisplay() {
			if (mEgl == null) {
				return false;
			}
			// A failed swap asks the loop to stop, which ends the activity after the current pass.
			if (mEgl.swap() == false) {
				mFinishRequested = true;
				return false;
			}

			return true;
		}
	}	
			
	public SurfaceView GetView()	
	{
		return mRenderSurface;
	}
	
	/**
	 * display is true for an activity pause and false for focus loss; sensors pause either way.
	 */
	public void onPause(boolean display) {
		if (mSensor != null)
			mSensor.onPause();

		if (mThread != null) {
			mThread.onPause(display);
		}
	}

	/**
	 * Only the display pause is cleared here; a pending focus pause still keeps the thread
	 * waiting.
	 */
	public void onResume() {

		if (mSensor != null)
			mSensor.onResume();

		if (mThread != null) {
			mThread.onResume(true);
		}

	}

	public void onLeave() {
		FuseOnLeave();
	}
	
	public boolean CreateEGL(int[] userconfig) {
		if (mThread == null)
			return false;

		return mThread.CreateEGL(userconfig);
	}

	public boolean onUpdateDisplay() {
		if (mThread == null) {
			return false;
		}

		return mThread.onUpdateDisplay();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Change type 1 reports the keyboard hidden, 2 reports it visible, and any other value
		// sends nothing; mConfig is then updated so the next comparison starts from the new state.
		int changetype = mTouch.getKeypadChange(newConfig, mConfig);
		if (changetype == 1) {
			FuseOnEvent(PEVENT_DEVICE, PEVENT_DEVICE_KEYBOARD_VISIBLE, 0, 0);
		} else if (changetype == 2) {
			FuseOnEvent(PEVENT_DEVICE, PEVENT_DEVICE_KEYBOARD_VISIBLE, 1, 0);
		}

		mConfig.updateFrom(newConfig);
	}

	public int sendKeyEvent(int keyCode, boolean down) {
		if (down) {
			return FuseOnInput(keyCode, 1);
		} else {
			return FuseOnInput(keyCode, 0);
		}
	}

	public Canvas displayLockCanvas() {
		mCanvas = mSurfaceHolder.lockCanvas();

		// When a fixed width differs from the surface width and the canvas clip does not span
		// mWidth, the canvas is posted back and null returned; for example fixed width 320,
		// surface 480 and clip right 320 give null.
		if (mCanvas != null)
			if (mFixedWidth != mWidth) {
				Rect rc = mCanvas.getClipBounds();
				if (rc.right != mWidth) {
					mSurfaceHolder.unlockCanvasAndPost(mCanvas);
					return null;
				}
			}

		return mCanvas;
	}

	public void displayUnlockCanvas() {
		// Posts the canvas from the last successful displayLockCanvas.
		mSurfaceHolder.unlockCanvasAndPost(mCanvas);
	}

	public void setDispParams(int w, int h) {

		mFixedHeight = h;
		mFixedWidth = w;

		// The size change is posted to mHandler, which runs it on the thread that constructed
		// MainTask.
		mHandler.post(mApplySurfaceSize);
	}

	public MainTask(Activity context, String apppath, Configuration config) {
		mContext = context;
		mAppPath = apppath;
		// A copy is kept so that onConfigurationChanged compares against the previous state.
		mConfig = new Configuration(config);
		
		context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

		// Creating the surface view starts the render thread before the helpers below exist and
		// before FuseOnInit runs.
		mRenderSurface = new RenderSurface();
		mSensor = new FuseSensor(context);
		mUtils = new FuseUtils(context);
		mAudio = new FuseAudio(context);

		FuseOnInit(this, mSensor, mUtils, mAudio);
	}

	private void ApplySurfaceSize()
	{
		// Either dimension at zero returns the surface to layout sizing.
		if (mFixedWidth != 0 && mFixedHeight != 0) {
			mSurfaceHolder.setFixedSize(mFixedWidth, mFixedHeight);
		} else {
			mSurfaceHolder.setSizeFromLayout();
		}
	}

	public final Handler mHandler = new Handler();

	final Runnable mApplySurfaceSize = new Runnable() {
		@Override
		public void run() {
			ApplySurfaceSize();
		}
	};

	String mAppPath;
	
	// Fuse native interface native method list

	private native static boolean FuseOnCreate(Object thiz, String apppath,
			String sdcardpath, String device, String releasestring,
			String platform, int width, int height);

	private native static void FuseOnInit(Object taskthis, Object sensor,
			Object utils, Object audio);

	private native static void FuseOnEvent(int type, int data0, int data1,
			int data2);

	private native static int FuseOnInput(int code, int down);

	private native static void FuseOnPause(int display);

	private native static void FuseOnResume();

	private native static void FuseOnResize(int w, int h);

	private native static void FuseOnLeave();

	private native static int FuseOnDraw();

	private native static boolean processTouchpadAsPointer(int taskthis, ViewParent parentView,
			boolean N800);

	// -----------------------------------------------------------------------
	// Constants

	static final Semaphore sEglSemaphore = new Semaphore(1);

	static final boolean mDebug = false;

	static final int PEVENT_DEVICE = 45;
	static final int PEVENT_DEVICE_KEYBOARD_VISIBLE = 0;
	static final String LOG_TAG = "FuseMainTask";

	// --------------------------------------------------------------------------
	// Members

	// Fuse window parameter
	boolean mHasSurface;
	/**
	 * Surface size from surfaceChanged, read by the render thread under the activity monitor.
	 */
	int mWidth;
	int mHeight;
	int mFixedWidth = 0;
	int mFixedHeight = 0;
	int mInstance = 0;

	boolean mSizeChanged;

	RenderSurface mRenderSurface = null;
	RenderThread mThread = null;

	// members with real values
	Activity mContext;
	SurfaceHolder mSurfaceHolder;
	/**
	 * Measured view size after rounding down to even values.
	 */
	int mRealWidth;
	int mRealHeight;

	private FuseSensor mSensor = null;
	private FuseUtils mUtils = null;
	FuseTouch mTouch = FuseTouch.getInstance();
	private FuseAudio mAudio = null;
	private Canvas mCanvas = null;
	private Bitmap mBitmap = null;
	Configuration mConfig;
	float mfScreenX;
	float mfScreenY;
	/**
	 * Static, so the lock is shared by every MainTask instance.
	 */
	static final Lock mLock = new ReentrantLock();

	/**
	 * Set by the render thread after its first start; it decides whether waits keep drawing and
	 * whether starts reactivate EGL.
	 */
	boolean mInit = false;

}
