/*
 * Picks, by SDK level, one of three singleton handlers that turn touch, trackball and
 * configuration data into native calls. getInstance first tells native code the phase the chosen
 * handler will send: 0 below Eclair, 1 otherwise. Each handler scales screen coordinates by the
 * factors given to setScale and packs the action and pointer id into one int. The Gingerbread
 * handler also maps touchpad input onto two joystick halves. The keypad methods report 2 when
 * hardware keys are exposed, 1 when hidden and, for a change query, 0 when nothing changed.
 */
package com.lorvibex.fuse;

import android.content.res.Configuration;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;

abstract class FuseTouch {

	static final boolean mDebug = false;

	static final int PEVENT_JOYSTICK			= 41;
	static final int PJOYSTICK_STICK			= 1;

	native private static void FuseOnTouch(int eventID, int x, int y, int phase);
    native private static void FuseOnEvent(int type, int data0, int data1, int data2);

	static public FuseTouch getInstance() {
	    // VERSION.SDK holds the API level as a string, which is parsed here for the comparisons
	    // below.
	    final int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);	// 1.5:3 	1.6:4	2.0:5	2.1:7	2.2:8	2.3:9

	    FuseTouch instance;
    	if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
    		FuseOnTouch(0,0,0,0);
    		instance =  PreEclair.Holder.sInstance;
    	}
    	else if (sdkVersion < Build.VERSION_CODES.GINGERBREAD) {
    		FuseOnTouch(0,0,0,1);
    		instance =  EclairAndBeyond.Holder.sInstance;
    	}
    	else {
    		FuseOnTouch(0,0,0,1);
    		instance =  Gingerbread.Holder.sInstance;
    	}

	    return instance;
	}

	abstract public void setScale(float xScale, float yScale);

	abstract public boolean onTouchEvent(MotionEvent event);

	abstract public boolean onTrackballEvent(int x, int y);

	abstract public int getKeypadChange(Configuration newConfig, Configuration oldConfig);

	abstract public int getKeypadState(Configuration config);

	private static class PreEclair extends FuseTouch {

		private float m_fScreenXScale = 1.0f;
		private float m_fScreenYScale = 1.0f;

		public void setScale(float xScale, float yScale) {
			m_fScreenXScale = xScale;
			m_fScreenYScale = yScale;
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
		    final int action = event.getAction();
	        final int id = 0;
	        final int x = (int)(event.getX() * m_fScreenXScale);
		    final int y = (int)(event.getY() * m_fScreenYScale);
		    // id is 0 here, so only the action's high byte is shifted into bits 16–23. For
		    // example, action 0x0105 gives 0x05 | 0x010000 = 0x010005.
		    FuseOnTouch((action & 0xFF) | (((action & 0xFF00)<<8) | id), x, y, 0);
		    return true;
		}
		@Override
		public boolean onTrackballEvent(int x, int y) {
			FuseOnTouch(0x40000002, x, y, 0);
			return true;
		}
    	@Override
    	public int getKeypadChange(Configuration newConfig, Configuration oldConfig) {
    		return newConfig.hardKeyboardHidden != oldConfig.hardKeyboardHidden ? (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO ? 2 : 1) : 0;
    	}
    	@Override
    	public int getKeypadState(Configuration config) {
    		return config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO ? 2 : 1;
    	}

		/**
		 * Each handler is built only when getInstance first reads its Holder, so the handlers for
		 * other SDK levels are not created.
		 */
		private static class Holder {
	        private static final PreEclair sInstance = new PreEclair();
	    }
	}

	private static class EclairAndBeyond extends FuseTouch {

		private float m_fScreenXScale = 1.0f;
		private float m_fScreenYScale = 1.0f;

		public void setScale(float xScale, float yScale) {
			m_fScreenXScale = xScale;
			m_fScreenYScale = yScale;
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
		    final int action = event.getAction();
	        final int pointerCount = event.getPointerCount();
	        // A move with several pointers reports every pointer, each tagged with its id from bit
	        // 16 up; any other action reports only the pointer named in the action.
	        if (action == MotionEvent.ACTION_MOVE && pointerCount > 1) {
	            for (int i = 0; i < pointerCount; ++i) {
	                final int id = event.getPointerId(i);
	                final int index = event.findPointerIndex(id);
	                final int x = (int)(event.getX(index) * m_fScreenXScale);
				    final int y = (int)(event.getY(index) * m_fScreenYScale);
				    FuseOnTouch((action & 0xFF) | (id << 16), x, y, 1);
	            }
	        }
	        else {
	        	// action >> 8 yields the pointer index bits; the pointer at that index gives the id
	        	// that is sent.
	        	final int pointerIndex = action >> 8;
	        	final int id = event.getPointerId(pointerIndex);
	        	final int index = event.findPointerIndex(id);
	        	// If the id has no index, the id itself is used as the index. For example, action
	        	// 0x0106 gives pointerIndex 1; if that pointer's id is 3, the packed code is 0x06
	        	// | 3<<16 = 0x30006.
	        	final int x = (int)(event.getX(index < 0 ? id : index) * m_fScreenXScale);
			    final int y = (int)(event.getY(index < 0 ? id : index) * m_fScreenYScale);
			    FuseOnTouch((action & 0xFF) | (id << 16), x, y, 1);
	        }
		    return true;
		}
		@Override
		public boolean onTrackballEvent(int x, int y) {
			FuseOnTouch(0x40000002, x, y, 0);
			return true;
		}
    	@Override
    	public int getKeypadChange(Configuration newConfig, Configuration oldConfig) {
    		// A keyboard change takes precedence; the navigation state is compared only when the
    		// keyboard state is unchanged.
    		return newConfig.hardKeyboardHidden != oldConfig.hardKeyboardHidden ? (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO ? 2 : 1) :
    				  newConfig.navigationHidden != oldConfig.navigationHidden ? (newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO ? 2 : 1) : 0;
    	}
    	@Override
    	public int getKeypadState(Configuration config) {
    		return (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO || config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO) ? 2 : 1;
    	}

		private static class Holder {
	        private static final EclairAndBeyond sInstance = new EclairAndBeyond();
	    }
    }

	private static class Gingerbread extends FuseTouch {

		static final boolean mDebug = false;
		
		private float m_fScreenXScale = 1.0f;
		private float m_fScreenYScale = 1.0f;

		public void setScale(float xScale, float yScale) {
			m_fScreenXScale = xScale;
			m_fScreenYScale = yScale;
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
		    final int action = event.getAction();

		    // Touchpad events skip screen scaling and become joystick events instead of touches.
		    if (InputDevice.SOURCE_TOUCHPAD == event.getSource()) {
		    	
		    	// fixed touchpad size
		    	final int xRes = 644;
		    	final int yRes = 240;
		    	
		    	// touchpad halves act as two sticks
		    	int in_x = (int)event.getX();
		    	int in_y = (int)event.getY();
		    	int out_x, out_y, out_id, corner_x, corner_y;
		    	
		    	// For example, input (600,60) falls in the right half with centre (516,120). That
		    	// gives in_x 84 and in_y 60, so out_x = 84*65536/128 = 43008, out_y = 60*65536/120
		    	// = 32768, and id 1.
		    	if (in_x > xRes/2) {
		    		out_id = 1;
		    		corner_x = xRes - (xRes/5);
		    		corner_y = yRes/2;
		    	}
		    	else {
		    		out_id = 0;
		    		corner_x = xRes/5;
		    		corner_y = yRes/2;
		    	}
		    	
		    	in_x -= corner_x;
		    	in_y = corner_y - in_y;
		    	out_x = (in_x*65536)/(128);
		    	out_y = (in_y*65536)/(120);
		    	
		    	// Clamps each axis to ±0x10000, since a touch far from its half's centre would
		    	// otherwise exceed the range.
		    	if (out_x > 0x10000) out_x = 0x10000;
		    	if (out_x < -0x10000) out_x = -0x10000;
		    	if (out_y > 0x10000) out_y = 0x10000;
		    	if (out_y < -0x10000) out_y = -0x10000;
		    	
		    	// Lifting the finger recentres that half's stick at 0,0.
		    	if (action == MotionEvent.ACTION_UP) {
			    	out_x = 0;
			    	out_y = 0;
		    	}
		    	
		    	FuseOnEvent(PEVENT_JOYSTICK,out_x,out_y,out_id);
		    	
		    } else {

		    	final int pointerCount = event.getPointerCount();
		        if (action == MotionEvent.ACTION_MOVE && pointerCount > 1) {
		            for (int i = 0; i < pointerCount; ++i) {
		                final int id = event.getPointerId(i);
		                final int index = event.findPointerIndex(id);
		                final int x = (int)(event.getX(index) * m_fScreenXScale);
					    final int y = (int)(event.getY(index) * m_fScreenYScale);
					    FuseOnTouch((action & 0xFF) | (id << 16), x, y, 1);
		            }
		        }
		        else {
		        	final int pointerIndex = action >> 8;
		        	final int id = event.getPointerId(pointerIndex);
		        	final int index = event.findPointerIndex(id);
		        	final int x = (int)(event.getX(index < 0 ? id : index) * m_fScreenXScale);
				    final int y = (int)(event.getY(index < 0 ? id : index) * m_fScreenYScale);
				    FuseOnTouch((action & 0xFF) | (id << 16), x, y, 1);
		        }
		    }
		    
		    return true;
		}
		@Override
		public boolean onTrackballEvent(int x, int y) {
			FuseOnTouch(0x40000002, x, y, 0);
			return true;
		}
		@Override
		public int getKeypadChange(Configuration newConfig, Configuration oldConfig) {
			return newConfig.hardKeyboardHidden != oldConfig.hardKeyboardHidden ? (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO ? 2 : 1) :
					  newConfig.navigationHidden != oldConfig.navigationHidden ? (newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO ? 2 : 1) : 0;
		}
		@Override
		public int getKeypadState(Configuration config) {
			return (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO || config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO) ? 2 : 1;
		}
		
		private static class Holder {
	        private static final Gingerbread sInstance = new Gingerbread();
	    }
     }

}
