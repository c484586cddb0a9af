/*
 * Logs Java throwables and native error text under one tag, appending the engine's current
 * key/value parameters to each error line. It also maps the engine's log levels to logcat
 * priorities. Parameters are written and formatted under the object's lock, so a report never sees
 * the map mid-update.
 */
package com.belvavik.application;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports Java and native exceptions, with the parameters the engine has set, and the engine's
 * log lines at their level.
 */
public class EngineExceptionReporter {

	private static final String TAG = "EngineExceptionReporter";

	private final EngineJNIActivity activity;
	/**
	 * Insertion order is kept, so parameters print in the order first set, e.g. " {level=3,
	 * mode=x}"; setting an existing key replaces its value in place.
	 */
	private final Map<String, String> params = new LinkedHashMap<>();

	public EngineExceptionReporter(EngineJNIActivity activity) {
		this.activity = activity;
	}

	public synchronized void setParam(String key, String value) {
		params.put(key, value);
	}

	private synchronized String withParams(String text) {
		// With no parameters the text is returned unchanged, with no trailing space.
		return params.isEmpty() ? text : text + " " + params;
	}

	public void reportException(String prefix, Throwable exception) {
		Log.e(TAG, withParams(prefix + ": " + exception), exception);
	}

	public void reportException(Throwable exception) {
		Log.e(TAG, withParams(String.valueOf(exception)), exception);
	}

	public void reportNativeException(String text) {
		Log.e(TAG, withParams("native exception: " + text));
	}

	public void reportNativeNonFatalException(String text) {
		Log.w(TAG, withParams("native non-fatal exception: " + text));
	}

	/**
	 * These lines carry no parameters, unlike the reports above.
	 */
	public void log(int level, String msg) {
		switch (level) {
			case EngineJNIActivity.LOG_LEVEL_DEBUG:
				Log.d(TAG, msg);
				break;
			case EngineJNIActivity.LOG_LEVEL_INFO:
				Log.i(TAG, msg);
				break;
			case EngineJNIActivity.LOG_LEVEL_WARNING:
				Log.w(TAG, msg);
				break;
			// Any unrecognized level, as well as the error level, logs as an error.
			default:
				Log.e(TAG, msg);
				break;
		}
	}
}
