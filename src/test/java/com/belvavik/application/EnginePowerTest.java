/*
 * Robolectric tests for the Android services that EngineJNIActivity drives: wake and Wi-Fi locks,
 * vibration, connectivity broadcasts and the auto-rotate setting's effect on the requested
 * orientation. Each test reads the result back from Robolectric shadows of the system services or
 * from ShadowEngineJNILib.record(), the log of calls made into the engine. Work the activity
 * finishes later is waited out with EngineHost.idleUntil before asserting.
 */
package com.belvavik.application;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.Collections;

import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnginePowerTest extends EngineCase {

	/**
	 * Reassigned by launch before every test, so no test sees another's activity.
	 */
	EngineJNIActivity activity;

	@Before
	public void launch() {
		activity = EngineHost.launch(main()).get();
	}

	@Test
	public void wakeAndWifiLocksAreTakenOnceAndReleasedAndTheDeviceVibrates() throws Exception {
		// Read by reflection so the test checks the very lock object the activity toggles.
		Field field = EngineJNIActivity.class.getDeclaredField("wakeLock");
		field.setAccessible(true);
		PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) field.get(activity);
		// Two acquisitions and then one release must leave the lock free, so repeated
		// setWakeLock(true) calls must not stack.
		activity.setWakeLock(true);
		activity.setWakeLock(true);
		assertTrue(wakeLock.isHeld());
		activity.setWakeLock(false);
		assertFalse("not reference counted", wakeLock.isHeld());
		// The dim lock is a separate lock, so it is found through the shadow's latest wake lock
		// and not through the field.
		activity.acquireDimWakeLock();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		WifiManager wifi = activity.getApplicationContext().getSystemService(WifiManager.class);
		// This is the same twice-on, once-off check as the wake lock: the active count stays at 1
		// after two enables and drops to 0 after one disable.
		activity.setWifiLock(true);
		activity.setWifiLock(true);
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		activity.setWifiLock(false);
		assertEquals(0, shadowOf(wifi).getActiveLockCount());

		activity.vibrate(40);
		android.os.Vibrator vibrator = activity.getSystemService(android.os.Vibrator.class);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(40, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void connectivityChangesReachTheEngineAndTheWifiFlag() {
		// The flag is false before any connectivity broadcast.
		assertFalse(activity.isWifiConnectionActive());
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The engine call arrives later, so the loopers are idled until the record holds the call
		// exactly twice, and only then is the flag read.
		EngineHost.idleUntil("the change", () -> Collections.frequency(ShadowEngineJNILib.record(),
				"onInternetConnectionChanged(true)") == 2);
		assertTrue(activity.isWifiConnectionActive());
	}

	/** The orientation after auto-rotate is set on (1) or off (0) with requested asked. */
	int autoRotate(int requested, int on) {
		// The orientation is set before the setting changes, so the observer reacts to this
		// requested value.
		activity.setRequestedOrientation(requested);
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, on);
		activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
		// The condition is always true, so the call is used only to run the work the change
		// notification queued.
		EngineHost.idleUntil("the observer", () -> true);
		return activity.getRequestedOrientation();
	}

	@Test
	public void autoRotateOffPinsSensorOrientationsAndOnFreesThem() {
		// With auto-rotate off, a sensor orientation is pinned to its fixed one, for example
		// SENSOR_LANDSCAPE becomes LANDSCAPE. With it on, the fixed one is freed back to the
		// sensor form. USER stays unchanged.
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, autoRotate(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, 0));
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, autoRotate(SCREEN_ORIENTATION_SENSOR_PORTRAIT, 0));
		assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, autoRotate(SCREEN_ORIENTATION_LANDSCAPE, 1));
		assertEquals(SCREEN_ORIENTATION_SENSOR_PORTRAIT, autoRotate(SCREEN_ORIENTATION_PORTRAIT, 1));
		assertEquals(SCREEN_ORIENTATION_USER, autoRotate(SCREEN_ORIENTATION_USER, 0));
	}
}
