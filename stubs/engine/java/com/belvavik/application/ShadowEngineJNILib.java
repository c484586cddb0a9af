/*
 * Stand-in for the native engine (not the engine): under Robolectric it implements EngineJNILib's
 * natives. It records every call it receives, in order, one line each, prints it, and runs a
 * plain engine loop: run() asks for the view, reports the first frame once a surface exists and
 * drains the activity's events whenever they are signalled, until setCloseMessage() (false) or a
 * restart asked with requestRestart() (true).
 */
package com.belvavik.application;

import android.content.res.AssetManager;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(EngineJNILib.class)
public class ShadowEngineJNILib {

	/** One launch's state; a reset abandons it, which lets a loop still running end. */
	private static final class Engine {
		final List<String> record = new ArrayList<>();
		EngineJNIActivity activity;
		Thread thread;
		boolean surface, events, close, restart, uiThreadDone, abandoned;
	}

	private static Engine engine = new Engine();
	/** The engine a loop thread works for, so that a loop abandoned by a reset records into its own. */
	private static final ThreadLocal<Engine> bound = new ThreadLocal<>();

	private static Engine current() {
		Engine e = bound.get();
		return e != null ? e : engine;
	}

	/** Starts a new record; a loop still running ends, and is waited for (EngineHost.resetEngine calls it: Robolectric resets no shadow listed in robolectric.properties). */
	public static void reset() {
		Engine old = engine;
		synchronized (old) {
			old.abandoned = true;
			old.notifyAll();
		}
		engine = new Engine();
		if (old.thread != null && old.thread != Thread.currentThread())
			try {
				old.thread.join(5000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
	}

	/** Adds a line to the record and prints it. */
	public static void record(String name, Object... args) {
		String line = name + Arrays.deepToString(args).replaceFirst("^\\[", "(").replaceFirst("]$", ")");
		Engine e = current();
		synchronized (e) {
			e.record.add(line);
		}
		System.out.println("engine: " + line);
	}

	/** The record so far. */
	public static List<String> record() {
		Engine e = current();
		synchronized (e) {
			return new ArrayList<>(e.record);
		}
	}

	/** Asks the engine loop to end its run with a restart. */
	public static void requestRestart() {
		Engine e = current();
		synchronized (e) {
			e.restart = true;
			e.notifyAll();
		}
	}

	@Implementation
	protected static void __staticInitializer__() {}

	@Implementation
	protected static void create(EngineJNIActivity activity, AssetManager assets, String obbPath, String mainPack, boolean isReloading) {
		current().activity = activity;
		record("create", obbPath, mainPack, isReloading);
	}

	@Implementation
	protected static void preInit() {
		record("preInit");
	}

	@Implementation
	protected static boolean init() {
		if (bound.get() == null) {
			bound.set(engine);
			engine.thread = Thread.currentThread();
		}
		record("init");
		return true;
	}

	@Implementation
	protected static boolean run() throws InterruptedException {
		record("run");
		Engine e = current();
		synchronized (e) {
			e.surface = false;
		}
		record("createView", false);
		e.activity.createView(false);

		boolean framed = false;
		while (true) {
			boolean drain, frame;
			synchronized (e) {
				while (!e.abandoned && !e.close && !e.restart && !e.events && (framed || !e.surface))
					e.wait();
				if (e.abandoned || e.close || e.restart) {
					boolean restart = e.restart && !e.abandoned;
					e.close = e.restart = false;
					return restart;
				}
				drain = e.events;
				e.events = false;
				frame = !framed && e.surface;
			}
			if (frame) {
				framed = true;
				record("onFirstFrameRendered");
				e.activity.onFirstFrameRendered();
			}
			if (drain)
				e.activity.executeEvents();
		}
	}

	@Implementation
	protected static void eventQueued() {
		Engine e = current();
		synchronized (e) {
			e.events = true;
			e.notifyAll();
		}
	}

	@Implementation
	protected static void setCloseMessage() {
		record("setCloseMessage");
		Engine e = current();
		synchronized (e) {
			e.close = true;
			e.notifyAll();
		}
	}

	@Implementation
	protected static void doneUiThread() {
		record("doneUiThread");
		Engine e = current();
		synchronized (e) {
			e.uiThreadDone = true;
			e.notifyAll();
		}
	}

	@Implementation
	protected static void waitUiThreadDone() throws InterruptedException {
		record("waitUiThreadDone");
		Engine e = current();
		synchronized (e) {
			while (!e.uiThreadDone && !e.abandoned)
				e.wait();
			e.uiThreadDone = false;
		}
	}

	@Implementation
	protected static void surfaceCreated(Surface surface) {
		record("surfaceCreated", surface != null);
		Engine e = current();
		synchronized (e) {
			e.surface = true;
			e.notifyAll();
		}
	}

	@Implementation
	protected static void surfaceDestroyed(Surface surface) {
		record("surfaceDestroyed", surface != null);
		Engine e = current();
		synchronized (e) {
			e.surface = false;
		}
	}

	@Implementation
	protected static void surfaceChanged(Surface surface, int format, int width, int height) {
		record("surfaceChanged", surface != null, format, width, height);
	}

	@Implementation
	protected static void surfaceRedrawNeeded(Surface surface) {
		record("surfaceRedrawNeeded", surface != null);
	}

	@Implementation
	protected static void surfaceRedrawNeededAsync(Surface surface, Runnable finished) {
		record("surfaceRedrawNeededAsync", surface != null);
		finished.run();
	}

	@Implementation
	protected static void done() {
		record("done");
	}

	@Implementation
	protected static void destroy() {
		record("destroy");
	}

	@Implementation
	protected static void setActive(boolean active, boolean splashRemoved) {
		record("setActive", active, splashRemoved);
	}

	@Implementation
	protected static void setInputEnabled(boolean enabled) {
		record("setInputEnabled", enabled);
	}

	@Implementation
	protected static void onInternetConnectionChanged(boolean connected) {
		record("onInternetConnectionChanged", connected);
	}

	@Implementation
	protected static void onNotificationReceived(int type, String userData) {
		record("onNotificationReceived", type, userData);
	}

	@Implementation
	protected static void onAdInfoReceived(String id, boolean limitTracking) {
		record("onAdInfoReceived", id, limitTracking);
	}

	@Implementation
	protected static void onSplashFinished() {
		record("onSplashFinished");
	}

	@Implementation
	protected static void onOrientationChanged() {
		record("onOrientationChanged");
	}

	@Implementation
	protected static void onSafeAreaInsetsChanged(int left, int top, int right, int bottom) {
		record("onSafeAreaInsetsChanged", left, top, right, bottom);
	}

	@Implementation
	protected static void onSoftKeyboardHeightChanged(int height) {
		record("onSoftKeyboardHeightChanged", height);
	}

	@Implementation
	protected static void onPushTokenReceived(String token) {
		record("onPushTokenReceived", token);
	}

	@Implementation
	protected static void queueMotionEvent(int action, float x, float y, float pressure, int pointerId, long eventTime) {
		record("queueMotionEvent", action, x, y, pressure, pointerId, eventTime);
	}

	@Implementation
	protected static void queueKeyEvent(int keyCode, int down, int unicodeChar) {
		record("queueKeyEvent", keyCode, down, unicodeChar);
	}

	@Implementation
	protected static void queueGamepadKeyEvent(int keyCode, int down) {
		record("queueGamepadKeyEvent", keyCode, down);
	}

	@Implementation
	protected static void queueGamepadMotionEvent(int axisPair, float x, float y) {
		record("queueGamepadMotionEvent", axisPair, x, y);
	}
}
