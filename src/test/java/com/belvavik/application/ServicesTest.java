/*
 * Robolectric tests of the activity's service hooks: opening URLs, sharing, email, wallpaper
 * saving and review requests, purchase-service creation, billing listener dispatch, the engine
 * object factories, and exception and log reporting. Each test launches a fresh activity. It then
 * checks started intents through the activity's shadow, log lines through logs, or writes through
 * the content resolver's shadow. onEngine runs a call on the engine thread and hands its result or
 * failure back to the test thread. The @Before hook empties FileProvider's static cache of roots
 * between tests.
 */
package com.belvavik.application;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.belvavik.gamereportservice.GameCircleReportService;
import com.belvavik.gamereportservice.GooglePlayGamesReportService;
import com.belvavik.purchase.AmazonAppStore.AmazonPurchaseStore;
import com.belvavik.purchase.BillingV2.BillingV2PurchaseStore;
import com.belvavik.purchase.BillingV3.BillingV3PurchaseStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import huawei.HuaweiPurchaseStore;
import samsung.SamsungPurchaseStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/** FileProvider keeps an authority's roots for the process, and each test has a data folder of its own. */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// sCache is a private static field, so it is reached by reflection; if androidx renamed
		// it, getDeclaredField would throw and every test here would fail in setup.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	private static EngineJNIActivity launch() {
		return EngineHost.launch(new Intent(Intent.ACTION_MAIN)).get();
	}

	/** Calls into the activity from the engine thread, as the engine does, and waits for the call. */
	private static void onEngine(EngineJNIActivity activity, Callable<?> call) throws Exception {
		// The future carries either the call's result or its throwable from the engine thread back
		// to the test thread.
		CompletableFuture<Object> done = new CompletableFuture<>();
		activity.runOnEngineThread(() -> {
			try {
				done.complete(call.call());
			} catch (Throwable t) {
				// Catching Throwable also covers assertion errors, which would otherwise leave the
				// future unfinished.
				done.completeExceptionally(t);
			}
		});
		// The main looper keeps being idled while the engine call runs, so work the call posts
		// there can still run.
		EngineHost.idleUntil("the engine's call", done::isDone);
		// Rethrows a failure from the call, wrapped in an ExecutionException, so it fails the
		// test.
		done.get();
	}

	private static List<String> logs(String tag) {
		// l.type is the numeric priority, so an error line reads "6 message", matching
		// expectations built as Log.ERROR + " ...".
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.type + " " + l.msg).collect(Collectors.toList());
	}

	@Test
	public void openUrlStartsTheIntentOfItsScheme() {
		EngineJNIActivity activity = launch();
		ShadowActivity started = shadowOf(activity);

		// An http(s) URL becomes ACTION_VIEW with the URL as its data.
		activity.openUrl("https://belvavik.example/news");
		Intent intent = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://belvavik.example/news", intent.getAction() + " " + intent.getData());

		// A nookapps details URL with an ean query becomes the shop's own action, with no data and
		// the ean "9781234" as an extra.
		activity.openUrl("nookapps://details?ean=9781234");
		intent = started.getNextStartedActivity();
		assertEquals("com.bn.sdk.shop.details", intent.getAction());
		assertNull(intent.getData());
		assertEquals("9781234", intent.getStringExtra("product_details_ean"));

		// Without the ean parameter the same scheme falls back to a plain view intent.
		activity.openUrl("nookapps://details");
		assertEquals(Intent.ACTION_VIEW, started.getNextStartedActivity().getAction());

		// The bazaar scheme keeps ACTION_VIEW but pins the target package.
		activity.openUrl("bazaar://details?id=com.belvavik.application");
		intent = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " com.farsitel.bazaar", intent.getAction() + " " + intent.getPackage());

		// Ignored, and a URL without a scheme is reported.
		activity.openUrl("");
		// Neither call starts anything; the scheme-less URL leads to a NullPointerException that
		// the reporter logs at error level.
		activity.openUrl("no-scheme");
		assertNull(started.getNextStartedActivity());
		assertTrue(logs("EngineExceptionReporter").stream().anyMatch(l -> l.startsWith(Log.ERROR + " java.lang.NullPointerException")));
	}

	@Test
	public void shareSendsTextSubjectAndFiles() throws Exception {
		EngineJNIActivity activity = launch();
		ShadowActivity started = shadowOf(activity);

		// One file sits under the files folder and one under the cache folder, so both provider
		// path names, "files" and "cache", are exercised.
		File a = new File(activity.getFilesDir(), "a.png"), b = new File(activity.getCacheDir(), "b.png");
		assertTrue(a.createNewFile() && b.createNewFile());
		// A chooser title and two files give a chooser wrapping ACTION_SEND_MULTIPLE; the
		// text/html text is parsed, so the bold tag is dropped.
		activity.share("<b>Top</b> score", "My score", "file:///sdcard/shot.png", "text/html", "Share with",
				new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())));
		Intent chooser = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER + " Share with", chooser.getAction() + " " + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE + " text/html My score", send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Top score", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()); // HTML
		// Attachments go out as the file provider's content URIs: file URIs would make the start throw.
		String provider = "content://" + EngineEmailFileProvider.getAuthority(activity);
		assertEquals(Arrays.asList(Uri.parse(provider + "/files/a.png"), Uri.parse(provider + "/cache/b.png")),
				send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		assertEquals(2, send.getClipData().getItemCount()); // the receiver may read them
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags());

		// With an empty subject, a null title and no files, a bare ACTION_SEND is started
		// directly, and its stream keeps the given file URI unchanged.
		activity.share("plain", "", "file:///sdcard/shot.png", "text/plain", null, new ArrayList<>());
		send = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " plain", send.getAction() + " " + send.getCharSequenceExtra(Intent.EXTRA_TEXT));
		assertFalse(send.hasExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.parse("file:///sdcard/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void emailSharesItsAttachmentsThroughTheProviderOrToastsWithoutAClient() throws Exception {
		EngineJNIActivity activity = launch();
		File log = new File(activity.getFilesDir(), "game.log");
		assertTrue(log.createNewFile());

		// Email is sent from the engine thread, the way the engine calls it.
		onEngine(activity, () -> {
			activity.sendEmailUsingSystemUI("Bug", "dev@belvavik.example", "It broke", false,
					new ArrayList<>(Collections.singletonList(log.getPath())));
			return null;
		});
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE + " plain/text Bug It broke", mail.getAction() + " " + mail.getType() + " "
				+ mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] {"dev@belvavik.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The authority is the package name followed by ".emailfileprovider", and the log file
		// under the files folder maps to the /files/ path.
		assertEquals(Collections.singletonList(Uri.parse("content://com.belvavik.application.emailfileprovider/files/game.log")),
				mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		// With activity checking on, starting an intent that no activity resolves fails, which
		// takes the activity down its toast branch.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no activity answers
		onEngine(activity, () -> {
			activity.sendEmailUsingSystemUI("Bug", "dev@belvavik.example", "<p>x</p>", true, new ArrayList<>());
			return null;
		});
		assertEquals("No email client installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wallpaperIsSavedToThePicturesAndReviewAsked() {
		EngineJNIActivity activity = launch();
		ShadowContentResolver media = shadowOf(activity.getContentResolver());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Inserts are expected to get media/1 and then media/2; the second stream throws on close,
		// so only the first save can succeed.
		media.registerOutputStream(Uri.parse("content://media/external/images/media/1"), jpeg);
		media.registerOutputStream(Uri.parse("content://media/external/images/media/2"), new OutputStream() {
			public void write(int b) {}

			public void close() throws IOException {
				throw new IOException("disk full");
			}
		});

		// A 2 × 2 image: four ARGB pixels, red, green, blue and white.
		assertTrue(activity.installWallpaper("Sunset", new int[] {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff}, 2, 2));
		assertEquals("Sunset", media.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		assertTrue(jpeg.size() > 0);
		// This save writes to the stream that fails on close, so installWallpaper returns false.
		assertFalse(activity.installWallpaper("Sunset", new int[4], 2, 2));

		// Robolectric has no Play Store, so the review request fails and says so.
		activity.requestInAppReview();
		// Polls the debug log until the failed review request is reported.
		EngineHost.idleUntil("the review answer", () -> logs("EngineJNIActivity").contains(Log.DEBUG + " inAppReview request error"));
	}

	@Test
	public void purchaseServiceWrapsTheStoreRegisteredForTheType() throws Exception {
		EngineJNIActivity activity = launch();
		HashMap<String, String> products = new HashMap<>();
		products.put("coins", "com.belvavik.coins");

		// Type 6 wraps the V3 billing store and keeps 6 as the service's type.
		EngineJNIPurchaseService service = activity.createPurchaseService(42, 6, products);
		assertEquals(BillingV3PurchaseStore.class, service.store.getClass());
		assertEquals(6, service.type);
		Class<?>[] stores = {BillingV2PurchaseStore.class, AmazonPurchaseStore.class, HuaweiPurchaseStore.class, SamsungPurchaseStore.class};
		// Types 5, 7, 9 and 10 map, in order, to the four store classes listed above.
		int[] types = {5, 7, 9, 10};
		for (int i = 0; i < types.length; i++)
			assertEquals(stores[i], activity.createPurchaseService(42, types[i], products).store.getClass());

		// An unregistered type such as 3 throws, and the message names the type.
		assertEquals("Can't create Android store by type = 3",
				assertThrows(Exception.class, () -> activity.createPurchaseService(42, 3, products)).getMessage());
		// The constructor is looked up by the products' runtime class.
		assertThrows(NoSuchMethodException.class, () -> activity.createPurchaseService(42, 6, new LinkedHashMap<>()));
	}

	/**
	 * Each entry starts with the listener's name, so the order of delivery across listeners can be
	 * checked.
	 */
	private static EngineJNIActivity.BillingListener listener(List<String> got, String name) {
		return new EngineJNIActivity.BillingListener() {
			public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
				got.add(name + " purchases " + result.getResponseCode() + " " + purchases.size());
			}

			public void onActivityResult(int requestCode, Intent data) {
				got.add(name + " result " + requestCode);
			}
		};
	}

	@Test
	public void billingListenersReceivePurchasesAndActivityResults() {
		EngineJNIActivity activity = launch();
		List<String> got = new ArrayList<>();
		EngineJNIActivity.BillingListener first = listener(got, "1");
		activity.addBillingListener(first);
		activity.addBillingListener(listener(got, "2"));

		// Each dispatch reaches the listeners in the order they were added; response code 7 with
		// an empty list gives "7 0".
		activity.dispatchPurchasesUpdated(BillingResult.newBuilder().setResponseCode(7).build(), Collections.emptyList());
		activity.dispatchActivityResult(1001, null);
		// After the first listener is removed, only listener 2 sees request 1002.
		activity.removeBillingListener(first);
		activity.dispatchActivityResult(1002, null);

		assertEquals(Arrays.asList("1 purchases 7 0", "2 purchases 7 0", "1 result 1001", "2 result 1001", "2 result 1002"), got);
	}

	@Test
	public void engineObjectsAndTheGameReportServiceByManifest() throws Exception {
		EngineJNIActivity activity = launch();

		// Without a games APP_ID in the manifest meta-data, type 5 yields the GameCircle service;
		// once the id is set, the same call yields the Play Games one, so the manifest is read on
		// each call.
		assertEquals(GameCircleReportService.class, activity.createGameReportService(5).getClass());
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString("com.google.android.gms.games.APP_ID", "1234");
		assertEquals(GooglePlayGamesReportService.class, activity.createGameReportService(5).getClass());

		// The handle passed in is kept as the HTTP object's nativeHandler.
		assertEquals(77, activity.createHTTP(77).nativeHandler);
		EngineJNIVideo video = activity.createVideo();
		// Created videos are tracked in the activity's videos list until removeVideo takes them
		// out.
		assertEquals(Collections.singletonList(video), activity.videos);
		activity.removeVideo(video);
		assertTrue(activity.videos.isEmpty());
	}

	@Test
	public void exceptionsAndLogLinesGoToTheReporter() {
		EngineJNIActivity activity = launch();
		// Clears the log lines written during launch so that only this test's lines are compared.
		ShadowLog.clear();

		activity.reportException(new IllegalStateException("boom"));
		activity.setExceptionReportParam("level", "3");
		activity.reportNativeException("SIGSEGV");
		activity.logPrint(EngineJNIActivity.LOG_LEVEL_DEBUG, "d");
		activity.logPrint(EngineJNIActivity.LOG_LEVEL_INFO, "i");
		activity.logPrint(EngineJNIActivity.LOG_LEVEL_WARNING, "w");
		activity.logPrint(EngineJNIActivity.LOG_LEVEL_ERROR, "e");

		// The native exception is logged with the params set before it, in braces; each logPrint
		// level maps onto the matching Log priority under the reporter's tag.
		assertEquals(Arrays.asList(Log.ERROR + " java.lang.IllegalStateException: boom",
				Log.ERROR + " native exception: SIGSEGV {level=3}",
				Log.DEBUG + " d", Log.INFO + " i", Log.WARN + " w", Log.ERROR + " e"), logs("EngineExceptionReporter"));
		// The reported exception is attached to its log line as the throwable.
		assertEquals("boom", ShadowLog.getLogsForTag("EngineExceptionReporter").get(0).throwable.getMessage());
	}
}
