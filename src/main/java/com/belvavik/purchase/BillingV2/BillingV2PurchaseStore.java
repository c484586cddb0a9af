package com.belvavik.purchase.BillingV2;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.purchase.PurchaseStore;

import java.util.HashMap;

/**
 * Built by EngineJNIActivity.createPurchaseService, by reflection, for its registered type.
 */
public class BillingV2PurchaseStore extends PurchaseStore {

	public BillingV2PurchaseStore(EngineJNIActivity activity, long handler, HashMap<String, String> products) {
		super(activity, handler, products);
	}
}
