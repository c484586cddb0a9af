/*
 * Requests the push token asynchronously. On success the token goes to the engine on its own
 * thread; on failure only a warning is logged.
 */
package com.belvavik.application;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Asks Firebase Messaging for this install's push token and hands it to the engine.
 */
public class PushNotificationRegistrar {

	private static final String TAG = "PushNotificationRegistrar";

	private final EngineJNIActivity activity;

	public PushNotificationRegistrar(EngineJNIActivity activity) {
		this.activity = activity;
	}

	public void registerForPush() {
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
			// A failed task never reaches the engine, and no retry is made here.
			if (!task.isSuccessful()) {
				Log.w(TAG, "Push token not available: " + task.getException());
				return;
			}

			final String token = task.getResult();
			activity.runOnEngineThread(new Runnable() {
				public void run() {
					EngineJNILib.onPushTokenReceived(token);
				}
			});
		});
	}
}
