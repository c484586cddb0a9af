package com.belvavik.application;

import android.content.res.AssetManager;
import android.view.Surface;

/**
 * The native engine's entry points. The engine library implements them; the activity and the
 * game view call them.
 */
final class EngineJNILib {

	static {
		System.loadLibrary("engine");
	}

	private EngineJNILib() {}

	/** Loads the engine with its pack: the APK with mainPack "assets/", or the OBB with null. */
	static native void create(EngineJNIActivity activity, AssetManager assets, String obbPath, String mainPack, boolean isReloading);
	static native void preInit();
	static native boolean init();
	/** The engine loop; true asks for a restart, false ends the app. */
	static native boolean run();
	static native void done();
	static native void destroy();
	static native void doneUiThread();
	static native void waitUiThreadDone();
	static native void setCloseMessage();
	static native void setActive(boolean active, boolean splashRemoved);
	static native void setInputEnabled(boolean enabled);
	static native void eventQueued();

	static native void onInternetConnectionChanged(boolean connected);
	static native void onNotificationReceived(int type, String userData);
	static native void onAdInfoReceived(String id, boolean limitTracking);
	static native void onSplashFinished();
	static native void onOrientationChanged();
	static native void onSafeAreaInsetsChanged(int left, int top, int right, int bottom);
	static native void onSoftKeyboardHeightChanged(int height);
	/** Hands the push registration token to the engine. */
	static native void onPushTokenReceived(String token);

	static native void surfaceCreated(Surface surface);
	static native void surfaceChanged(Surface surface, int format, int width, int height);
	static native void surfaceDestroyed(Surface surface);
	static native void surfaceRedrawNeeded(Surface surface);
	static native void surfaceRedrawNeededAsync(Surface surface, Runnable finished);

	static native void queueMotionEvent(int action, float x, float y, float pressure, int pointerId, long eventTime);
	static native void queueKeyEvent(int keyCode, int down, int unicodeChar);
	static native void queueGamepadKeyEvent(int keyCode, int down);
	static native void queueGamepadMotionEvent(int axisPair, float x, float y);
}
