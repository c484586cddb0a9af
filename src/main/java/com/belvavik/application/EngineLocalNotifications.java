/*
 * Schedules, shows and cancels local notifications. scheduleNotification returns a new id at once,
 * then on a single worker thread sets an RTC wakeup alarm whose broadcast to
 * LocalNotificationAlarm carries the text, sound, user data and id, and records the id in a shared
 * set. The set is saved to shared preferences as a comma-separated string, either 5 seconds later
 * on the handler or at once through saveNow, and reloadScheduledIds reads it back.
 * reloadScheduledIds must run before any schedule or cancel task, because those tasks use the set
 * without a null check. The static methods build and post the notification from a bundle, and
 * tapping it opens the package's launch activity.
 */
package com.belvavik.application;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class EngineLocalNotifications {

	private static final String TAG = "EngineLocalNotifications";

	/**
	 * Extra names shared by the alarm intent and the bundle read in showNotificationFromBundle.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_BODY  = "body";
	public static final String KEY_USER_DATA = "userData";
	public static final String KEY_ID    = "id";
	public static final String KEY_SOUND = "sound";

	/**
	 * Extras placed on the intent that opens the launch activity when the notification is tapped.
	 */
	public static final String KEY_NOTIFICATION_USER_DATA = "notificationUserData";
	public static final String KEY_NOTIFICATION_TYPE      = "notificationType";

	/**
	 * Values of the KEY_NOTIFICATION_TYPE extra; scheduleNotification writes TYPE_SCHEDULED.
	 */
	public static final int TYPE_IMMEDIATE = 0;
	public static final int TYPE_SCHEDULED = 1;
	public static final int TYPE_CANCEL    = 2;

	/**
	 * Used as the channel id only on Android O and later.
	 */
	private static final String DEFAULT_CHANNEL_ID = "Default";

	/**
	 * Bound to the looper of the thread that constructs this object, so construction needs a
	 * thread with a Looper; the delayed save runs on that thread, not on the worker.
	 */
	private Handler handler = new Handler();
	/**
	 * Ids whose alarms were set and not yet cancelled, guarded by this object's monitor; null
	 * until reloadScheduledIds runs.
	 */
	private HashSet<Integer> notificationIds;

	/**
	 * Saves while holding the lock, so the worker cannot change the set while it is being joined
	 * into a string.
	 */
	private Runnable saveIdsTask = new Runnable() {
		public void run() {
			synchronized (EngineLocalNotifications.this) {
				saveScheduledIds(notificationIds);
			}
		}
	};

	private EngineJNIActivity activity;
	private Executor executor;

	/**
	 * The start value is the current time modulo Integer.MAX_VALUE/2, so it begins below
	 * 1073741823 and ids can grow by about a billion before reaching Integer.MAX_VALUE.
	 */
	private int nextId = (int)(System.currentTimeMillis()%(Integer.MAX_VALUE/2));

	public EngineLocalNotifications(EngineJNIActivity activity) {
		this.activity = activity;
		// One worker runs the schedule and cancel tasks in submit order, so a cancel finds the
		// alarms of the schedules before it.
		executor = Executors.newSingleThreadExecutor();
	}

	public static void createNotificationChannel(Context context) {
		// Channels exist only from Android O; on older versions nothing is created, and
		// notifications are built with a null channel id.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) return;

		notificationManager.createNotificationChannel(
			new NotificationChannel(DEFAULT_CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_DEFAULT)
		);
	}

	/**
	 * Replaces a String notification type extra with its int value, so "1" becomes TYPE_SCHEDULED
	 * for readers of an int extra. A missing extra or one of another type is left alone, and a
	 * non-numeric string throws NumberFormatException.
	 */
	public static void normalizeNotificationType(Intent intent) {
		if (intent.getExtras() == null) return;

		Object object = intent.getExtras().get(KEY_NOTIFICATION_TYPE);
		if (object == null) return;

		Class type = object.getClass();
		if (!type.equals(String.class)) return;

		intent.putExtra(KEY_NOTIFICATION_TYPE, Integer.parseInt((String)object));
	}

	private int nextNotificationId() {
		final int id = nextId;
		nextId++;
		return id;
	}

	/**
	 * Returns 0 below Android M, and callers treat 0 as no color, so custom colors apply only from
	 * M on; a color resource that is fully transparent black is skipped the same way.
	 */
	private static int resolveColor(Resources res, int resId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return 0;
		else return getColorCompat(res, resId);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private static int getColorCompat(Resources res, int resId) {
		return res.getColor(resId, null);
	}

	/**
	 * Parses the comma-separated string, so "12,15" gives {12, 15}. A missing or empty preference
	 * gives an empty set, and a non-numeric entry throws NumberFormatException.
	 */
	private HashSet<Integer> loadScheduledIds() {
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("LocalNotificationPreferences", Context.MODE_PRIVATE);
		String idsStr = prefs.getString("notificationIDs", null);
		HashSet<Integer> ids = new HashSet<Integer>();
		if (idsStr != null && !idsStr.isEmpty()) {
			for (String id: idsStr.split(",")) {
				ids.add(Integer.parseInt(id));
			}
		}
		return ids;
	}

	public static void showNotificationFromBundle(Context context, Bundle bundle, int notificationType) {
		if (bundle == null) return;
		String body = bundle.getString(KEY_BODY);
		String title = bundle.getString(KEY_TITLE);
		String sound = bundle.getString(KEY_SOUND);
		// A bundle without an id reads as 0.
		int id = bundle.getInt(KEY_ID);
		String userData = bundle.getString(KEY_USER_DATA);
		showNotification(context, body, sound, title, id, userData, notificationType);
	}

	private static void showNotification(Context context, String text, String sound, String title, int id, String userData, int notificationType) {
		Resources resources = context.getResources();

		final ApplicationInfo applicationInfo = context.getApplicationInfo();
		// A missing or empty title falls back to the application label.
		if (title == null || title.isEmpty()) {
			title = context.getString(applicationInfo.labelRes);
		}
		int iconId = applicationInfo.icon;

		Class activityClass = null;
		try {
			// The tap target is the package's launcher activity; if there is none, or it has no
			// component, no notification is shown.
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (launchIntent == null) {
				Log.d(TAG, "launchIntent is null");
				return;
			}
			if (launchIntent.getComponent() == null) {
				Log.d(TAG, "launchIntent.getComponent() is null");
				return;
			}
			String className = launchIntent.getComponent().getClassName();
			activityClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}

		Intent intent = new Intent(context, activityClass);
		// CLEAR_TOP together with SINGLE_TOP brings an existing instance of the activity forward
		// and delivers the intent to it, instead of starting a new one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(KEY_NOTIFICATION_USER_DATA, userData);
		intent.putExtra(KEY_NOTIFICATION_TYPE, notificationType);

		NotificationCompat.Builder mBuilder;
		String channelId = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = DEFAULT_CHANNEL_ID;
		}
		PendingIntent contentIntent = null;
		// FLAG_IMMUTABLE is only available from Android M, so older versions pass
		// FLAG_UPDATE_CURRENT alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The request code is the notification id. Reusing an id updates the existing
			// PendingIntent with this notification's extras.
			contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		mBuilder = new NotificationCompat.Builder(context, channelId);
		// All notifications of the package share one group keyed by the package name.
		mBuilder.setGroup(context.getPackageName());
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setSmallIcon(iconId);

		try {
			// Optional mipmaps override the icons. getIdentifier gives 0 when a resource is
			// absent. icon_notification replaces the small icon, and icon_notification_large
			// replaces the application icon for both the large icon and the custom layout's image.
			int iconIdNotification = resources.getIdentifier("icon_notification", "mipmap", context.getPackageName());
			int iconIdNotificationLarge = resources.getIdentifier("icon_notification_large", "mipmap", context.getPackageName());
			if (iconIdNotification != 0) {
				mBuilder.setSmallIcon(iconIdNotification);
			}
			if (iconIdNotificationLarge != 0) {
				iconId = iconIdNotificationLarge;
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		mBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, iconId));

		if (title != null && !title.isEmpty()) {
			mBuilder.setContentTitle(title);
		}
		if (text != null && !text.isEmpty()) {
			mBuilder.setContentText(text);
			mBuilder.setTicker(text);
			mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
		}
		if (sound != null && !sound.isEmpty()) {
			mBuilder.setSound(Uri.parse(sound));
		}

		// The background color is applied only when the color_notif_bkg resource exists and
		// resolves to a nonzero value.
		int colorId = resources.getIdentifier("color_notif_bkg", "color", context.getPackageName());
		if (colorId != 0) {
			int color = resolveColor(resources, colorId);
			if (color != 0) {
				mBuilder.setColor(color);
			}
		}

		// Optional custom layout provided by the app resources
		int customLayoutId = resources.getIdentifier("notification_default", "layout", context.getPackageName());
		// Each part of the custom layout is filled only if its view id exists, and for the
		// background also its drawable; views that are missing are left as the layout defines
		// them.
		if (customLayoutId != 0) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), customLayoutId);
			int backImageId        = resources.getIdentifier("notif_background", "drawable", context.getPackageName());
			int backImageViewId    = resources.getIdentifier("notif_background", "id", context.getPackageName());
			if (backImageViewId != 0 && backImageId != 0) {
				remoteViews.setImageViewBitmap(backImageViewId, BitmapFactory.decodeResource(context.getResources(), backImageId));
			}

			int iconImageViewId    = resources.getIdentifier("notif_image", "id", context.getPackageName());
			if (iconImageViewId != 0) {
				remoteViews.setImageViewBitmap(iconImageViewId, BitmapFactory.decodeResource(context.getResources(), iconId));
			}

			int titleTextViewId    = resources.getIdentifier("notif_title", "id", context.getPackageName());
			if (titleTextViewId != 0) {
				if (title != null) {
					remoteViews.setTextViewText(titleTextViewId, title);
				}
				int titleColorId = resources.getIdentifier("color_notif_title", "color", context.getPackageName());
				if (titleColorId != 0) {
					int color = resolveColor(resources, titleColorId);
					if (color != 0) {
						remoteViews.setTextColor(titleTextViewId, color);
					}
				}
			}

			int messageTextViewId  = resources.getIdentifier("notif_message", "id", context.getPackageName());
			if (messageTextViewId != 0) {
				if (text != null) {
					remoteViews.setTextViewText(messageTextViewId, text);
				}
				int messageColorId = resources.getIdentifier("color_notif_text", "color", context.getPackageName());
				if (messageColorId != 0) {
					int color = resolveColor(resources, messageColorId);
					if (color != 0) {
						remoteViews.setTextColor(messageTextViewId, color);
					}
				}
			}

			// The custom layout replaces the standard content, and the BigTextStyle set earlier is
			// cleared so only the custom layout is used.
			mBuilder.setContent(remoteViews);
			mBuilder.setStyle(null);
		}

		Notification notification = mBuilder.build();
		// The default sound is used only when no sound URI was given. Lights and vibration are
		// always defaults, and FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
		if(sound == null || sound.isEmpty()) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) return;

		try {
			// Posting with an id already shown replaces that notification.
			nm.notify(id, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the ids with commas in the set's iteration order, so {12, 15} gives "12,15" and an
	 * empty set writes an empty string. Callers pass either the locked live set or a copy, and
	 * apply writes asynchronously.
	 */
	private void saveScheduledIds(HashSet<Integer> ids) {
		String idsStr = "";
		for (Integer id: ids) {
			if (!idsStr.isEmpty()) idsStr += ",";
			idsStr += id.toString();
		}

		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("LocalNotificationPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("notificationIDs", idsStr);
		editor.apply();
	}

	public void cancelAllNotifications() {
		Log.d(TAG, "cancelAllNotifications() begin");
		// Queues the work and returns at once, so the end log does not mean the alarms are already
		// cancelled.
		executor.execute(new Runnable() {
			public void run() {
				final HashSet<Integer> snapshot;
				synchronized (EngineLocalNotifications.this) {
					// The ids are copied under the lock on the worker, after the schedules submitted
					// before, so ids scheduled later are not cancelled.
					snapshot = (HashSet<Integer>)notificationIds.clone();
				}
				if (!snapshot.isEmpty()) {
					// Intent matching ignores extras, so an intent with only the same component,
					// plus the id as request code, finds the PendingIntent the schedule created.
					Intent intent = new Intent(activity, LocalNotificationAlarm.class);
					for (Integer id: snapshot) {
						PendingIntent pending = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							pending = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
						} else {
							pending = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_ONE_SHOT);
						}
						// Cancelling the PendingIntent invalidates it, and AlarmManager.cancel
						// removes any alarm matching it; both steps are done for each id.
						pending.cancel();
						activity.getAlarmManager().cancel(pending);
						synchronized (EngineLocalNotifications.this) {
							notificationIds.remove(id);
						}
						Log.d(TAG, "cancelAllNotifications(): notification id = " + id);
					}
					// The set is saved once after the loop, not once per id.
					synchronized (EngineLocalNotifications.this) {
						saveScheduledIds(notificationIds);
					}
				}
			}
		});
		Log.d(TAG, "cancelAllNotifications() end");
	}

	/**
	 * An id that is not in the set is still cancelled; removing it changes nothing, but the saved
	 * string is still rewritten.
	 */
	public void cancelNotification(final int id) {
		// Runs on the worker after the schedule that returned id, so its alarm is set by then.
		executor.execute(new Runnable() {
			public void run() {
				Intent intent = new Intent(activity, LocalNotificationAlarm.class);

				PendingIntent pending;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					pending = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					pending = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_ONE_SHOT);
				}
				pending.cancel();
				activity.getAlarmManager().cancel(pending);
				HashSet<Integer> ids;
				synchronized (EngineLocalNotifications.this) {
					notificationIds.remove(id);
					// The copy lets the save happen outside the lock.
					ids = (HashSet<Integer>)notificationIds.clone();
				}
				saveScheduledIds(ids);
			}
		});
	}

	public int scheduleNotification(final String text, final int secondsFromNow, final String sound, final String userData) {
		// The id is taken on the caller's thread so it can be returned before the task runs. No
		// title extra is set, so the shown notification uses the application label.
		final int id = nextNotificationId();
		executor.execute(new Runnable() {
			public void run() {
				final Intent intent = new Intent(activity, LocalNotificationAlarm.class);
				intent.putExtra(KEY_BODY, text);
				intent.putExtra(KEY_ID, id);
				intent.putExtra(KEY_SOUND, sound);
				intent.putExtra(KEY_USER_DATA, userData);
				intent.putExtra(KEY_NOTIFICATION_TYPE, TYPE_SCHEDULED);
				// userData is stored under both user-data keys.
				intent.putExtra(KEY_NOTIFICATION_USER_DATA, userData);

				// Multiplying by 1000L keeps the product in long: 3,000,000 seconds is
				// 3,000,000,000 ms, which would overflow int. A time that is already past makes
				// the alarm fire immediately.
				long timeMillis = System.currentTimeMillis() + secondsFromNow*1000L;

				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						activity.getAlarmManager().set(AlarmManager.RTC_WAKEUP, timeMillis, PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
					} else {
						activity.getAlarmManager().set(AlarmManager.RTC_WAKEUP, timeMillis, PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_ONE_SHOT));
					}
				} catch (Throwable e) { e.printStackTrace(); }

				// The id is recorded even when setting the alarm threw.
				synchronized (EngineLocalNotifications.this) {
					notificationIds.add(id);
				}

				// Removing before posting restarts the 5-second delay, so a burst of schedules
				// leads to one save 5 seconds after the last.
				handler.removeCallbacks(saveIdsTask);
				handler.postDelayed(saveIdsTask, 5000L);

				Log.d(TAG, "createNotification(): id = " + id + ", message = " + text);
			}
		});
		return id;
	}

	/**
	 * Replaces the in-memory set with the saved one; ids that were added but not yet saved are
	 * dropped.
	 */
	public void reloadScheduledIds() {
		synchronized (this) {
			notificationIds = loadScheduledIds();
		}
	}

	/**
	 * Drops any pending delayed save and writes immediately on the calling thread, under the lock.
	 */
	public void saveNow() {
		handler.removeCallbacks(saveIdsTask);
		saveIdsTask.run();
	}
}
