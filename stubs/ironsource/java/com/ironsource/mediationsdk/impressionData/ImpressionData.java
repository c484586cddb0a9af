// Stand-in for the IronSource mediation SDK, not the real SDK: only what EngineIronSource calls.
package com.ironsource.mediationsdk.impressionData;

/** One shown ad, as reported to ImpressionDataListener. */
public class ImpressionData {

	private final String adNetwork;
	private final String adUnit;
	private final String instanceName;
	private final Double revenue;

	public ImpressionData(String adNetwork, String adUnit, String instanceName, Double revenue) {
		this.adNetwork = adNetwork;
		this.adUnit = adUnit;
		this.instanceName = instanceName;
		this.revenue = revenue;
	}

	public String getAdNetwork() {
		return adNetwork;
	}

	public String getAdUnit() {
		return adUnit;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public Double getRevenue() {
		return revenue;
	}

}
