/*
 * Part of the native engine's stand-in: receives the IronSource plug-in's callback natives and
 * records them in ShadowEngineJNILib's record.
 */
package com.belvavik.plugins.ironsource;

import com.belvavik.application.ShadowEngineJNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, each of the thirteen shadowed static methods of EngineIronSource runs this
 * Java body instead of the engine's native code: it passes its own method name as a string, then
 * the native pointer and every argument, unchanged and in declared order, to
 * ShadowEngineJNILib.record.
 */
@Implements(EngineIronSource.class)
public class ShadowEngineIronSource {

	@Implementation
	protected static void onAdImpressionSuccess(long nativePointer, String adSource, String adNetwork, String adUnit,
			String instanceId, String currency, double cpm) {
		ShadowEngineJNILib.record("onAdImpressionSuccess", nativePointer, adSource, adNetwork, adUnit, instanceId, currency, cpm);
	}

	@Implementation
	protected static void onBannerAdSuccessLoaded(long nativePointer, String adNetwork) {
		ShadowEngineJNILib.record("onBannerAdSuccessLoaded", nativePointer, adNetwork);
	}

	@Implementation
	protected static void onBannerShowResult(long nativePointer, int status, int width, int height) {
		ShadowEngineJNILib.record("onBannerShowResult", nativePointer, status, width, height);
	}

	@Implementation
	protected static void onInterstitialAdClosed(long nativePointer) {
		ShadowEngineJNILib.record("onInterstitialAdClosed", nativePointer);
	}

	@Implementation
	protected static void onInterstitialAdOpened(long nativePointer) {
		ShadowEngineJNILib.record("onInterstitialAdOpened", nativePointer);
	}

	@Implementation
	protected static void onInterstitialAdSuccessLoaded(long nativePointer, String adNetwork) {
		ShadowEngineJNILib.record("onInterstitialAdSuccessLoaded", nativePointer, adNetwork);
	}

	@Implementation
	protected static void onInterstitialRequestResult(long nativePointer, int status) {
		ShadowEngineJNILib.record("onInterstitialRequestResult", nativePointer, status);
	}

	@Implementation
	protected static void onInterstitialShowResult(long nativePointer, int status) {
		ShadowEngineJNILib.record("onInterstitialShowResult", nativePointer, status);
	}

	@Implementation
	protected static void onRewardedAdSuccessLoaded(long nativePointer, String adNetwork) {
		ShadowEngineJNILib.record("onRewardedAdSuccessLoaded", nativePointer, adNetwork);
	}

	@Implementation
	protected static void onRewardedVideoAdClosed(long nativePointer) {
		ShadowEngineJNILib.record("onRewardedVideoAdClosed", nativePointer);
	}

	@Implementation
	protected static void onRewardedVideoAdOpened(long nativePointer) {
		ShadowEngineJNILib.record("onRewardedVideoAdOpened", nativePointer);
	}

	@Implementation
	protected static void onRewardedVideoRequestResult(long nativePointer, int status) {
		ShadowEngineJNILib.record("onRewardedVideoRequestResult", nativePointer, status);
	}

	@Implementation
	protected static void onRewardedVideoShowResult(long nativePointer, int status) {
		ShadowEngineJNILib.record("onRewardedVideoShowResult", nativePointer, status);
	}
}
