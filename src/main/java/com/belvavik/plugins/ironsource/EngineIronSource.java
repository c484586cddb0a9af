/*
 * Bridges the native engine to the ironSource LevelPlay SDK for rewarded video, interstitial and
 * banner ads. Native code calls the public ad methods, which hop to the UI thread before touching
 * the SDK or views. SDK callbacks go through the post helpers, which hop to the engine thread and
 * call the static native methods with nativePointer. The constructor must run first: it registers
 * the lifecycle listener, installs the ad listeners before init and starts the ad quality SDK.
 * Calling done() zeroes nativePointer, so any callback still queued for the engine thread is
 * dropped.
 */
package com.belvavik.plugins.ironsource;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineUtils;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import keep.UsedByNative;

/**
 * One instance pairs with one native object through nativePointer, and SDK events reach native
 * code only through the post helpers below.
 */
@UsedByNative
public class EngineIronSource {

	private static final String TAG="EngineIronSource";

	/**
	 * Values stored in rewardedVideoStatus. AVAILABLE and UNAVAILABLE are posted as rewarded
	 * request results, where they match REQUEST_RESULT_SUCCESS and REQUEST_RESULT_FAILED in value.
	 * PENDING is not assigned anywhere in this class.
	 */
	private static final int AD_STATUS_AVAILABLE = 0;
	private static final int AD_STATUS_UNAVAILABLE = 1;
	private static final int AD_STATUS_PENDING = 2;

	/**
	 * Status codes passed to the native interstitial and rewarded request-result callbacks.
	 */
	private static final int REQUEST_RESULT_SUCCESS = 0;
	private static final int REQUEST_RESULT_FAILED = 1;
	private static final int REQUEST_RESULT_NOT_READY = 2;

	/**
	 * Show-result codes. The rewarded show callback also receives SHOW_RESULT_NOT_READY when no
	 * video can be shown or the show fails.
	 */
	private static final int SHOW_RESULT_SUCCESS = 0;
	private static final int SHOW_RESULT_FAILED = 1;
	private static final int SHOW_RESULT_NOT_READY = 2;

	/**
	 * Banner outcome codes passed as the status argument of onBannerShowResult.
	 */
	private static final int LOAD_RESULT_SUCCESS = 0;
	private static final int LOAD_RESULT_FAILED = 1;

	/**
	 * Accepted values of the type argument of showBanner. Any other value leaves the size at
	 * ISBannerSize.BANNER.
	 */
	private static final int BANNER_SIZE_BANNER = 0;
	private static final int BANNER_SIZE_LARGE = 1;
	private static final int BANNER_SIZE_RECTANGLE = 2;
	private static final int BANNER_SIZE_SMART = 3;

	/**
	 * Outcome of a finished rewarded show, sent through onRewardedVideoShowResult. Their values 0
	 * and 1 overlap with SHOW_RESULT codes that use the same callback.
	 */
	private static final int REWARD_GRANTED = 0;
	private static final int REWARD_NOT_GRANTED = 1;

	/**
	 * Static, so it is shared by every instance of this class. It is written only inside UI-thread
	 * runnables in the availability callbacks.
	 */
	private static Integer rewardedVideoStatus = null;
	/**
	 * Touched only inside UI-thread runnables. Once requestRewardedVideo sets it, it stays true,
	 * so every later availability change also posts a rewarded request result.
	 */
	private boolean rewardedVideoRequested;

	/**
	 * Forwards activity pause and resume to the SDK. The other hooks do nothing, and the boolean
	 * ones return false.
	 */
	private final EngineJNIActivity.LifecycleListener activityListener = new EngineJNIActivity.LifecycleListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onPause() {
			IronSource.onPause(activity);
		}

		@Override
		public void onResume() {
			IronSource.onResume(activity);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			return false;
		}

