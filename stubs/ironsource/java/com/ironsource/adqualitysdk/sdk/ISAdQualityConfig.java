// Stand-in for the IronSource ad-quality SDK, not the real SDK: only what EngineIronSource calls.
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {

	private final ISAdQualityInitListener initListener;

	private ISAdQualityConfig(ISAdQualityInitListener initListener) {
		this.initListener = initListener;
	}

	ISAdQualityInitListener getInitListener() {
		return initListener;
	}

	public static class Builder {

		private ISAdQualityInitListener initListener;

		public Builder() {
		}

		public Builder setAdQualityInitListener(ISAdQualityInitListener initListener) {
			this.initListener = initListener;
			return this;
		}

		public ISAdQualityConfig build() {
			return new ISAdQualityConfig(initListener);
		}

	}

}
