/*
 * The host's side of a launch under Robolectric (part of the stand-ins, not the program): starts
 * EngineJNIActivity the way Android starts it, gives its game view a surface the way the window
 * manager would, and runs the main looper while the engine stand-in works on its own thread.
 */
package com.belvavik.application;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class EngineHost {

	private EngineHost() {}

	/** Launches the activity with the given intent and waits until the engine drew its first frame and the splash is gone. */
	public static ActivityController<EngineJNIActivity> launch(Intent intent) {
		resetEngine();
		ActivityController<EngineJNIActivity> controller =
				Robolectric.buildActivity(EngineJNIActivity.class, intent).setup();
		awaitFirstFrame(controller.get());
		return controller;
	}

	/**
	 * Starts a new engine record, once an earlier launch's engine loop has ended and what it posted
	 * to the main looper has run. Robolectric runs no @Resetter of a shadow listed in
	 * robolectric.properties, so launch does this, and a test may too.
	 */
	public static void resetEngine() {
		ShadowEngineJNILib.reset();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowEngineJNILib.reset();
	}

	/** Runs the main looper until the engine's record holds the line. */
	public static void await(String line) {
		idleUntil(line, () -> ShadowEngineJNILib.record().contains(line));
	}

	/** Waits for the engine's view, gives it a surface and waits for the splash to be finished. */
	public static void awaitFirstFrame(final EngineJNIActivity activity) {
		idleUntil("the game view", () -> activity.gameView != null);
		attachSurface(activity);
		await("onSplashFinished()");
	}

	/** Calls the game view's surface callbacks: created, then changed to the display's size. */
	public static void attachSurface(EngineJNIActivity activity) {
		ShadowSurfaceView view = Shadow.extract(activity.gameView);
		SurfaceHolder holder = activity.gameView.getHolder();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		for (SurfaceHolder.Callback callback : new ArrayList<>(view.getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, dm.widthPixels, dm.heightPixels);
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
