// Stand-in for the IronSource mediation SDK, not the real SDK: only what EngineIronSource calls.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface LevelPlayBannerListener {

	void onAdClicked(AdInfo adInfo);

	void onAdLeftApplication(AdInfo adInfo);

	void onAdLoadFailed(IronSourceError error);

	void onAdLoaded(AdInfo adInfo);

	void onAdScreenDismissed(AdInfo adInfo);

	void onAdScreenPresented(AdInfo adInfo);

}
