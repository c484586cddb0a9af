// Stand-in for the IronSource mediation SDK, not the real SDK: only what EngineIronSource calls.
package com.ironsource.mediationsdk.model;

/** The placement an ad was shown for, known by its name. */
public class Placement {

	private final String name;

	public Placement(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "placement name: " + name;
	}

}
