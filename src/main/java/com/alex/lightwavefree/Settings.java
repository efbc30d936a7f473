/*
 * Provides a screen of eight seek bars that edit the wallpaper's options, held in static fields
 * that the wallpaper service also fills. Creation loads each option from shared preferences, or
 * its default when the key is absent, moves every bar to its value and labels the Spectr and Wave
 * bars with 1-based numbers. Moving a bar copies its progress into the matching field at once, but
 * nothing is stored until a button click saves the values or resets them to defaults, then closes
 * the screen. An interstitial ad is loaded at creation and after each close, and shown after a
 * click if ready.
 */
package com.alex.lightwavefree;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Settings extends Activity implements SeekBar.OnSeekBarChangeListener {
	public static final String APP_PREFERENCES_SPECTR = "spectr";
	public static final String APP_PREFERENCES_SPEED = "speed";
	public static final String APP_PREFERENCES_HEIGHT = "height";
	public static final String APP_PREFERENCES_WAVE = "wave";
	public static final String APP_PREFERENCES_SEGMENT = "segment";
	public static final String APP_PREFERENCES_POLARLIGHT = "polarlight";
	public static final String APP_PREFERENCES_BRIGHT = "bright";
	public static final String APP_PREFERENCES_TOUCH = "touch";
	public static final String APP_PREFERENCES = "mysettings";
	/**
	 * Each option has a current value and a default whose name ends in 0; the defaults are
	 * assigned in onCreate, with the same numbers the service assigns.
	 */
	public static int Spectr, Spectr0, Speed, Speed0, Height, Height0, Wave,
			Wave0, Segment, Segment0, PolarLight, PolarLight0, Bright, Bright0,
			Touch, Touch0;
	/**
	 * Static so the wallpaper service can open the same preferences file, and onClick writes back
	 * through it.
	 */
	static SharedPreferences mSettings;
	SeekBar BarSpectr, BarSpeed, BarHeight, BarWave, BarSegment, BarPolarLight,
			BarBright, BarTouch;
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.options);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Each closed ad starts a fresh load, so a later click can show another one.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		// The first load starts at creation so an ad may be ready by the time a button is clicked.
		requestNewInterstitial();

		Spectr0 = 2;
		Speed0 = 13;
		Height0 = 10;
		Wave0 = 19;
		Segment0 = 50;
		PolarLight0 = 13;
		Bright0 = 0;
		Touch0 = 13;

		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		if (mSettings.contains(APP_PREFERENCES_SPECTR)) {
			Spectr = mSettings.getInt(APP_PREFERENCES_SPECTR, 0);
		} else
			Spectr = Spectr0;

		if (mSettings.contains(APP_PREFERENCES_SPEED)) {
			Speed = mSettings.getInt(APP_PREFERENCES_SPEED, 0);
		} else
			Speed = Speed0;

		if (mSettings.contains(APP_PREFERENCES_HEIGHT)) {
			Height = mSettings.getInt(APP_PREFERENCES_HEIGHT, 0);
		} else
			Height = Height0;

		if (mSettings.contains(APP_PREFERENCES_WAVE)) {
			Wave = mSettings.getInt(APP_PREFERENCES_WAVE, 0);
		} else
			Wave = Wave0;

		if (mSettings.contains(APP_PREFERENCES_SEGMENT)) {
			Segment = mSettings.getInt(APP_PREFERENCES_SEGMENT, 0);
		} else
			Segment = Segment0;

		if (mSettings.contains(APP_PREFERENCES_POLARLIGHT)) {
			PolarLight = mSettings.getInt(APP_PREFERENCES_POLARLIGHT, 0);
		} else
			PolarLight = PolarLight0;

		if (mSettings.contains(APP_PREFERENCES_BRIGHT)) {
			Bright = mSettings.getInt(APP_PREFERENCES_BRIGHT, 0);
		} else
			Bright = Bright0;

		if (mSettings.contains(APP_PREFERENCES_TOUCH)) {
			Touch = mSettings.getInt(APP_PREFERENCES_TOUCH, 0);
		} else
			Touch = Touch0;

		// Brightness above 5 falls back to its default of 0, matching the service's check.
		if (Bright > 5)
			Bright = Bright0;

		// Listeners are attached before the bars are moved below, so each setProgress that changes
		// a bar also runs onProgressChanged, which copies the bar's own progress back into the
		// field; a stored value beyond a bar's maximum thus ends up as the bar's clamped value.
		BarSpectr = (SeekBar) findViewById(R.id.seekBar1);
		BarSpectr.setOnSeekBarChangeListener(this);

		BarSpeed = (SeekBar) findViewById(R.id.seekBar2);
		BarSpeed.setOnSeekBarChangeListener(this);

		BarHeight = (SeekBar) findViewById(R.id.seekBar3);
		BarHeight.setOnSeekBarChangeListener(this);

		BarWave = (SeekBar) findViewById(R.id.seekBar4);
		BarWave.setOnSeekBarChangeListener(this);

		BarSegment = (SeekBar) findViewById(R.id.seekBar5);
		BarSegment.setOnSeekBarChangeListener(this);

		BarPolarLight = (SeekBar) findViewById(R.id.seekBar6);
		BarPolarLight.setOnSeekBarChangeListener(this);

		BarBright = (SeekBar) findViewById(R.id.seekBar7);
		BarBright.setOnSeekBarChangeListener(this);

		BarTouch = (SeekBar) findViewById(R.id.seekBar8);
		BarTouch.setOnSeekBarChangeListener(this);

		BarSpectr.setProgress(Spectr);
		BarSpeed.setProgress(Speed);
		BarHeight.setProgress(Height);
		BarWave.setProgress(Wave);
		BarSegment.setProgress(Segment);
		BarPolarLight.setProgress(PolarLight);
		BarBright.setProgress(Bright);
		BarTouch.setProgress(Touch);

		TextView text = (TextView) findViewById(R.id.textView1);
		// Labels count from 1: a Spectr progress of 2 shows as Spectr 3.
		text.setText("Spectr " + String.valueOf(Spectr + 1));

		TextView text1 = (TextView) findViewById(R.id.textView4);
		text1.setText("Wave " + String.valueOf(Wave + 1));
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * fromUser is not checked, so programmatic setProgress calls update the fields too; the value
	 * comes from the stored bar field, and only the Spectr and Wave cases refresh a label.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekBar1: {
			Spectr = BarSpectr.getProgress();
			TextView text = (TextView) findViewById(R.id.textView1);
			text.setText("Spectr " + String.valueOf(Spectr + 1));
			break;
		}
		case R.id.seekBar2: {
			Speed = BarSpeed.getProgress();
			break;
		}
		case R.id.seekBar3: {
			Height = BarHeight.getProgress();
			break;
		}
		case R.id.seekBar4: {
			Wave = BarWave.getProgress();
			TextView text = (TextView) findViewById(R.id.textView4);
			text.setText("Wave " + String.valueOf(Wave + 1));
			break;
		}
		case R.id.seekBar5: {
			Segment = BarSegment.getProgress();
			break;
		}
		case R.id.seekBar6: {
			PolarLight = BarPolarLight.getProgress();
			break;
		}
		case R.id.seekBar7: {
			Bright = BarBright.getProgress();
			break;
		}
		case R.id.seekBar8: {
			Touch = BarTouch.getProgress();
			break;
		}
		}
	}

	/**
	 * At the start of any drag every bar and both labels are set from the static fields, so the
	 * screen re-syncs with whatever values those fields hold.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		BarSpectr.setProgress(Spectr);
		TextView text = (TextView) findViewById(R.id.textView1);
		text.setText("Spectr " + String.valueOf(Spectr + 1));
		BarSpeed.setProgress(Speed);
		BarHeight.setProgress(Height);
		BarWave.setProgress(Wave);
		TextView text1 = (TextView) findViewById(R.id.textView4);
		text1.setText("Wave " + String.valueOf(Wave + 1));
		BarSegment.setProgress(Segment);
		BarPolarLight.setProgress(PolarLight);
		BarBright.setProgress(Bright);
		BarTouch.setProgress(Touch);

	}

	/**
	 * Reads the released bar once more, giving its field the final position in the same way
	 * onProgressChanged does.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekBar1: {
			Spectr = BarSpectr.getProgress();
			TextView text = (TextView) findViewById(R.id.textView1);
			text.setText("Spectr " + String.valueOf(Spectr + 1));
			break;
		}
		case R.id.seekBar2: {
			Speed = BarSpeed.getProgress();
			break;
		}
		case R.id.seekBar3: {
			Height = BarHeight.getProgress();
			break;
		}
		case R.id.seekBar4: {
			Wave = BarWave.getProgress();
			TextView text = (TextView) findViewById(R.id.textView4);
			text.setText("Wave " + String.valueOf(Wave + 1));
			break;
		}
		case R.id.seekBar5: {
			Segment = BarSegment.getProgress();
			break;
		}
		case R.id.seekBar6: {
			PolarLight = BarPolarLight.getProgress();
			break;
		}
		case R.id.seekBar7: {
			Bright = BarBright.getProgress();
			break;
		}
		case R.id.seekBar8: {
			Touch = BarTouch.getProgress();
			break;
		}
		}
	}

	/**
	 * The editor is opened before the switch so both buttons share it; a click from any other view
	 * skips to the ad check.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onClick(View v) {
		SharedPreferences.Editor editor = mSettings.edit();
		switch (v.getId()) {
		case R.id.button1: {
			editor.putInt(APP_PREFERENCES_SPECTR, Spectr);
			editor.putInt(APP_PREFERENCES_SPEED, Speed);
			editor.putInt(APP_PREFERENCES_HEIGHT, Height);
			editor.putInt(APP_PREFERENCES_WAVE, Wave);
			editor.putInt(APP_PREFERENCES_SEGMENT, Segment);
			editor.putInt(APP_PREFERENCES_POLARLIGHT, PolarLight);
			editor.putInt(APP_PREFERENCES_BRIGHT, Bright);
			editor.putInt(APP_PREFERENCES_TOUCH, Touch);
			// apply queues the write without blocking, and the screen then closes.
			editor.apply();
			finish();
			break;
		}
		case R.id.button2: {
			// Reset puts every field back to its default and stores those, so later loads find the
			// keys present instead of falling back.
			Spectr = Spectr0;
			Speed = Speed0;
			Height = Height0;
			Wave = Wave0;
			Segment = Segment0;
			PolarLight = PolarLight0;
			Bright = Bright0;
			Touch = Touch0;

			editor.putInt(APP_PREFERENCES_SPECTR, Spectr);
			editor.putInt(APP_PREFERENCES_SPEED, Speed);
			editor.putInt(APP_PREFERENCES_HEIGHT, Height);
			editor.putInt(APP_PREFERENCES_WAVE, Wave);
			editor.putInt(APP_PREFERENCES_SEGMENT, Segment);
			editor.putInt(APP_PREFERENCES_POLARLIGHT, PolarLight);
			editor.putInt(APP_PREFERENCES_BRIGHT, Bright);
			editor.putInt(APP_PREFERENCES_TOUCH, Touch);
			editor.apply();

			finish();
			break;
		}
		}

		// Runs after either button, so an ad that has already loaded appears as the screen closes.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}
}
