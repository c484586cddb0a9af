/*
 * Looks up the system vibrator through the given context and vibrates for the given milliseconds.
 * Does nothing when there is no such service or no vibrator hardware.
 */
package com.belvavik.application;

import android.content.Context;

/**
 * Vibrates the device for the engine.
 */
public class Vibrator {

	private final EngineJNIActivity activity;

	public Vibrator(EngineJNIActivity activity) {
		this.activity = activity;
	}

	public void vibrate(Context context, int durationMs) {
		android.os.Vibrator vibrator = (android.os.Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator())
			vibrator.vibrate(durationMs);
	}
}
