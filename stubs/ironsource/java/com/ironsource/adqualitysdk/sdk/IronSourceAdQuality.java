// Stand-in for the IronSource ad-quality SDK, not the real SDK: only what EngineIronSource calls.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Singleton whose initialize always succeeds, calling back on the main looper; it logs the app key. */
public class IronSourceAdQuality {

	private static final IronSourceAdQuality instance = new IronSourceAdQuality();

	private IronSourceAdQuality() {
	}

	public static IronSourceAdQuality getInstance() {
		return instance;
	}

	public void initialize(Context context, String appKey, ISAdQualityConfig config) {
		Log.i("IronSourceAdQuality", "initialize " + appKey);
		final ISAdQualityInitListener listener = config != null ? config.getInitListener() : null;
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.adQualitySdkInitSuccess();
			}
		});
	}

}
