// Stand-in for the IronSource mediation SDK, not the real SDK: only what EngineIronSource calls.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {

	void onInitializationComplete();

}
