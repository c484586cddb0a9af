package com.belvavik.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that EngineLocalNotifications schedules and hands their extras to the
 * running engine, or shows them as notifications.
 */
public class LocalNotificationAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getExtras() != null)
			EngineJNIActivity.handleNotification(context, intent.getExtras());
	}
}
