/*
 * Runs a live wallpaper drawn with OpenGL ES 2.0 and feeds it device tilt and saved options. At
 * creation the service registers for orientation readings, loads eight integer options from shared
 * preferences into static fields of Settings, using the defaults when a key is absent, and gives
 * MyClassRenderer the screen size. Each orientation event overwrites the static az and ay fields,
 * which other code can read at any time. Each engine gets its own renderer, drawn continuously,
 * and receives the wallpaper's touch events.
 */
package com.alex.lightwavefree;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class LwpService extends GLWallpaperService implements SensorEventListener {
	/**
	 * Static so code outside the service can reach the sensor objects; set in onCreate and used
	 * again in onDestroy to unregister this listener.
	 */
	public static SensorManager mSensorManager;
	public static Sensor mOrientation;
	/**
	 * Latest scaled orientation readings, replaced on every sensor event; both stay 0 until the
	 * first event arrives.
	 */
	public static float az;
	public static float ay;

	@Override
	public void onCreate() {
		super.onCreate();

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_FASTEST);
		mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_GAME);

		Settings.mSettings = getSharedPreferences(Settings.APP_PREFERENCES,
				Context.MODE_PRIVATE);

		// Defaults are assigned here as well because the settings screen may not have run in this
		// process, and the fallbacks below read them.
		Settings.Spectr0 = 2;
		Settings.Speed0 = 13;
		Settings.Height0 = 10;
		Settings.Wave0 = 19;
		Settings.Segment0 = 50;
		Settings.PolarLight0 = 13;
		Settings.Bright0 = 0;
		Settings.Touch0 = 13;

		if (Settings.mSettings.contains(Settings.APP_PREFERENCES_SPECTR)) {
			Settings.Spectr = Settings.mSettings.getInt(
					Settings.APP_PREFERENCES_SPECTR, 0);
		} else
			Settings.Spectr = Settings.Spectr0;

		if (Settings.mSettings.contains(Settings.APP_PREFERENCES_SPEED)) {
			Settings.Speed = Settings.mSettings.getInt(
					Settings.APP_PREFERENCES_SPEED, 0);
		} else
			Settings.Speed = Settings.Speed0;

		if (Settings.mSettings.contains(Settings.APP_PREFERENCES_HEIGHT)) {
			Settings.Height = Settings.mSettings.getInt(
					Settings.APP_PREFERENCES_HEIGHT, 0);
		} else
			Settings.Height = Settings.Height0;

		if (Settings.mSettings.contains(Settings.APP_PREFERENCES_WAVE)) {
			Settings.Wave = Settings.mSettings.getInt(Settings.APP_PREFERENCES_WAVE,
					0);
		} else
			Settings.Wave = Settings.Wave0;

		if (Settings.mSettings.contains(Settings.APP_PREFERENCES_SEGMENT)) {
			Settings.Segment = Settings.mSettings.getInt(
					Settings.APP_PREFERENCES_SEGMENT, 0);
		} else
			Settings.Segment = Settings.Segment0;

		if (Settings.mSettings.contains(Settings.APP_PREFERENCES_POLARLIGHT)) {
			Settings.PolarLight = Settings.mSettings.getInt(
					Settings.APP_PREFERENCES_POLARLIGHT, 0);
		} else
			Settings.PolarLight = Settings.PolarLight0;

		if (Settings.mSettings.contains(Settings.APP_PREFERENCES_BRIGHT)) {
			Settings.Bright = Settings.mSettings.getInt(
					Settings.APP_PREFERENCES_BRIGHT, 0);
		} else
			Settings.Bright = Settings.Bright0;

		if (Settings.mSettings.contains(Settings.APP_PREFERENCES_TOUCH)) {
			Settings.Touch = Settings.mSettings.getInt(
					Settings.APP_PREFERENCES_TOUCH, 0);
		} else
			Settings.Touch = Settings.Touch0;

		// A stored brightness above 5 falls back to the default, so a saved 7 becomes 0.
		if (Settings.Bright > 5)
			Settings.Bright = Settings.Bright0;

		// The renderer's size fields receive the display's pixel size before any engine is
		// created.
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		MyClassRenderer.width0 = displaymetrics.widthPixels;
		MyClassRenderer.height0 = displaymetrics.heightPixels;
	}

	@Override
	public void onDestroy() {
		mSensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new MyClassEngine();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Scaled pitch and roll from the orientation sensor
		az = event.values[1] * 0.0045f;
		// Roll is scaled more strongly than pitch: a 45 degree roll gives 0.45, while a 45 degree
		// pitch gives about 0.2.
		ay = event.values[2] * 0.01f;
	}

	class MyClassEngine extends GLEngine {
		private MyClassRenderer renderer;

		public MyClassEngine() {
			super();
			// Asks for an OpenGL ES 2.0 context before the renderer is attached.
			setEGLContextClientVersion(2);
			renderer = new MyClassRenderer();
			setRenderer(renderer);
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Touches go straight to this engine's own renderer.
			renderer.onTouchEvent(event);
		}
	}
}
