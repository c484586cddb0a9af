/*
 * Robolectric tests of local notifications. createLocalNotification schedules an RTC_WAKEUP alarm
 * whose PendingIntent targets LocalNotificationAlarm, and the scheduled ids are saved as a
 * comma-separated string in shared preferences. A restarted activity reloads those ids, so it can
 * cancel notifications scheduled before the restart. A fired alarm is handed to the engine as
 * onNotificationReceived while the activity is in front. Otherwise it posts a notification whose
 * tap reopens EngineJNIActivity. Scheduling and saving finish later, so the tests poll with
 * EngineHost.idleUntil and advance the main looper. They read results back from the alarm and
 * notification manager shadows and from the engine record.
 */
package com.belvavik.application;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

	/**
	 * The permission is granted or denied in the permission test to decide whether
	 * requestPostNotificationsPermission asks.
	 */
	private static final String POST = "android.permission.POST_NOTIFICATIONS";

	/** Robolectric does not call the stand-in's @Resetter (a shadow from robolectric.properties). */
	@Before
	@After
	public void freshEngine() {
		// Running before and after each test means no engine state or record carries over in
		// either direction.
		EngineHost.resetEngine();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static List<Integer> alarmIds() {
		// An alarm whose intent has no id extra shows up as -1.
		return alarms().stream().map(a -> shadowOf(a.operation).getSavedIntent().getIntExtra("id", -1)).collect(Collectors.toList());
	}

	private static NotificationManager nm() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf(nm());
	}

	private static String savedIds() {
		// Mode 0 is Context.MODE_PRIVATE. The result is null before anything is saved and "" once
		// every id is cancelled.
		return app().getSharedPreferences("LocalNotificationPreferences", 0).getString("notificationIDs", null);
	}

	private static ScheduledAlarm awaitAlarm(EngineJNIActivity activity, String text, int seconds, String sound, String userData) {
		// The alarm count is taken before scheduling, so the wait ends on the new alarm. That
		// alarm is then found by its id, and an AssertionError is thrown if no alarm carries it.
		int count = alarms().size();
		int id = activity.createLocalNotification(text, seconds, sound, userData);
		EngineHost.idleUntil("the alarm", () -> alarms().size() > count);
		for (ScheduledAlarm alarm : alarms())
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == id)
				return alarm;
		throw new AssertionError("no alarm for " + id);
	}

	private static long delivered(String call) {
		// Only exact matches are counted, and repeated deliveries each add one.
		return ShadowEngineJNILib.record().stream().filter(call::equals).count();
	}

	@Test
	public void scheduledNotificationsAreKeptAcrossARestartAndCancelled() {
		EngineJNIActivity activity = EngineHost.launch(new Intent(Intent.ACTION_MAIN)).get();
		// Taken before scheduling; the trigger times are checked against it with a 1,000 ms
		// tolerance.
		long now = System.currentTimeMillis();
		ScheduledAlarm first = awaitAlarm(activity, "Hello", 60, "content://sound", "data");
		// 3,000,000 s is 3,000,000,000 ms, which is above Integer.MAX_VALUE, so the check below
		// shows the delay is not cut to an int.
		ScheduledAlarm second = awaitAlarm(activity, "Later", 3_000_000, null, "more");

		assertEquals(AlarmManager.RTC_WAKEUP, first.type);
		assertEquals(now + 60_000, first.triggerAtTime, 1_000);
		assertEquals(now + 3_000_000_000L, second.triggerAtTime, 1_000);
		Intent fired = shadowOf(first.operation).getSavedIntent();
		assertEquals(LocalNotificationAlarm.class.getName(), fired.getComponent().getClassName());
		Bundle extras = fired.getExtras();
		assertEquals("Hello", extras.getString("body"));
		assertEquals("content://sound", extras.getString("sound"));
		assertEquals("data", extras.getString("userData"));
		// The user data is carried under both keys.
		assertEquals("data", extras.getString("notificationUserData"));
		assertEquals(1, extras.getInt("notificationType"));
		int id1 = extras.getInt("id");
		int id2 = shadowOf(second.operation).getSavedIntent().getIntExtra("id", 0);

		// The ids are saved 5 s after the last schedule.
		EngineHost.idleUntil("the saved ids", () -> {
			// Each polling pass advances the main looper by one second, so the delayed save is
			// reached after about five passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return savedIds() != null && savedIds().split(",").length == 2;
		});
		// Compared as sets, because the order of ids in the saved string is not fixed.
		assertEquals(new HashSet<>(Arrays.asList(id1 + "", id2 + "")), new HashSet<>(Arrays.asList(savedIds().split(","))));

		// A new activity (as after a restart) reloads the ids and cancels them.
		EngineJNILib.setCloseMessage();
		// The close message makes the activity finish; the wait ends once isFinishing is true.
		EngineHost.idleUntil("the exit", activity::isFinishing);
		EngineJNIActivity restarted = EngineHost.launch(new Intent(Intent.ACTION_MAIN)).get();

		// A cancel right after its schedule, whose worker is late (as on a busy device), still
		// cancels it; a cancel saves the ids at once.
		Object lateWorker = ReflectionHelpers.getField(restarted, "localNotifications");
		synchronized (lateWorker) {
			restarted.cancelLocalNotification(restarted.createLocalNotification("Soon", 60, null, "x"));
		}
		// id1 was scheduled by the previous activity; it can be cancelled only because the ids
		// were reloaded.
		restarted.cancelLocalNotification(id1);
		int id3 = restarted.createLocalNotification("Third", 60, null, "y");
		EngineHost.idleUntil("the third alarm", () -> alarmIds().contains(id3));
		// Only id2 and id3 remain: id1 was cancelled and "Soon" was never left scheduled.
		assertEquals(new HashSet<>(Arrays.asList(id2, id3)), new HashSet<>(alarmIds()));
		// The cancel saved at once, so before the third's delayed save the string holds id2 alone.
		assertEquals(id2 + "", savedIds());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the third's delayed save
		assertEquals(new HashSet<>(Arrays.asList(id2 + "", id3 + "")), new HashSet<>(Arrays.asList(savedIds().split(","))));

		synchronized (lateWorker) {
			restarted.createLocalNotification("Last", 60, null, "z");
			restarted.cancelAllLocalNotifications();
		}
		// cancelAll must also cover "Last", whose schedule was held back by the lock, leaving no
		// alarms and an empty saved string.
		EngineHost.idleUntil("all alarms cancelled", () -> alarms().isEmpty() && "".equals(savedIds()));
	}

	@Test
	public void firedAlarmGoesToTheEngineInFrontElseIsShownAndReopensTheGame() {
		// The controller is kept so the activity can be paused and sent a new intent later.
		ActivityController<EngineJNIActivity> controller = EngineHost.launch(new Intent(Intent.ACTION_MAIN));
		Intent fired = shadowOf(awaitAlarm(controller.get(), "Hello", 60, null, "data").operation).getSavedIntent();
		int id = fired.getIntExtra("id", 0);

		// With the activity in front, the alarm goes to the engine and no notification is posted.
		new LocalNotificationAlarm().onReceive(app(), fired);
		EngineHost.idleUntil("the engine's notification", () -> delivered("onNotificationReceived(1, data)") == 1);
		assertTrue(notifications().getAllNotifications().isEmpty());

		controller.pause();
		// Once the activity is paused, the same alarm is shown instead, under the alarm's id.
		new LocalNotificationAlarm().onReceive(app(), fired);
		Notification shown = notifications().getNotification(id);
		assertEquals("Belvavik Engine", shadowOf(shown).getContentTitle());
		assertEquals("Hello", shadowOf(shown).getContentText());
		assertEquals("Default", shown.getChannelId());
		assertEquals(app().getApplicationInfo().icon, shown.getSmallIcon().getResId());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(EngineJNIActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, tap.getIntExtra("notificationType", 0));
		assertEquals("data", tap.getStringExtra("notificationUserData"));

		// The tap reaches the running game as a new intent.
		controller.newIntent(tap);
		// The tap's intent is delivered once more as onNotificationReceived, so the count reaches
		// 2.
		EngineHost.idleUntil("the tapped notification", () -> delivered("onNotificationReceived(1, data)") == 2);

		// Shown again under the same id, its tap carries the new data.
		new LocalNotificationAlarm().onReceive(app(), new Intent(fired).putExtra("userData", "other"));
		tap = shadowOf(notifications().getNotification(id).contentIntent).getSavedIntent();
		assertEquals("other", tap.getStringExtra("notificationUserData"));

		// With no activity at all, the alarm is shown too.
		nm().cancelAll();
		// Clearing the static reference simulates no live activity; the alarm must then be posted.
		ReflectionHelpers.setStaticField(EngineJNIActivity.class, "activityRef", null);
		new LocalNotificationAlarm().onReceive(app(), fired);
		assertEquals("Hello", shadowOf(notifications().getNotification(id)).getContentText());
	}

	@Test
	public void launchFactsChannelEnabledFlagAndPermission() {
		// The type is passed as the string "1" and must still read back as the int 1.
		Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("notificationType", "1").putExtra("notificationUserData", "u");
		ActivityController<EngineJNIActivity> controller = EngineHost.launch(launch);
		EngineJNIActivity activity = controller.get();
		assertEquals(1, activity.getLaunchedFromNotificationType());
		assertEquals("u", activity.getLaunchedFromNotificationUserData());

		assertEquals(NotificationManager.IMPORTANCE_DEFAULT, nm().getNotificationChannel("Default").getImportance());
		assertTrue(activity.areNotificationsEnabled());
		notifications().setNotificationsEnabled(false);
		// Pausing and resuming makes the activity read the enabled state again.
		controller.pause().resume();
		assertFalse(activity.areNotificationsEnabled());
		// Notifications on but no channel: disabled.
		notifications().setNotificationsEnabled(true);
		// Deleting the "Default" channel alone is enough to report notifications as disabled.
		nm().deleteNotificationChannel("Default");
		controller.pause().resume();
		assertFalse(activity.areNotificationsEnabled());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST);
		activity.requestPostNotificationsPermission();
		// With the permission already granted, no request is made.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(POST);
		activity.requestPostNotificationsPermission();
		shadowOf(Looper.getMainLooper()).idle();
		// Once denied, the request is made with request code 1.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] {POST}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}
}
