/*
 * Turns the device accelerometer into a virtual joystick for native code. The constructor picks an
 * accelerometer and checks whether the display's natural orientation calls for swapped X and Y
 * axes. It also announces the joystick once with zeros. ActivateAccelerometer registers or
 * unregisters the listener, and onPause/onResume repeat that only while it is on. Each reading is
 * scaled, rotated and passed on through FuseOnEvent.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

public class FuseSensor implements SensorEventListener {

	static final String LOG_TAG = "FuseSensor";
	static final boolean mDebug = false;

    private SensorManager m_sensormanager;
    private Sensor m_sensor;

    Activity mContext;
    boolean mSensorOn;
    boolean mHasSensor;
    int		mRotation;

	private static native void FuseOnEvent(int type, int data0, int data1, int data2);

    public FuseSensor(Activity context) {
    	int i;
    	int sensorid;

       	m_sensor = null;
    	mSensorOn = false;
    	mHasSensor = false;
    	mRotation = 0;

        mContext = context;

        m_sensormanager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);

        if (m_sensormanager != null) {
        	
        	Display d = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	// The two cases that set rotation 1 are a wide display at rotation 0 and a tall
        	// display at rotation 1. Both mean the device's natural orientation is landscape.
        	int r = d.getOrientation(); 
        	mRotation = 0;
        	int dwidth = d.getWidth();
        	int dheight = d.getHeight();
        	
        	// landscape-natural devices get the axes swapped
        	if (dwidth > dheight) {
        		if (r == 0) mRotation = 1;
        	}
        	else if (dwidth < dheight) {
        		if (r == 1) mRotation = 1;
        	}

        	// List all the sensors
 	       	List<Sensor> sensorlist = m_sensormanager.getSensorList(Sensor.TYPE_ALL);

 	       	// The scan runs to the end of the list, so with several accelerometers the last one
 	       	// wins; sensorid stays -1 if there is none.
 	       	for(sensorid=-1,i=0; i<sensorlist.size(); i++) {
 	       		if (sensorlist.get(i).getType() == Sensor.TYPE_ACCELEROMETER) sensorid = i;
 	       	}

 	       	if (sensorid >= 0) {
 	       	   	m_sensor = sensorlist.get(sensorid);
 	       	   	mHasSensor = true;
 	       		mSensorOn = false;
 	    		// Sends a joystick event once with zeros when an accelerometer exists.
 	    		FuseOnEvent(FuseTouch.PEVENT_JOYSTICK,0,0,0);
 	       	}
        }
    }

    public void onPause() {
     	if (mSensorOn) m_sensormanager.unregisterListener(this);
    }

    public void onResume() {
     	if (mSensorOn) m_sensormanager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

	// accelerometer virtual joystick
 	public void onSensorChanged(SensorEvent sensorevent) {

    	// Only one
    	if (sensorevent.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;

        // Converts m/s² to fixed point. For example, 9.81 × 6553 ≈ 64284, so one g lands close to
        // 65536.
        final float sensor_scale = 6553f;
        int[] iValue = new int[3];

        for(int a=0; a<3; a++) {
        	iValue[a] = (int)(sensorevent.values[a] * sensor_scale);
        }

        if (mRotation == 1) {
        	// With rotation 1 the axes are swapped: native x gets the sensor's y, and native y
        	// gets the sensor's x negated.
        	FuseOnEvent(FuseTouch.PEVENT_JOYSTICK,iValue[1],-iValue[0],iValue[2]);
        }
        else if (mRotation == 2) {
        	FuseOnEvent(FuseTouch.PEVENT_JOYSTICK,-iValue[0],-iValue[1],iValue[2]);
        }
        else if (mRotation == 3) {
        	FuseOnEvent(FuseTouch.PEVENT_JOYSTICK,-iValue[1],iValue[0],iValue[2]);
        }
        else {
        	FuseOnEvent(FuseTouch.PEVENT_JOYSTICK,iValue[0],iValue[1],iValue[2]);
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Returns -1 when there is no accelerometer, otherwise the state after the call as 1 or 0. The
     * listener is registered or unregistered only when the state actually changes, so repeated
     * calls don't register twice.
     */
    public int ActivateAccelerometer(boolean on) {

    	if (!mHasSensor) return -1;

    	if (on != mSensorOn) {
	    	mSensorOn = on;
	    	if (mSensorOn == false) m_sensormanager.unregisterListener(this);
	    	else m_sensormanager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_FASTEST);
    	}

    	return mSensorOn ? 1 : 0;
    }
}
