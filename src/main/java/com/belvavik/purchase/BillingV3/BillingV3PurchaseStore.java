package com.belvavik.purchase.BillingV3;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.purchase.PurchaseStore;

import java.util.HashMap;

/**
 * Built by EngineJNIActivity.createPurchaseService, by reflection, for its registered type.
 */
public class BillingV3PurchaseStore extends PurchaseStore {

	public BillingV3PurchaseStore(EngineJNIActivity activity, long handler, HashMap<String, String> products) {
		super(activity, handler, products);
	}
}
