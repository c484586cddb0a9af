// Stand-in for the IronSource mediation SDK, not the real SDK: only what EngineIronSource calls.
package com.ironsource.mediationsdk.adunit.adapter.utility;

/** Describes one ad: the auction it came from and the network that filled it. */
public class AdInfo {

	private final String auctionId;
	private final String adNetwork;

	public AdInfo(String auctionId, String adNetwork) {
		this.auctionId = auctionId;
		this.adNetwork = adNetwork;
	}

	public String getAuctionId() {
		return auctionId;
	}

	public String getAdNetwork() {
		return adNetwork;
	}

}
