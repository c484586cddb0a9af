// Stand-in for the IronSource ad-quality SDK, not the real SDK: only what EngineIronSource calls.
package com.ironsource.adqualitysdk.sdk;

/** The reason an ad-quality init failed. The stand-in's init never fails, so it names no reasons. */
public enum ISAdQualityInitError {
}
