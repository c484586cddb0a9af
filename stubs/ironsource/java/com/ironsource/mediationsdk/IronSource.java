// Stand-in for the IronSource mediation SDK, not the real SDK: only what EngineIronSource calls.
// A plain ad network that fills every request with a blank ad.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static API of the stand-in. Every callback is posted to the main looper, never delivered inside
 * the call. State is plain static fields: the callers and the callbacks all run on the main thread.
 * init, onPause and onResume are logged (tag IronSource) so that tests can see them.
 */
public class IronSource {

	public enum AD_UNIT {
		REWARDED_VIDEO, INTERSTITIAL, BANNER
	}

	private static final String TAG = "IronSource";
	private static final String AD_NETWORK = "stub";
	private static final String INSTANCE_NAME = "blank";

	private static final int ERROR_NO_FILL = 1;
	private static final int ERROR_NOT_READY = 2;

	private static boolean fill = true;
	private static boolean reward = true;
	private static boolean paused;
	private static int auctionCount;
	// Raised by reset(), so callbacks posted before it are dropped.
	private static int generation;

	private static LevelPlayInterstitialListener interstitialListener;
	private static LevelPlayRewardedVideoListener rewardedVideoListener;
	private static final List<ImpressionDataListener> impressionDataListeners = new ArrayList<ImpressionDataListener>();

	private static AdInfo interstitialAd;
	private static AdInfo rewardedVideoAd;

	private IronSource() {
	}

	/** Test switch: with no fill, every load fails (default true). */
	public static void setFill(boolean fill) {
		IronSource.fill = fill;
	}

	/** Test switch: without reward, a rewarded show closes with no onAdRewarded, as when skipped (default true). */
	public static void setReward(boolean reward) {
		IronSource.reward = reward;
	}

	/** Test switch: back to the first state (fill and reward on, no listeners, nothing ready) and drops pending callbacks. */
	public static void reset() {
		generation++;
		fill = true;
		reward = true;
		paused = false;
		auctionCount = 0;
		interstitialListener = null;
		rewardedVideoListener = null;
		impressionDataListeners.clear();
		interstitialAd = null;
		rewardedVideoAd = null;
	}

	public static void init(Activity activity, String appKey, final InitializationListener listener, AD_UNIT... adUnits) {
		Log.i(TAG, "init " + appKey);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onInitializationComplete();
			}
		});
		// No ad units named means all of them.
		if (adUnits.length == 0 || Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO))
			loadRewardedVideo();
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
		paused = true;
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
		paused = false;
	}

	public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
		interstitialListener = listener;
	}

	public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
		rewardedVideoListener = listener;
	}

	public static void addImpressionDataListener(ImpressionDataListener listener) {
		impressionDataListeners.add(listener);
	}

	public static void loadInterstitial() {
		final boolean filled = fill;
		final AdInfo adInfo = newAdInfo();
		post(new Runnable() {
			@Override
			public void run() {
				if (filled) {
					interstitialAd = adInfo;
					if (interstitialListener != null)
						interstitialListener.onAdReady(adInfo);
				} else if (interstitialListener != null)
					interstitialListener.onAdLoadFailed(new IronSourceError(ERROR_NO_FILL, "no fill"));
			}
		});
	}

	public static boolean isInterstitialReady() {
		return interstitialAd != null;
	}

	public static void showInterstitial(String placementName) {
		final AdInfo adInfo = interstitialAd;
		interstitialAd = null;
		if (adInfo == null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (interstitialListener != null)
						interstitialListener.onAdShowFailed(new IronSourceError(ERROR_NOT_READY, "no interstitial ready"), newAdInfo());
				}
			});
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (interstitialListener != null) {
					interstitialListener.onAdOpened(adInfo);
					interstitialListener.onAdShowSucceeded(adInfo);
				}
				impression(AD_UNIT.INTERSTITIAL);
				if (interstitialListener != null)
					interstitialListener.onAdClosed(adInfo);
			}
		});
	}

	public static boolean isRewardedVideoAvailable() {
		return rewardedVideoAd != null;
	}

	/** The blank rewarded ad stays available after a show, so no availability callback follows it. */
	public static void showRewardedVideo(String placementName) {
		final AdInfo adInfo = rewardedVideoAd;
		if (adInfo == null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (rewardedVideoListener != null)
						rewardedVideoListener.onAdShowFailed(new IronSourceError(ERROR_NOT_READY, "no rewarded video available"), newAdInfo());
				}
			});
			return;
		}
		final Placement placement = new Placement(placementName);
		post(new Runnable() {
			@Override
			public void run() {
				if (rewardedVideoListener != null) {
					rewardedVideoListener.onAdOpened(adInfo);
					if (reward)
						rewardedVideoListener.onAdRewarded(placement, adInfo);
				}
				impression(AD_UNIT.REWARDED_VIDEO);
				if (rewardedVideoListener != null)
					rewardedVideoListener.onAdClosed(adInfo);
			}
		});
	}

	public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
		return new IronSourceBannerLayout(activity, size);
	}

	public static void loadBanner(final IronSourceBannerLayout banner) {
		final boolean filled = fill;
		final AdInfo adInfo = newAdInfo();
		post(new Runnable() {
			@Override
			public void run() {
				LevelPlayBannerListener listener = banner.getLevelPlayBannerListener();
				if (banner.isDestroyed() || listener == null)
					return;
				if (filled)
					listener.onAdLoaded(adInfo);
				else
					listener.onAdLoadFailed(new IronSourceError(ERROR_NO_FILL, "no fill"));
			}
		});
	}

	public static void destroyBanner(IronSourceBannerLayout banner) {
		if (banner != null)
			banner.destroy();
	}

	private static void loadRewardedVideo() {
		final boolean filled = fill;
		final AdInfo adInfo = newAdInfo();
		post(new Runnable() {
			@Override
			public void run() {
				rewardedVideoAd = filled ? adInfo : null;
				if (rewardedVideoListener == null)
					return;
				if (filled)
					rewardedVideoListener.onAdAvailable(adInfo);
				else
					rewardedVideoListener.onAdUnavailable();
			}
		});
	}

	private static void impression(AD_UNIT adUnit) {
		ImpressionData impressionData = new ImpressionData(AD_NETWORK, adUnit.name().toLowerCase(), INSTANCE_NAME, 0.0);
		for (ImpressionDataListener listener : new ArrayList<ImpressionDataListener>(impressionDataListeners))
			listener.onImpressionSuccess(impressionData);
	}

	private static AdInfo newAdInfo() {
		return new AdInfo(String.valueOf(++auctionCount), AD_NETWORK);
	}

	private static void post(final Runnable callback) {
		final int postedGeneration = generation;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (postedGeneration == generation)
					callback.run();
			}
		});
	}

}
