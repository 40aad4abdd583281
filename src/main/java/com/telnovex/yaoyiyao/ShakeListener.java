package com.telnovex.yaoyiyao;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：加速度超过两倍重力时回调 onShake
 */
public class ShakeListener implements SensorEventListener {
	private static final double SHAKE_ACCELERATION = SensorManager.GRAVITY_EARTH * 2;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	public void stop() {
		sensorManager.unregisterListener(this);
	}
	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		if (onShakeListener != null && Math.sqrt(x * x + y * y + z * z) > SHAKE_ACCELERATION) {
			onShakeListener.onShake();
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	public interface OnShakeListener {
		void onShake();
	}
}
