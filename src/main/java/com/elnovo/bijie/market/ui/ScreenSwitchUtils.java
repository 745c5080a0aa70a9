/*
 * Turns the screen with the device. start keeps the activity and registers for accelerometer
 * readings. Each reading may then ask that activity for landscape or portrait. stop unregisters
 * and clears the activity, so late readings do nothing. The sensor manager holds this listener
 * until stop is called.
 */
package com.elnovo.bijie.market.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.elnovo.bijie.market.model.MarketModel;

/**
 * Follows the device's rotation while the detail page of one product is visible: held sideways
 * the page turns to landscape, held upright back to portrait.
 */
public class ScreenSwitchUtils implements SensorEventListener {

	/** How far gravity must lean to one axis, in m/s², before the page turns. */
	private static final float TILT = 6f;

	private final SensorManager sensorManager;
	private Activity activity;

	private ScreenSwitchUtils(Context context, MarketModel marketModel) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public static ScreenSwitchUtils init(Context context, MarketModel marketModel) {
		return new ScreenSwitchUtils(context, marketModel);
	}

	public void start(Activity activity) {
		this.activity = activity;
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer no readings arrive, so the page keeps its
		// orientation.
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
		activity = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		if (activity == null) {
			return;
		}
		// Only a clear lean turns the page: gravity above TILT on one axis and stronger than on
		// the other. Held sideways, x is near ±9.8 and y near 0, giving landscape, or reverse
		// landscape when x is negative. Lying flat, both are near 0 and nothing changes.
		if (Math.abs(x) > TILT && Math.abs(x) > Math.abs(y)) {
			activity.setRequestedOrientation(x > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		} else if (Math.abs(y) > TILT && Math.abs(y) > Math.abs(x)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
