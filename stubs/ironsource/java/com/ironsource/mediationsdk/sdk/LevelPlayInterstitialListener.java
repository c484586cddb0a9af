// Stand-in for the IronSource mediation SDK, not the real SDK: only what EngineIronSource calls.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface LevelPlayInterstitialListener {

	void onAdClicked(AdInfo adInfo);

	void onAdClosed(AdInfo adInfo);

	void onAdLoadFailed(IronSourceError error);

	void onAdOpened(AdInfo adInfo);

	void onAdReady(AdInfo adInfo);

	void onAdShowFailed(IronSourceError error, AdInfo adInfo);

	void onAdShowSucceeded(AdInfo adInfo);

}
