package com.belvavik.purchase.AmazonAppStore;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.purchase.PurchaseStore;

import java.util.HashMap;

/**
 * Built by EngineJNIActivity.createPurchaseService, by reflection, for its registered type.
 */
public class AmazonPurchaseStore extends PurchaseStore {

	public AmazonPurchaseStore(EngineJNIActivity activity, long handler, HashMap<String, String> products) {
		super(activity, handler, products);
	}
}
