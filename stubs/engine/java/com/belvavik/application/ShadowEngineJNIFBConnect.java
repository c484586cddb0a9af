/*
 * Part of the native engine's stand-in: receives the Facebook plug-in's callback natives and
 * records them in ShadowEngineJNILib's record.
 */
package com.belvavik.application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

@Implements(EngineJNIFBConnect.class)
public class ShadowEngineJNIFBConnect {

	@Implementation
	protected static void onLogin(long nativeObject, int resultCode, int requestCode) {
		ShadowEngineJNILib.record("onLogin", nativeObject, resultCode, requestCode);
	}

	@Implementation
	protected static void onGraph(long nativeObject, boolean success, String json, int requestCode) {
		ShadowEngineJNILib.record("onGraph", nativeObject, success, json, requestCode);
	}

	@Implementation
	protected static void onDialog(long nativeObject, boolean success, String url, int requestCode) {
		ShadowEngineJNILib.record("onDialog", nativeObject, success, url, requestCode);
	}

	@Implementation
	protected static void onFetchDeferredAppLink(long nativeObject, String error, String url, String targetUrl,
			String ref, Map<String, String> extras, int requestCode) {
		ShadowEngineJNILib.record("onFetchDeferredAppLink", nativeObject, error, url, targetUrl, ref,
				new TreeMap<>(extras), requestCode);
	}
}
