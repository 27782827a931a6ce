/*
 * Lets a subclass lock the screen to one orientation, then hands rotation back to the system
 * sensor once the device is physically turned to match. Any setRequestedOrientation call other
 * than SCREEN_ORIENTATION_SENSOR registers an accelerometer listener. When the listener sees the
 * device held the way the layout already is, it requests SCREEN_ORIENTATION_SENSOR through the
 * same override, which unregisters it. isRotation records the registration so that onPause and
 * onResume can drop it and restore it.
 */
package com.jalvodex.chapp.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.jalvodex.chapp.control.JalvodexActivity;
import com.jalvodex.chapp.util.Logger;

public abstract class OrientationSensorActivity extends JalvodexActivity {
	
	private Sensor mAccelerometer;
	private SensorManager mSensorManager;
	/**
	 * True only after registerListener has succeeded and before stopSensor runs; onPause leaves it
	 * set so that onResume registers the listener again.
	 */
	boolean isRotation = false;
	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Logger.d("##OrientationSensorActivity## onDestroy");
		stopSensor();
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);		
		
		Logger.d("OrientationSensorActivity setRequestedOrientation requestedOrientation : " + requestedOrientation);
		// A fixed orientation needs watching until the device matches it; sensor-driven
		// orientation needs none, so the listener stops.
		if(requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			startSensor();
		} else {
			stopSensor();
		}
		
	}
	
	/**
	 * Bypasses the override above, so the accelerometer listener is neither started nor stopped.
	 */
	public void setDirectRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
	}
	
	private boolean isOrientationPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

	}

	private boolean isOrientationLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Hands orientation back to the sensor once the device is held the way the current layout already is.
	private final SensorEventListener orientationListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

			// Absolute gravity components, truncated toward zero: x = -9.6 and y = 1.3 give cx 9
			// and cy 1, so the device reads as held on its side.
			int cx = (int) (event.values[0] < 0 ? event.values[0] * -1 : event.values[0]);
			int cy = (int) (event.values[1] < 0 ? event.values[1] * -1 : event.values[1]);

			Log.d("TEST","x : " + cx + "|y : " + cy + getClass().getName());

			// Equal values, such as both 6, fall to the portrait branch.
			if (cx > cy) {
				Log.d("TEST","x > y");
				if (isOrientationLandscape()) {
					Log.d("TEST","isOrientationLandscape");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			} else {
				Log.d("TEST","x <= y");
				if (isOrientationPortrait()) {
					Log.d("TEST","isOrientationPortrait");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	public void startSensor() {
		// Does nothing before onCreate has set both fields, or on a device without an
		// accelerometer; isRotation is then left as it was.
		if (mAccelerometer != null && mSensorManager != null)
			isRotation = mSensorManager.registerListener(orientationListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void stopSensor() {
		isRotation = false;
		if (mAccelerometer != null && mSensorManager != null)
			mSensorManager.unregisterListener(orientationListener, mAccelerometer);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The accelerometer rests while paused; isRotation keeps whether onResume starts it again.
		if (isRotation)
			mSensorManager.unregisterListener(orientationListener, mAccelerometer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRotation)
			startSensor();
	}
	
	/**
	 * On API 11 and later, hiding sets only SYSTEM_UI_FLAG_HIDE_NAVIGATION, and showing replaces
	 * the flags with SYSTEM_UI_FLAG_LAYOUT_STABLE, which drops the hide flag; on lower levels
	 * nothing changes.
	 */
	public void hideSystemNavigation(boolean hide) {
		if(versionCheck()){
			if(hide) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			} else {		
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
		}
		
		
	}
	private boolean versionCheck() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

}
