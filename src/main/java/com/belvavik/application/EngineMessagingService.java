package com.belvavik.application;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Firebase delivers push messages here; they go to the activity's message listeners.
 */
public class EngineMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage message) {
		EngineJNIActivity.dispatchPushMessage(message);
	}
}
