// Stand-in for the IronSource ad-quality SDK, not the real SDK: only what EngineIronSource calls.
package com.ironsource.adqualitysdk.sdk;

public interface ISAdQualityInitListener {

	void adQualitySdkInitFailed(ISAdQualityInitError error, String message);

	void adQualitySdkInitSuccess();

}
