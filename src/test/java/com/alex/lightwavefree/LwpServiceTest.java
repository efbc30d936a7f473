/*
 * Drives the live wallpaper under Robolectric. start() creates the service and its engine, pulls
 * the engine's renderer out by reflection and calls its surface callbacks by hand. frames() then
 * renders with onDrawFrame, so the tests can read the renderer's private buffers and its static
 * ripple grid. The tests cover settings loading and sensor registration, frames that change with
 * time and settings, tilt that moves the camera, and a touch that raises a ripple that fades.
 */
package com.alex.lightwavefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LwpServiceTest {
	private LwpService service;
	private LwpService.MyClassEngine engine;
	private MyClassRenderer renderer;

	/**
	 * A null target reads a static field, as ripple() does for xy_move.
	 */
	private static Object read(Class<?> type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/**
	 * commit writes synchronously, so a service created right after already sees the value.
	 */
	private static void save(String key, int value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Settings.APP_PREFERENCES,
				Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
	}

	/** Starts the service and its engine, then gives the renderer a surface of the display's size. */
	private void start() throws Exception {
		service = Robolectric.setupService(LwpService.class);
		engine = (LwpService.MyClassEngine) service.onCreateEngine();
		renderer = (MyClassRenderer) read(LwpService.MyClassEngine.class, engine, "renderer");
		renderer.onSurfaceCreated(null, null);
		// width0 and height0 are statics that the service sets from the display size. The surface
		// therefore matches the screen that touch coordinates are measured in.
		renderer.onSurfaceChanged(null, MyClassRenderer.width0, MyClassRenderer.height0);
	}

	private void frames(int count) {
		for (int n = 0; n < count; n++)
			renderer.onDrawFrame(null);
	}

	/**
	 * get reads from the current position, so it needs position 0 and throws
	 * BufferUnderflowException otherwise. Rewinding keeps the next read valid.
	 */
	private float[] buffer(String name) throws Exception {
		FloatBuffer buffer = (FloatBuffer) read(MyClassRenderer.class, renderer, name);
		float[] values = new float[buffer.capacity()];
		buffer.get(values);
		buffer.position(0);
		return values;
	}

	/** Every third value of the vertex buffer: z, which the touch ripple leaves alone. */
	private float[] heights() throws Exception {
		float[] vertex = buffer("vertexBuffer"), z = new float[vertex.length / 3];
		for (int k = 0; k < z.length; k++)
			z[k] = vertex[3 * k + 2];
		return z;
	}

	/** The largest ripple in each column, over all grid rows. */
	private static float[] ripple() throws Exception {
		float[][] move = (float[][]) read(MyClassRenderer.class, null, "xy_move");
		float[] columns = new float[move[0].length];
		for (float[] row : move)
			for (int i = 0; i < row.length; i++)
				columns[i] = Math.max(columns[i], Math.abs(row[i]));
		return columns;
	}

	private static float max(float[] values) {
		float max = 0;
		for (float v : values)
			max = Math.max(max, v);
		return max;
	}

	@Test
	public void startLoadsSettingsScreenSizeAndSensor() {
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensorManager()).addSensor(orientation);
		save(Settings.APP_PREFERENCES_SPECTR, 7);
		save(Settings.APP_PREFERENCES_BRIGHT, 6);
		service = Robolectric.setupService(LwpService.class);
		// Only Spectr takes its saved 7. Bright stays 0 despite the saved 6, since values above 5
		// fall back to the default, and the other six settings are defaults.
		assertEquals(Arrays.toString(new int[] { 7, 13, 10, 19, 50, 13, 0, 13 }),
				Arrays.toString(new int[] { Settings.Spectr, Settings.Speed, Settings.Height,
						Settings.Wave, Settings.Segment, Settings.PolarLight, Settings.Bright,
						Settings.Touch }));
		DisplayMetrics display = service.getResources().getDisplayMetrics();
		assertEquals(display.widthPixels, MyClassRenderer.width0);
		assertEquals(display.heightPixels, MyClassRenderer.height0);
		assertTrue(shadowOf(sensorManager()).hasListener(service, orientation));
		service.onDestroy();
		assertFalse(shadowOf(sensorManager()).hasListener(service, orientation));
	}

	@Test
	public void engineDrawsFramesThatFollowTheSettings() throws Exception {
		start();
		GLSurfaceView view = (GLSurfaceView) read(GLWallpaperService.GLEngine.class, engine,
				"glSurfaceView");
		assertSame(renderer, read(GLSurfaceView.class, view, "mRenderer"));
		assertSame(engine.getSurfaceHolder(), view.getHolder());
		// After two frames, one more frame must change both colours and vertices, so time advances
		// each frame at the default Speed of 13.
		frames(2);
		float[] colors = buffer("colorBuffer"), vertices = buffer("vertexBuffer");
		frames(1);
		for (float v : buffer("vertexBuffer"))
			assertTrue(Float.isFinite(v));
		for (float v : buffer("colorBuffer"))
			assertTrue(Float.isFinite(v));
		assertFalse(Arrays.equals(colors, buffer("colorBuffer")));
		assertFalse(Arrays.equals(vertices, buffer("vertexBuffer")));

		// With Speed 0 the phases stand still, so only the settings change the frame.
		Settings.Speed = 0;
		frames(1);
		colors = buffer("colorBuffer");
		float[] heights = heights();
		frames(1);
		assertTrue(Arrays.equals(colors, buffer("colorBuffer")));
		// Spectr recolours the grid without touching the z heights, while Wave changes the
		// heights.
		Settings.Spectr = 9;
		frames(1);
		assertFalse(Arrays.equals(colors, buffer("colorBuffer")));
		assertTrue(Arrays.equals(heights, heights()));
		Settings.Wave = 30;
		frames(1);
		assertFalse(Arrays.equals(heights, heights()));

		Thread glThread = (Thread) read(GLSurfaceView.class, view, "mGLThread");
		assertTrue(glThread.isAlive());
		// GLSurfaceView's detach waits for its GL thread to exit, so the thread is already dead
		// when onDestroy returns.
		engine.onDestroy();
		assertFalse(glThread.isAlive());
	}

	@Test
	public void tiltOrbitsTheCamera() throws Exception {
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensorManager()).addSensor(orientation);
		start();
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] { 0, -90, 45 }).build());
		// Pitch -90 and roll 45 from the sensor become az -0.405 and ay 0.45.
		assertEquals(-0.405f, LwpService.az, 1e-6f);
		assertEquals(0.45f, LwpService.ay, 1e-6f);
		frames(1);
		float x = (float) read(MyClassRenderer.class, renderer, "xCamera");
		float y = (float) read(MyClassRenderer.class, renderer, "yCamera");
		float z = (float) read(MyClassRenderer.class, renderer, "zCamera");
		// The camera lies on a sphere of radius 2.5: x = 2.5·sin(ay), y = 2.5·cos(ay)·sin(-az), z
		// = 2.5·cos(ay)·cos(-az). With these angles that is about (1.087, 0.887, 2.069).
		assertEquals(2.5 * Math.sin(0.45), x, 1e-4);
		assertEquals(2.5 * Math.cos(0.45) * Math.sin(0.405), y, 1e-4);
		assertEquals(2.5 * Math.cos(0.45) * Math.cos(0.405), z, 1e-4);
	}

	private void touchCentre() {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				MyClassRenderer.width0 / 2f, MyClassRenderer.height0 / 2f, 0);
		engine.onTouchEvent(down);
		down.recycle();
	}

	@Test
	public void touchRaisesARippleThatFades() throws Exception {
		start();
		// onCreate is called by hand to turn touches on. A cleared FLAG_NOT_TOUCHABLE shows that
		// setTouchEventsEnabled took effect.
		engine.onCreate(engine.getSurfaceHolder());
		int flags = (int) read(WallpaperService.Engine.class, engine, "mWindowFlags");
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		frames(2);
		touchCentre();
		frames(5);
		float[] columns = ripple();
		float peak = max(columns);
		assertTrue(peak > 0.01f);
		// The centre of the screen is column 25 of 0..50; the ends never move.
		assertTrue(columns[25] > 0.5f * peak);
		assertEquals(0f, columns[0], 0f);
		assertEquals(0f, columns[50], 0f);
		// After 100 more frames every column must fall below 5% of the peak, so the ripple decays
		// rather than persisting.
		frames(100);
		assertTrue(max(ripple()) < 0.05f * peak);
	}

	@Test
	public void brightFiveDrawsAndTakesTouches() throws Exception {
		// 5 is kept, unlike the 6 in the first test, so this covers the highest accepted Bright.
		save(Settings.APP_PREFERENCES_BRIGHT, 5);
		start();
		frames(2);
		touchCentre();
		frames(5);
		assertTrue(max(ripple()) > 0.01f);
	}
}