		@Override
		public boolean onBackPressed() {
			return false;
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, java.lang.String[] permissions, int[] grantResults) {
		}

	};

	private IronSourceBannerLayout bannerLayout;

	/**
	 * Volatile because SDK callbacks write it and a delayed UI-thread runnable reads and clears
	 * it. It is reset on open, set on reward, and reported then cleared after close.
	 */
	private volatile boolean rewarded = false;

	/**
	 * Volatile because done() writes it on the caller's thread while engine-thread runnables read
	 * it. Zero means native callbacks are skipped.
	 */
	private volatile long nativePointer;
	private EngineJNIActivity activity;

	@UsedByNative
	public EngineIronSource(EngineJNIActivity activity, long nativePointer) throws Exception {
		this.activity = activity;
		this.nativePointer = nativePointer;
		// Read on the calling thread, so a failure here throws out of the constructor before the
		// listener is registered or any SDK call is made.
		final String appKey = EngineUtils.getMetaDataString(activity, "IRONSOURCE_APP_KEY");

		// Registered before the UI-thread setup so later pause and resume events are forwarded to
		// the SDK.
		this.activity.addLifecycleListener(activityListener);

		this.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Listeners are installed before IronSource.init, so they are already in place for
				// any callback that init triggers.
				setupAdListeners();

				IronSource.init(activity, appKey, new InitializationListener() {

					@Override
					public void onInitializationComplete() {
						Log.i(TAG, "onInitializationComplete");
					}

				}, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);

				// The lifecycle listener forwards only future resume events. If the activity is
				// already running, resume is reported to the SDK here instead.
				if (!activity.isPaused())
					IronSource.onResume(activity);

				// Uses the same app key as the mediation SDK. Its success or failure is only
				// logged.
				initAdQuality(appKey);
			}

		});
	}

	/**
	 * Builds an ad quality config whose listener only logs, then initializes the ad quality
	 * singleton for this activity.
	 */
	private void initAdQuality(final String appKey) {
		ISAdQualityConfig.Builder advancedConfigBuilder = new ISAdQualityConfig.Builder();
		advancedConfigBuilder.setAdQualityInitListener(new ISAdQualityInitListener() {

			@Override
			public void adQualitySdkInitFailed(ISAdQualityInitError error, String message) {
				Log.i(TAG, "adQualitySdkInitFailed " + error + " message: " + message);
			}

			@Override
			public void adQualitySdkInitSuccess() {
				Log.i(TAG, "adQualitySdkInitSuccess");
			}
		});

		ISAdQualityConfig isAdQualityConfig = advancedConfigBuilder.build();
		IronSourceAdQuality.getInstance().initialize(activity, appKey, isAdQualityConfig);
	}

	/**
	 * Each post helper follows the same pattern: capture the arguments, queue a runnable on the
	 * engine thread, and call the native method only if nativePointer is still non-zero when that
	 * runnable runs.
	 */
	private void postBannerAdLoaded(final String adNetwork) {
		activity.runOnEngineThread(new Runnable() {

			@Override
			public void run() {
				if (nativePointer != 0)
					onBannerAdSuccessLoaded(nativePointer, adNetwork);
			}

		});
	}

	private void postBannerShowResult(final int status, final int width, final int height) {
		activity.runOnEngineThread(new Runnable() {

			@Override
			public void run() {
				if (nativePointer != 0)
					onBannerShowResult(nativePointer, status, width, height);
			}

		});
	}

	private void postInterstitialAdLoaded(final String adNetwork) {
		activity.runOnEngineThread(new Runnable() {

			@Override
			public void run() {
				if (nativePointer != 0)
					onInterstitialAdSuccessLoaded(nativePointer, adNetwork);
			}

		});
	}

	/**
	 * On close, native code first gets the closed event and then, on a later engine-thread turn, a
	 * SHOW_RESULT_SUCCESS show result. Each of the two calls checks the pointer separately.
	 */
	private void postInterstitialAdClosed() {
		activity.runOnEngineThread(new Runnable() {

			@Override
			public void run() {
				if (nativePointer != 0)
					onInterstitialAdClosed(nativePointer);

				postInterstitialShowResult(SHOW_RESULT_SUCCESS);
			}

		});
	}

	private void postInterstitialAdOpened() {
		activity.runOnEngineThread(new Runnable() {

			@Override
			public void run() {
				if (nativePointer != 0)
					onInterstitialAdOpened(nativePointer);
			}

		});
	}

	private void postInterstitialRequestResult(final int status) {
		activity.runOnEngineThread(new Runnable() {

			@Override
			public void run() {
				if (nativePointer != 0)
					onInterstitialRequestResult(nativePointer, status);
			}

		});
	}

	private void postInterstitialShowResult(final int status) {
		activity.runOnEngineThread(new Runnable() {

			@Override
			public void run() {
				if (nativePointer != 0)
					onInterstitialShowResult(nativePointer, status);
			}

		});
	}

	private void postRewardedAdLoaded(final String adNetwork) {
		activity.runOnEngineThread(new Runnable() {

			@Override
			public void run() {
				if (nativePointer != 0)
					onRewardedAdSuccessLoaded(nativePointer, adNetwork);
			}

		});
	}

	private void postRewardedAdClosed() {
		activity.runOnEngineThread(new Runnable() {

			@Override
			public void run() {
				if (nativePointer != 0)
					onRewardedVideoAdClosed(nativePointer);
			}

		});
	}

	private void postRewardedAdOpened() {
		activity.runOnEngineThread(new Runnable() {

			@Override
			public void run() {
				if (nativePointer != 0)
					onRewardedVideoAdOpened(nativePointer);
			}

		});
	}

	private void postRewardedRequestResult(final int status) {
		activity.runOnEngineThread(new Runnable() {

			@Override
			public void run() {
				if (nativePointer != 0)
					onRewardedVideoRequestResult(nativePointer, status);
			}

		});
	}

	private void postRewardedShowResult(final int status) {
		activity.runOnEngineThread(new Runnable() {

			@Override
			public void run() {
				if (nativePointer != 0)
					onRewardedVideoShowResult(nativePointer, status);
			}

		});
	}

	/**
	 * Installs the interstitial, rewarded video and impression listeners. It is called once from
	 * the constructor's UI-thread runnable.
	 */
	private void setupAdListeners() {

		IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {

			@Override
			public void onAdClicked(AdInfo adInfo) {
				Log.i(TAG, "onInterstitialAdClicked");
			}

			@Override
			public void onAdClosed(AdInfo adInfo) {
				Log.i(TAG, "onInterstitialAdClosed : AdPlacement = " + adInfo.getAuctionId() + ", AdNetwork = " + adInfo.getAdNetwork());
				postInterstitialAdClosed();
			}

			@Override
			public void onAdLoadFailed(IronSourceError ironSourceError) {
				Log.i(TAG, "onInterstitialAdLoadFailed : ironSourceError = " + ironSourceError);
				postInterstitialRequestResult(REQUEST_RESULT_FAILED);
			}

			@Override
			public void onAdOpened(AdInfo adInfo) {
				Log.i(TAG, "onInterstitialAdOpened : AdPlacement = " + adInfo.getAuctionId() + ", AdNetwork = " + adInfo.getAdNetwork());
				postInterstitialAdOpened();
			}

			@Override
			public void onAdReady(AdInfo adInfo) {
				Log.i(TAG, "onInterstitialAdLoaded : AdPlacement = " + adInfo.getAuctionId() + ", AdNetwork = " + adInfo.getAdNetwork());
				// The loaded event with the network name is queued before the SUCCESS request
				// result, so native code sees them in that order.
				postInterstitialAdLoaded(adInfo.getAdNetwork());
				postInterstitialRequestResult(REQUEST_RESULT_SUCCESS);
			}

			@Override
			public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
				Log.i(TAG, "onInterstitialAdShowFailed : ironSourceError = " + ironSourceError);
				// A failed show reports SHOW_RESULT_FAILED. A successful show is reported only
				// when the ad closes.
				postInterstitialShowResult(SHOW_RESULT_FAILED);
			}

			@Override
			public void onAdShowSucceeded(AdInfo adInfo) {
				Log.i(TAG, "onInterstitialAdShowSucceeded");
			}

		});

		IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {

			@Override
			public void onAdAvailable(AdInfo adInfo) {
				Log.i(TAG, "onRewardedVideoAvailabilityChanged : available = true, AdPlacement = " + adInfo.getAuctionId() + ", AdNetwork = " + adInfo.getAdNetwork());
				// Availability updates run on the UI thread so that rewardedVideoStatus and
				// rewardedVideoRequested are read and written on one thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						postRewardedAdLoaded(adInfo.getAdNetwork());

						rewardedVideoStatus = AD_STATUS_AVAILABLE;
						// Only push availability once native code has asked. Before that, the
						// status is recorded and requestRewardedVideo reports it by querying the
						// SDK directly.
						if (rewardedVideoRequested) {
							Log.i(TAG, "Calling onRewardedVideoRequestResult because requestRewardedVideo has been already called, status = " + String.valueOf(rewardedVideoStatus));
							postRewardedRequestResult(rewardedVideoStatus);
						} else Log.i(TAG, "Not calling onRewardedVideoRequestResult because requestRewardedVideo hasn't been called yet, status = " + String.valueOf(rewardedVideoStatus));
					}

				});
			}

			@Override
			public void onAdClicked(Placement placement, AdInfo adInfo) {
				Log.i(TAG, "onRewardedVideoAdClicked : mRewardedVideoRewarded state = " + rewarded);
			}

			@Override
			public void onAdClosed(AdInfo adInfo) {
				Log.i(TAG, "onRewardedVideoAdClosed : AdPlacement = " + adInfo.getAuctionId() + ", AdNetwork = " + adInfo.getAdNetwork() + " before delay, rewarded = " + rewarded);
				// The delay handler is created inside a UI-thread runnable, so the no-argument
				// Handler binds to the main looper.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Report the show result a little later so a reward callback arriving after close is counted
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								Log.i(TAG, "onRewardedVideoAdClosed : rewarded = " + rewarded);
								// For example, if the reward callback arrives 50 ms after close,
								// rewarded is true when this runs at 200 ms, and REWARD_GRANTED
								// (0) is sent.
								postRewardedShowResult(rewarded ? REWARD_GRANTED : REWARD_NOT_GRANTED);
								// Cleared after reporting so the next show starts from false, even
								// if onAdOpened were skipped.
								rewarded = false;
							}

						}, 200);
					}

				});

				// Runs immediately, so native code receives the closed event about 200 ms before
				// the rewarded show result.
				postRewardedAdClosed();
			}

			@Override
			public void onAdOpened(AdInfo adInfo) {
				Log.i(TAG, "onRewardedVideoAdOpened : AdPlacement = " + adInfo.getAuctionId() + ", AdNetwork = " + adInfo.getAdNetwork());
				// Clears any leftover reward flag so a new show cannot inherit the previous grant.
				rewarded = false;
				postRewardedAdOpened();
			}

			@Override
			public void onAdRewarded(Placement placement, AdInfo adInfo) {
				Log.i(TAG, "onRewardedVideoAdRewarded : prev. mRewardedVideoRewarded state = " + rewarded);
				rewarded = true;
			}

			@Override
			public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
				Log.i(TAG, "onRewardedVideoAdShowFailed : mRewardedVideoRewarded state = " + rewarded + ", AdPlacement = " + adInfo.getAuctionId() + ", AdNetwork = " + adInfo.getAdNetwork());
				// Reports NOT_READY (2) through the same callback that receives REWARD_GRANTED or
				// REWARD_NOT_GRANTED after a close.
				postRewardedShowResult(SHOW_RESULT_NOT_READY);
			}

			@Override
			public void onAdUnavailable() {
				Log.i(TAG, "onRewardedVideoAvailabilityChanged : available = false");
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						rewardedVideoStatus = AD_STATUS_UNAVAILABLE;
						if (rewardedVideoRequested) {
							Log.i(TAG, "Calling onRewardedVideoRequestResult because requestRewardedVideo has been already called, status = " + String.valueOf(rewardedVideoStatus));
							postRewardedRequestResult(rewardedVideoStatus);
						} else Log.i(TAG, "Not calling onRewardedVideoRequestResult because requestRewardedVideo hasn't been called yet, status = " + String.valueOf(rewardedVideoStatus));
					}

				});
			}

		});

		// Forwards revenue per impression with the fixed source "ironSource" and currency "USD".
		// The revenue is passed as the native cpm argument, and the instance name as instanceId.
		IronSource.addImpressionDataListener(new ImpressionDataListener() {

			@Override
			public void onImpressionSuccess(final ImpressionData impressionData) {
				Log.i(TAG, "onImpressionSuccess");
				activity.runOnEngineThread(new Runnable() {

					@Override
					public void run() {
						if (nativePointer != 0)
							onAdImpressionSuccess(nativePointer, "ironSource", impressionData.getAdNetwork(), impressionData.getAdUnit(), impressionData.getInstanceName(), "USD",
									impressionData.getRevenue());
					}

				});
			}

		});

	}

	/**
	 * Safe to call with no banner: the null check makes it a no-op. The SDK banner is destroyed
	 * before its view leaves the root layout, and the field is cleared so later calls skip it.
	 */
	@UsedByNative
	public void destroyBanner() {
		Log.i(TAG, "destroyBanner");
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (bannerLayout != null) {
					IronSource.destroyBanner(bannerLayout);
					activity.getRootLayout().removeView(bannerLayout);
					bannerLayout = null;
				}
			}

		});
	}

	@UsedByNative
	public void done() {
		// Zeroing first makes every engine-thread runnable queued after this point skip its native
		// call. The activity listener is removed so pause and resume stop reaching the SDK for
		// this instance.
		nativePointer = 0;
		activity.removeLifecycleListener(activityListener);
	}

	@UsedByNative
	public void requestInterstitial() {
		Log.i(TAG, "requestInterstitial");
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The result arrives later through onAdReady as SUCCESS or through onAdLoadFailed
				// as FAILED.
				IronSource.loadInterstitial();
			}

		});	
	}

	@UsedByNative
	public void requestRewardedVideo() {
		Log.i(TAG, "requestRewardedVideo");
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Answers at once from the SDK's current availability. Later availability changes
				// are pushed by the rewarded listener because this flag is now set.
				rewardedVideoRequested = true;
				postRewardedRequestResult(IronSource.isRewardedVideoAvailable() ? REQUEST_RESULT_SUCCESS : REQUEST_RESULT_FAILED);
			}

		});	
	}

	@UsedByNative
	public void showBanner(final String placement, final int type) {
		Log.i(TAG, "showBanner : placement = " + placement + ", type = " + type);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ISBannerSize size = ISBannerSize.BANNER;

				// For example, type 2 selects RECTANGLE, while type 7 matches no case and keeps
				// the BANNER default.
				switch (type) {
					case BANNER_SIZE_BANNER:
						size = ISBannerSize.BANNER;
						break;
					case BANNER_SIZE_LARGE:
						size = ISBannerSize.LARGE;
						break;
					case BANNER_SIZE_RECTANGLE:
						size = ISBannerSize.RECTANGLE;
						break;
					case BANNER_SIZE_SMART:
						size = ISBannerSize.SMART;
						break;
				}

				// An existing banner is destroyed and detached before the field is overwritten, so
				// only one banner view stays in the root layout.
				if (bannerLayout != null) {
					IronSource.destroyBanner(bannerLayout);
					activity.getRootLayout().removeView(bannerLayout);
				}

				bannerLayout = IronSource.createBanner(activity, size);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Full width, content height, pinned to the bottom of the root FrameLayout.
				layoutParams.gravity = Gravity.BOTTOM;
				activity.getRootLayout().addView(bannerLayout, layoutParams);

				// The listener is attached before loadBanner so the load outcome is delivered to
				// it.
				bannerLayout.setLevelPlayBannerListener(new LevelPlayBannerListener() {

					@Override
					public void onAdClicked(AdInfo adInfo) {
						Log.i(TAG, "onBannerAdClicked");
					}

					@Override
					public void onAdLeftApplication(AdInfo adInfo) {
						Log.i(TAG, "onBannerAdLeftApplication");
					}

					@Override
					public void onAdLoadFailed(IronSourceError ironSourceError) {
						Log.i(TAG , "onBannerAdLoadFailed : ironSourceError = " + ironSourceError);
						// Native code gets a FAILED status with 0 by 0 size. The banner is then
						// torn down on the UI thread, with a null check in case destroyBanner
						// already ran.
						postBannerShowResult(LOAD_RESULT_FAILED, 0, 0);
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (bannerLayout != null) {
									IronSource.destroyBanner(bannerLayout);
									activity.getRootLayout().removeView(bannerLayout);
									bannerLayout = null;
								}
							}

						});
					}

					@Override
					public void onAdLoaded(AdInfo adInfo) {
						Log.i(TAG, "onBannerAdLoaded : AdPlacement = " + adInfo.getAuctionId() + ", AdNetwork = " + adInfo.getAdNetwork());
						float nativeDensity = activity.getResources().getDisplayMetrics().density;
						// The banner size is in density-independent units and is scaled to pixels,
						// then truncated by the int casts. For example, 320 by 50 at density 2.75
						// gives 880 by 137.5, reported as 880 by 137.
						float width = bannerLayout.getSize().getWidth() * nativeDensity;
						float height = bannerLayout.getSize().getHeight() * nativeDensity;
						postBannerAdLoaded(adInfo.getAdNetwork());
						postBannerShowResult(LOAD_RESULT_SUCCESS, (int)width, (int)height);
					}

					@Override
					public void onAdScreenDismissed(AdInfo adInfo) {
						Log.i(TAG, "onBannerAdScreenDismissed");
					}

					@Override
					public void onAdScreenPresented(AdInfo adInfo) {
						Log.i(TAG, "onBannerAdScreenPresented");
					}

				});

				// The load is started last, after the view and listener are in place. Its result
				// comes back through onAdLoaded or onAdLoadFailed.
				IronSource.loadBanner(bannerLayout);
			}

		});
	}

	@UsedByNative
	public void showInterstitial(final String placement) {
		Log.i(TAG, "showInterstitial : placement = " + placement);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// If no interstitial is ready, FAILED is reported right away. Otherwise the
				// outcome arrives through the close or show-failed callbacks.
				if (IronSource.isInterstitialReady()) IronSource.showInterstitial(placement);
				else postInterstitialShowResult(SHOW_RESULT_FAILED);
			}

		});
	}

	@UsedByNative
	public void showRewardedVideo(final String placement) {
		Log.i(TAG, "showRewardedVideo : placement = " + placement);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// If no video is available, NOT_READY is reported right away. Otherwise the
				// outcome comes from the rewarded close or show-failed callbacks.
				if (IronSource.isRewardedVideoAvailable()) IronSource.showRewardedVideo(placement);
				else postRewardedShowResult(SHOW_RESULT_NOT_READY);
			}

		});
	}

	@UsedByNative
	public void testIntegration() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Runs the SDK integration check on the UI thread.
				IntegrationHelper.validateIntegration(activity);
			}

		});
	}

	/**
	 * Static native entry points. The first argument identifies the native object, and every call
	 * to them sits behind a nativePointer check on the engine thread.
	 */
	private static native void onAdImpressionSuccess(long nativePointer, String adSource, String adNetwork, String adUnit, String instanceId, String currency, double cpm);
	private static native void onBannerAdSuccessLoaded(long nativePointer, String adNetwork);
	private static native void onBannerShowResult(long nativePointer, int status, int width, int height);
	private static native void onInterstitialAdClosed(long nativePointer);
	private static native void onInterstitialAdOpened(long nativePointer);
	private static native void onInterstitialAdSuccessLoaded(long nativePointer, String adNetwork);
	private static native void onInterstitialRequestResult(long nativePointer, int status);
	private static native void onInterstitialShowResult(long nativePointer, int status);
	private static native void onRewardedAdSuccessLoaded(long nativePointer, String adNetwork);
	private static native void onRewardedVideoAdClosed(long nativePointer);
	private static native void onRewardedVideoAdOpened(long nativePointer);
	private static native void onRewardedVideoRequestResult(long nativePointer, int status);
	private static native void onRewardedVideoShowResult(long nativePointer, int status);

}
