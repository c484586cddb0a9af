package com.belvavik.application;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final List<EngineJNIActivity.PushMessageListener> listeners = new ArrayList<>();

	/** Firebase and the stand-in keep static state across tests (their @Resetter is not called). */
	@Before
	public void freshState() {
		EngineHost.resetEngine();
		FirebaseApp.clearInstancesForTest();
		ReflectionHelpers.callStaticMethod(FirebaseMessaging.class, "clearStoreForTest");
	}

	@After
	public void removeListeners() {
		EngineHost.resetEngine();
		for (EngineJNIActivity.PushMessageListener l : listeners)
			EngineJNIActivity.removeMessageListener(l);
	}

	@Test
	public void registerHandsTheTokenToTheEngine() throws Exception {
		// A device that already holds its token: Firebase answers from its store (sender id and
		// version code from the app's resources and manifest; the marker file says it is no restore).
		Context app = RuntimeEnvironment.getApplication();
		new File(app.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
		app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
				.putString("|T|100000000001|*", "{\"token\":\"tok-1\",\"appVersion\":\"1\",\"timestamp\":"
						+ System.currentTimeMillis() + "}").commit();
		EngineJNIActivity activity = EngineHost.launch(new Intent(Intent.ACTION_MAIN)).get();

		activity.registerForPushNotifications();
		EngineHost.await("onPushTokenReceived(tok-1)");
	}

	@Test
	public void withoutATokenTheEngineGetsNothing() {
		// No Play services here: Firebase fails with MISSING_INSTANCEID_SERVICE.
		EngineJNIActivity activity = EngineHost.launch(new Intent(Intent.ACTION_MAIN)).get();

		activity.registerForPushNotifications();
		EngineHost.idleUntil("the failure", () -> !ShadowLog.getLogsForTag("PushNotificationRegistrar").isEmpty());
		// Whatever the registrar queued for the engine is run before this mark.
		activity.runOnEngineThread(() -> ShadowEngineJNILib.record("mark"));
		EngineHost.await("mark()");
		assertTrue(ShadowEngineJNILib.record().stream().noneMatch(l -> l.startsWith("onPushTokenReceived")));
	}

	@Test
	public void messagesStopAtTheFirstListenerThatConsumesThem() {
		List<String> seen = new ArrayList<>();
		for (String name : new String[] {"a", "b", "c"}) {
			EngineJNIActivity.PushMessageListener l = m -> seen.add(name + ":" + m.getData().get("k")) && !name.equals("a");
			listeners.add(l);
			EngineJNIActivity.addMessageListener(l);
		}

		Robolectric.setupService(EngineMessagingService.class)
				.onMessageReceived(new RemoteMessage.Builder("to").addData("k", "v").build());
		assertEquals(List.of("a:v", "b:v"), seen);
	}
}
