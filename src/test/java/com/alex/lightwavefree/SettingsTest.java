/*
 * Checks the Settings activity under Robolectric. It opens from shared preferences, with defaults
 * for missing keys, and its static fields and labels follow bar changes. Its two buttons save or
 * reset all eight values and then finish, and a press shows the ready interstitial. BARS, KEYS and
 * DEFAULTS are parallel, so index n names the same setting in each.
 */
package com.alex.lightwavefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static final int[] BARS = { R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4,
			R.id.seekBar5, R.id.seekBar6, R.id.seekBar7, R.id.seekBar8 };
	private static final String[] KEYS = { Settings.APP_PREFERENCES_SPECTR,
			Settings.APP_PREFERENCES_SPEED, Settings.APP_PREFERENCES_HEIGHT,
			Settings.APP_PREFERENCES_WAVE, Settings.APP_PREFERENCES_SEGMENT,
			Settings.APP_PREFERENCES_POLARLIGHT, Settings.APP_PREFERENCES_BRIGHT,
			Settings.APP_PREFERENCES_TOUCH };
	/**
	 * The progress each bar shows when its key is missing.
	 */
	private static final int[] DEFAULTS = { 2, 13, 10, 19, 50, 13, 0, 13 };

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Settings.APP_PREFERENCES,
				Context.MODE_PRIVATE);
	}

	private static Settings open() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	private static int progress(Settings settings, int bar) {
		return ((SeekBar) settings.findViewById(bar)).getProgress();
	}

	private static String label(Settings settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	private static int[] statics() {
		return new int[] { Settings.Spectr, Settings.Speed, Settings.Height, Settings.Wave,
				Settings.Segment, Settings.PolarLight, Settings.Bright, Settings.Touch };
	}

	@Test
	public void opensWithSavedValuesAndDefaultsForMissingKeys() {
		prefs().edit().putInt(Settings.APP_PREFERENCES_SPECTR, 7)
				.putInt(Settings.APP_PREFERENCES_WAVE, 30).putInt(Settings.APP_PREFERENCES_SPEED, 40)
				.commit();
		Settings settings = open();
		int[] expected = DEFAULTS.clone();
		expected[0] = 7;
		expected[1] = 40;
		expected[3] = 30;
		for (int n = 0; n < BARS.length; n++)
			assertEquals(KEYS[n], expected[n], progress(settings, BARS[n]));
		// Labels show progress plus one: the saved Spectr 7 reads "Spectr 8" and Wave 30 reads
		// "Wave 31".
		assertEquals("Spectr 8", label(settings, R.id.textView1));
		assertEquals("Wave 31", label(settings, R.id.textView4));
	}

	@Test
	public void savedBrightAboveFiveShowsTheDefault() {
		prefs().edit().putInt(Settings.APP_PREFERENCES_BRIGHT, 9).commit();
		Settings settings = open();
		// A saved Bright of 9 is out of range, so both the bar and the static field fall back to
		// the default 0.
		assertEquals(0, progress(settings, R.id.seekBar7));
		assertEquals(0, Settings.Bright);
	}

	@Test
	public void draggingABarChangesItsValueAndLabel() {
		Settings settings = open();
		int[] values = { 15, 30, 60, 40, 5, 80, 4, 99 };
		for (int n = 0; n < BARS.length; n++) {
			SeekBar bar = settings.findViewById(BARS[n]);
			// Each change is wrapped in start and stop tracking, as a user's drag would be. The
			// statics must already follow once the stop callback returns.
			settings.onStartTrackingTouch(bar);
			bar.setProgress(values[n]);
			settings.onStopTrackingTouch(bar);
		}
		assertEquals(Arrays.toString(values), Arrays.toString(statics()));
		// Progress 15 is labelled 16, and 40 is labelled 41.
		assertEquals("Spectr 16", label(settings, R.id.textView1));
		assertEquals("Wave 41", label(settings, R.id.textView4));
	}

	@Test
	public void saveStoresEveryBarAndFinishes() {
		Settings settings = open();
		((SeekBar) settings.findViewById(R.id.seekBar3)).setProgress(77);
		((SeekBar) settings.findViewById(R.id.seekBar7)).setProgress(3);
		// button1 stores what each bar shows, even progress that was set without the tracking
		// callbacks, and closes the activity.
		settings.findViewById(R.id.button1).performClick();
		int[] expected = DEFAULTS.clone();
		expected[2] = 77;
		expected[6] = 3;
		for (int n = 0; n < KEYS.length; n++)
			assertEquals(KEYS[n], expected[n], prefs().getInt(KEYS[n], -1));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void resetRestoresTheDefaultsAndFinishes() {
		prefs().edit().putInt(Settings.APP_PREFERENCES_TOUCH, 90)
				.putInt(Settings.APP_PREFERENCES_SPECTR, 11).commit();
		Settings settings = open();
		settings.findViewById(R.id.button2).performClick();
		// Reset overwrites both the statics and the stored keys, including keys that held other
		// values.
		assertEquals(Arrays.toString(DEFAULTS), Arrays.toString(statics()));
		for (int n = 0; n < KEYS.length; n++)
			assertEquals(KEYS[n], DEFAULTS[n], prefs().getInt(KEYS[n], -1));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aButtonShowsTheReadyAdAndAsksForTheNext() throws Exception {
		Settings settings = open();
		// The activity's own listener is read from the stub's private field. The wrapper can then
		// count closes and still run that listener, which asks for the next ad.
		Field field = settings.mInterstitialAd.getClass().getDeclaredField("listener");
		field.setAccessible(true);
		final AdListener own = (AdListener) field.get(settings.mInterstitialAd);
		final int[] closed = { 0 };
		settings.mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				closed[0]++;
				own.onAdClosed();
			}
		});
		assertTrue(settings.mInterstitialAd.isLoaded());
		settings.findViewById(R.id.button1).performClick();
		// The stub's show() reports one close at once. isLoaded being true afterwards shows that
		// the activity loaded another ad.
		assertEquals(1, closed[0]);
		assertTrue(settings.mInterstitialAd.isLoaded());
	}
}
