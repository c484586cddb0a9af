// Stand-in for the IronSource mediation SDK, not the real SDK: only what EngineIronSource calls.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {

	private static final String TAG = "IntegrationHelper";

	private IntegrationHelper() {
	}

	/** The stand-in has no adapters to check, so it only logs. */
	public static void validateIntegration(Activity activity) {
		Log.i(TAG, "validateIntegration: IronSource stand-in, no adapters to validate");
	}

}
