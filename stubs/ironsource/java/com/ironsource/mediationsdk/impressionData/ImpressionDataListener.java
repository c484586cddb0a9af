// Stand-in for the IronSource mediation SDK, not the real SDK: only what EngineIronSource calls.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {

	void onImpressionSuccess(ImpressionData impressionData);

}
