package com.belvavik.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookConnectTest {

	EngineJNIActivity activity;
	EngineJNIFBConnect fb;
	String appId;

	@Before
	public void start() throws Exception {
		// App events stay queued instead of being flushed to the network.
		AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
		activity = EngineHost.launch(new Intent(Intent.ACTION_MAIN)).get();
		appId = activity.getString(R.string.facebook_app_id);
		fb = activity.createFBConnect();
		fb.init(7, appId);
	}

	static void await(String line) {
		EngineHost.await(line);
	}

	static ArrayList<String> list(String... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	Bundle metaData() {
		return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData;
	}

	/** The login FacebookActivity started last, checked to be started with the login request code. */
	Intent loginActivity() {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(64206, started.requestCode);
		return started.intent;
	}

	List<String> logs(String start) {
		return ShadowLog.getLogs().stream().map(l -> l.msg).filter(m -> m.startsWith(start)).collect(Collectors.toList());
	}

	@Test
	public void sdkRunsOnTheManifestAppIdAndInitChecksIt() throws Exception {
		// onCreate's initSdk started the SDK; called again, and then with no app id, it runs its callback once.
		assertTrue(FacebookSdk.isInitialized());
		assertEquals(appId, FacebookSdk.getApplicationId());
		AtomicInteger runs = new AtomicInteger();
		EngineJNIFBConnect.initSdk(activity, runs::incrementAndGet);
		assertEquals(1, runs.get());
		metaData().remove("com.facebook.sdk.ApplicationId");
		EngineJNIFBConnect.initSdk(activity, runs::incrementAndGet);
		assertEquals(2, runs.get());

		// init wants the manifest's id, a leading "fb" dropped.
		metaData().putString("com.facebook.sdk.ApplicationId", "FB" + appId);
		activity.createFBConnect().init(8, appId);
		assertThrows(Exception.class, () -> activity.createFBConnect().init(9, "fb" + appId));
		assertThrows(Exception.class, () -> activity.createFBConnect().init(9, "1"));

		// After done the first plug-in no longer sees activity results: only the second one answers.
		fb.login(list("email"), 1);
		fb.done();
		EngineJNIFBConnect next = activity.createFBConnect();
		next.init(8, appId);
		next.login(list("email"), 2);
		shadowOf(activity).receiveResult(loginActivity(), Activity.RESULT_CANCELED, null);
		await("onLogin(8, 1, 2)");
		assertEquals(1, ShadowEngineJNILib.record().stream().filter(l -> l.startsWith("onLogin")).count());
	}

	/** The SDK's start failing, as the real one does on a first start with an empty app id. */
	@Implements(FacebookSdk.class)
	public static class ShadowFailingFacebookSdk {
		@Implementation
		protected static void sdkInitialize(Context context, FacebookSdk.InitializeCallback callback) {
			throw new FacebookException("sdk failure");
		}
	}

	@Test
	@Config(shadows = ShadowFailingFacebookSdk.class)
	public void sdkFailureStillStartsTheEngineOnce() {
		// The failure is reported and the callback (the engine thread's start) runs once.
		assertFalse(FacebookSdk.isInitialized());
		assertEquals(1, Collections.frequency(ShadowEngineJNILib.record(), "init()"));
		assertTrue(ShadowLog.getLogsForTag("EngineExceptionReporter").stream().anyMatch(l -> l.msg.contains("sdk failure")));
		AtomicInteger runs = new AtomicInteger();
		EngineJNIFBConnect.initSdk(activity, runs::incrementAndGet);
		assertEquals(1, runs.get());

		// With no SDK: no token, no attribution id, and the deferred app link fails at once.
		assertNull(fb.getAccessTokenInfo());
		assertNull(fb.getAttributionId());
		fb.fetchDeferredAppLink(6);
		assertTrue(ShadowEngineJNILib.record().contains(
				"onFetchDeferredAppLink(7, facebook sdk is not available, null, null, null, {}, 6)"));
	}

	@Test
	public void loginSucceedsWithItsTokenThenLogsOut() throws Exception {
		fb.login(list("public_profile"), 3);
		Intent login = loginActivity();
		AccessToken token = new AccessToken("token-1", appId, "user-1", list("public_profile"), null, null, null,
				new Date(1_800_000_000_999L), null, null);
		// The answer FacebookActivity gives: a token result for the request it was started with.
		Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
		Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
				.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
		tokenResult.setAccessible(true);
		Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
				(Parcelable) tokenResult.invoke(null, request, token));
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, data);
		await("onLogin(7, 0, 3)");

		EngineJNIFBConnect.JNIAccessToken info = fb.getAccessTokenInfo();
		assertEquals("token-1", info.token);
		assertEquals(1_800_000_000L, info.expirationTime);
		fb.logout();
		assertNull(AccessToken.getCurrentAccessToken());
		assertNull(fb.getAccessTokenInfo());
	}

	@Test
	public void loginTakesReadOrPublishPermissionsAndReportsCancelAndError() throws Exception {
		for (ArrayList<String> mixed : List.of(list("email", "publish_actions"), list("manage_pages", "email")))
			assertTrue(assertThrows(FacebookException.class, () -> fb.login(mixed, 4)).getMessage().contains("cannot mix"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// The SDK refuses publish permissions in a read login, so this starts only as a publish login.
		fb.login(list("publish_actions", "ads_management"), 4);
		shadowOf(activity).receiveResult(loginActivity(), Activity.RESULT_CANCELED, null);
		await("onLogin(7, 1, 4)");
		fb.login(list(), 5);
		shadowOf(activity).receiveResult(loginActivity(), Activity.RESULT_OK, null);
		await("onLogin(7, 2, 5)");
	}

	@Test
	public void graphSendsItsMethodAndReportsTheResponse() throws Exception {
		// A held executor keeps the requests off the network; the SDK's debug line shows each one.
		Executor executor = FacebookSdk.getExecutor();
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.setExecutor(task -> {});
		try {
			HashMap<String, String> fields = new HashMap<>(Map.of("fields", "id"));
			fb.graph(1, "me", fields, "POST");
			fb.graph(2, "me", fields, "DELETE");
			fb.graph(3, "me", fields, "post");
		} finally {
			FacebookSdk.setExecutor(executor);
			FacebookSdk.setIsDebugEnabled(false);
		}
		List<String> sent = logs("execute async task").stream().filter(m -> m.contains("graphPath: me,"))
				.collect(Collectors.toList());
		assertEquals(3, sent.size());
		String request = "graphPath: me, graphObject: null, httpMethod: %s, parameters: Bundle[{fields=id}]";
		assertTrue(sent.get(0).contains(String.format(request, "POST")));
		assertTrue(sent.get(1).contains(String.format(request, "DELETE")));
		assertTrue(sent.get(2).contains(String.format(request, "GET")));

		// A GET runs: the SDK fails it before the network, and the error reaches the engine.
		fb.graph(4, "me", new HashMap<>(), "GET");
		await("onGraph(7, false, null, 4)");
	}

	@Test
	public void appEventsAndPurchasesReachTheLogger() throws Exception {
		// The SDK's debug log shows each event it creates.
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		try {
			fb.logAppEvent("level_up", true, 2.5, new HashMap<>(Map.of("level", "4")));
			fb.logAppEvent("opened", false, 9, new HashMap<>());
			fb.logPurchase(0.5, "EUR", new HashMap<>(Map.of("item", "gems")));
			fb.logPurchase(1, "", new HashMap<>());
			fb.logPurchase(2, "XYZ", new HashMap<>());
			fb.setPushNotificationToken("push-" + System.nanoTime()); // the SDK logs a changed token only
		} finally {
			FacebookSdk.setIsDebugEnabled(false);
			FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
		}
		String created = "Created app event '{\"_eventName\":\"";
		String levelUp = logs(created + "level_up\"").get(0);
		assertTrue(levelUp.contains("\"level\":\"4\"") && levelUp.contains("\"_valueToSum\":2.5"));
		assertFalse(logs(created + "opened\"").get(0).contains("_valueToSum"));
		// The purchases with an empty and an unknown currency are dropped, the unknown one reported.
		List<String> purchases = logs(created + "fb_mobile_purchase\"");
		assertEquals(1, purchases.size());
		assertTrue(purchases.get(0).contains("\"fb_currency\":\"EUR\"") && purchases.get(0).contains("\"_valueToSum\":0.5"));
		assertEquals(1, logs(created + "fb_mobile_obtain_push_token\"").size());
		List<String> reported = ShadowLog.getLogsForTag("EngineExceptionReporter").stream().map(l -> l.msg)
				.collect(Collectors.toList());
		assertEquals(List.of("logPurchase() : Unsupported currency code 'XYZ', price = 2.0",
				"java.lang.IllegalArgumentException"), reported.subList(reported.size() - 2, reported.size()));
	}

	@Test
	public void appLinkComesFromTheIntentOrADeferredFetch() {
		Bundle referer = new Bundle();
		referer.putString("fb_ref", "ad-7");
		Bundle link = new Bundle();
		link.putString("target_url", "https://example.com/open");
		link.putBundle("referer_data", referer);
		link.putInt("level", 5);
		link.putDouble("bonus", 1.5);
		link.putString("none", null);
		activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/open"))
				.putExtra("al_applink_data", link));
		EngineJNIFBConnect.JNIAppLink appLink = fb.getAppLink();
		assertNull(appLink.error);
		assertEquals("https://example.com/open", appLink.url);
		assertEquals("https://example.com/open", appLink.targetUrl);
		assertEquals("ad-7", appLink.ref);
		assertEquals(Map.of("target_url", "https://example.com/open", "level", "5", "bonus", "1.5"), appLink.extras);

		activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/3")));
		appLink = fb.getAppLink();
		assertEquals("game://level/3", appLink.url);
		assertNull(appLink.targetUrl);
		assertNull(appLink.error);
		assertEquals(Map.of(), appLink.extras);

		activity.setIntent(new Intent(Intent.ACTION_MAIN));
		appLink = fb.getAppLink();
		assertEquals("can't get app link data", appLink.error);
		assertNull(appLink.url);
		assertEquals(Map.of(), appLink.extras);
		assertNull(fb.getAttributionId());

		// A deferred link fetched while the engine thread is busy. As on a device without Play services
		// the advertising-id service can't be bound, and with no network the SDK answers with no link;
		// the answer waits for the engine thread.
		shadowOf(activity.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		CountDownLatch engineBusy = new CountDownLatch(1);
		activity.runOnEngineThread(() -> {
			try {
				engineBusy.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		Executor executor = FacebookSdk.getExecutor();
		AtomicInteger running = new AtomicInteger();
		FacebookSdk.setExecutor(task -> {
			running.incrementAndGet();
			executor.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		try {
			fb.fetchDeferredAppLink(11);
			shadowOf(Looper.getMainLooper()).idle();
			EngineHost.idleUntil("the deferred fetch", () -> running.get() == 0);
		} finally {
			FacebookSdk.setExecutor(executor);
		}
		String answer = "onFetchDeferredAppLink(7, null link data, null, null, null, {}, 11)";
		assertFalse(ShadowEngineJNILib.record().contains(answer));
		engineBusy.countDown();
		await(answer);
	}
}
