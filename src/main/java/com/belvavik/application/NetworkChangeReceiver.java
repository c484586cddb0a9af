package com.belvavik.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for connectivity changes; passes the Wi-Fi flag to the activity and the internet
 * state to the engine.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	private final EngineJNIActivity activity;

	public NetworkChangeReceiver(EngineJNIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.setWifiConnectionActive(EngineUtils.isWifiConnected(context));

		final boolean connected = EngineUtils.isInternetConnected(context);
		activity.runOnEngineThread(new Runnable() {
			public void run() {
				EngineJNILib.onInternetConnectionChanged(connected);
			}
		});
	}
}
