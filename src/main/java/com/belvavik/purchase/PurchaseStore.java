package com.belvavik.purchase;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the five stores share: they keep the activity, the native handler and the products they
 * are created with, and what the purchase service hands them as a ResultListener.
 */
public class PurchaseStore implements ResultListener {

	protected final EngineJNIActivity activity;
	protected final long handler;
	protected final HashMap<String, String> products;

	protected final ArrayList<String> items = new ArrayList<>();
	protected ArrayList<String> sources = new ArrayList<>();
	protected String error;
	protected boolean done;

	protected PurchaseStore(EngineJNIActivity activity, long handler, HashMap<String, String> products) {
		this.activity = activity;
		this.handler = handler;
		this.products = products;
	}

	@Override
	public synchronized void onStart() {
		items.clear();
		error = null;
		done = false;
	}

	@Override
	public synchronized void onItem(String item) {
		items.add(item);
	}

	@Override
	public synchronized void onError(String error) {
		this.error = error;
	}

	@Override
	public synchronized void onDone() {
		done = true;
	}

	@Override
	public synchronized void onList(ArrayList<String> sources) {
		this.sources = sources;
	}
}
