package com.belvavik.application;

/**
 * The native engine's purchase service: the store of the given type, built by
 * EngineJNIActivity.createPurchaseService, and the activity.
 */
public class EngineJNIPurchaseService {

	final EngineJNIActivity activity;
	final ResultListener store;
	final int type;

	public EngineJNIPurchaseService(EngineJNIActivity activity, ResultListener store, int type) {
		this.activity = activity;
		this.store = store;
		this.type = type;
	}
}
