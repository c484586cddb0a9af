/*
 * Robolectric tests of the IronSource ad plug-in, which forwards SDK callbacks to the engine
 * tagged with its handle P. The IronSource class used here offers reset, setFill and setReward, so
 * each test can choose whether ads fill and rewards are granted. ours drains the main looper and
 * then the engine queue, and keeps only the record lines carrying P. The plug-in is checked for
 * its SDK set-up, lifecycle forwarding, interstitial, rewarded and banner results, and for going
 * silent after done. setUp and tearDown reset both engine and SDK state, and keep the
 * ActivityController so tests can pause and resume.
 */
package com.belvavik.plugins.ironsource;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvavik.application.EngineHost;
import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.ShadowEngineJNILib;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineIronSourceTest {

	/**
	 * Every plug-in line in the record starts as "name(7007", which is how ours tells them from
	 * other engine lines.
	 */
	private static final long P = 7007;

	private ActivityController<EngineJNIActivity> controller;
	private EngineJNIActivity activity;

	@Before
	public void setUp() {
		// Robolectric runs no @Resetter of a shadow named in robolectric.properties: reset by hand.
		EngineHost.resetEngine();
		IronSource.reset();
		controller = EngineHost.launch(new Intent(Intent.ACTION_MAIN));
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Ends this launch's engine loop and waits for its thread, so that nothing of it runs later.
		EngineHost.resetEngine();
		IronSource.reset();
	}

	/** The plug-in's lines in the engine's record, once the engine drained everything posted so far. */
	private List<String> ours() {
		// SDK callbacks that were posted to the main looper run first, so anything they forward
		// reaches the engine queue before the mark.
		shadowOf(getMainLooper()).idle();
		// Including the current record size makes each mark unique, so await cannot match an older
		// mark from an earlier call.
		String mark = "drained" + ShadowEngineJNILib.record().size();
		activity.runOnEngineThread(() -> ShadowEngineJNILib.record(mark));
		await(mark + "()");
		return ShadowEngineJNILib.record().stream().filter(l -> l.contains("(" + P)).collect(Collectors.toList());
	}

	private static void await(String line) {
		EngineHost.await(line);
	}

	private static List<String> logs(String tag) {
		// Unlike the other tests' helpers, only the message is kept, without the priority.
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/**
	 * Only direct children of the root layout are checked, which is where banners are added.
	 */
	private List<IronSourceBannerLayout> banners() {
		List<IronSourceBannerLayout> banners = new ArrayList<>();
		ViewGroup root = activity.getRootLayout();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof IronSourceBannerLayout)
				banners.add((IronSourceBannerLayout) child);
		}
		return banners;
	}

	@Test
	public void constructionInitsTheSdkWithTheManifestKeyReplaysResumeAndStartsAdQuality() throws Exception {
		// The constructor reads the app key from the manifest, initialises the SDK and, because
		// the activity is already resumed, replays onResume to it.
		new EngineIronSource(activity, P);

		await("onRewardedAdSuccessLoaded(" + P + ", stub)");
		assertEquals(Arrays.asList("init placeholder-app-key", "onResume"), logs("IronSource"));
		assertEquals(Arrays.asList("initialize placeholder-app-key"), logs("IronSourceAdQuality"));
		List<String> own = logs("EngineIronSource");
		// Messages with a space carry details; the one-word ones are the callback names whose
		// order is checked here.
		assertEquals(Arrays.asList("onInitializationComplete", "adQualitySdkInitSuccess"),
				own.stream().filter(m -> !m.contains(" ")).collect(Collectors.toList()));
		// Availability is stored, but no request result goes out before the engine asks.
		assertEquals(Arrays.asList("onRewardedAdSuccessLoaded(" + P + ", stub)"), ours());
	}

	@Test
	public void aMissingKeyThrowsOutOfTheConstructorBeforeTheSdkIsCalled() {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.remove("IRONSOURCE_APP_KEY");

		// With the key removed the constructor throws, and after idling the SDK still has no log
		// line, so it was never called.
		assertThrows(Exception.class, () -> new EngineIronSource(activity, P));
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList(), logs("IronSource"));
	}

	@Test
	public void pauseAndResumeAreForwardedUntilDone() throws Exception {
		// Created while paused, the plug-in forwards the resume and the pause that follow, but not
		// the resume after done.
		controller.pause();
		EngineIronSource plugin = new EngineIronSource(activity, P);
		controller.resume();
		controller.pause();
		plugin.done();
		controller.resume();

		// Created while paused: no replayed resume.
		assertEquals(Arrays.asList("init placeholder-app-key", "onResume", "onPause"), logs("IronSource"));
	}

	@Test
	public void interstitialLoadsAndShowsWithItsImpression() throws Exception {
		EngineIronSource plugin = new EngineIronSource(activity, P);
		plugin.requestInterstitial();
		// Result 0 means the interstitial loaded.
		await("onInterstitialRequestResult(" + P + ", 0)");
		plugin.showInterstitial("main");
		await("onInterstitialShowResult(" + P + ", 0)");

		assertEquals(Arrays.asList("onRewardedAdSuccessLoaded(" + P + ", stub)",
				"onInterstitialAdSuccessLoaded(" + P + ", stub)",
				"onInterstitialRequestResult(" + P + ", 0)",
				"onInterstitialAdOpened(" + P + ")",
				"onAdImpressionSuccess(" + P + ", ironSource, stub, interstitial, blank, USD, 0.0)",
				"onInterstitialAdClosed(" + P + ")",
				"onInterstitialShowResult(" + P + ", 0)"), ours());
	}

	@Test
	public void interstitialNotReadyFailsTheShowAndNoFillFailsTheRequest() throws Exception {
		// With no fill, a show before any load answers 1 and the request answers 1 as well.
		IronSource.setFill(false);
		EngineIronSource plugin = new EngineIronSource(activity, P);
		plugin.showInterstitial("main");
		plugin.requestInterstitial();

		assertEquals(Arrays.asList("onInterstitialShowResult(" + P + ", 1)",
				"onInterstitialRequestResult(" + P + ", 1)"), ours());
	}

	@Test
	public void rewardedShowReportsTheRewardAboutTwoHundredMsAfterClose() throws Exception {
		EngineIronSource plugin = new EngineIronSource(activity, P);
		await("onRewardedAdSuccessLoaded(" + P + ", stub)");
		plugin.requestRewardedVideo();
		plugin.showRewardedVideo("main");
		await("onRewardedVideoAdClosed(" + P + ")");
		// The show result is held back at close; only after idling 250 ms does result 0 arrive, so
		// the delay is under 250 ms.
		assertFalse(ShadowEngineJNILib.record().contains("onRewardedVideoShowResult(" + P + ", 0)"));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
		await("onRewardedVideoShowResult(" + P + ", 0)");

		// A second show without the reward is not granted: the first reward does not carry over.
		IronSource.setReward(false);
		plugin.showRewardedVideo("main");
		await("onRewardedVideoAdClosed(" + P + ")");
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));

		String impression = "onAdImpressionSuccess(" + P + ", ironSource, stub, rewarded_video, blank, USD, 0.0)";
		assertEquals(Arrays.asList("onRewardedAdSuccessLoaded(" + P + ", stub)",
				"onRewardedVideoRequestResult(" + P + ", 0)",
				"onRewardedVideoAdOpened(" + P + ")", impression, "onRewardedVideoAdClosed(" + P + ")",
				"onRewardedVideoShowResult(" + P + ", 0)",
				"onRewardedVideoAdOpened(" + P + ")", impression, "onRewardedVideoAdClosed(" + P + ")",
				"onRewardedVideoShowResult(" + P + ", 1)"), ours());
	}

	@Test
	public void rewardedAvailabilityAfterARequestIsReported() throws Exception {
		EngineIronSource plugin = new EngineIronSource(activity, P);
		// Requested before anything is available, the request answers 1 at once; when the ad
		// loads, a second result of 0 follows.
		plugin.requestRewardedVideo();

		assertEquals(Arrays.asList("onRewardedVideoRequestResult(" + P + ", 1)",
				"onRewardedAdSuccessLoaded(" + P + ", stub)",
				"onRewardedVideoRequestResult(" + P + ", 0)"), ours());
	}

	@Test
	public void rewardedUnavailableOrFailedShowIsNotReady() throws Exception {
		IronSource.setFill(false);
		EngineIronSource plugin = new EngineIronSource(activity, P);
		// Lets the construction-time callbacks run first, so both shows find nothing available.
		shadowOf(getMainLooper()).idle();
		plugin.showRewardedVideo("main");
		// A show the SDK itself fails reaches the plug-in's listener.
		IronSource.showRewardedVideo("main");

		assertEquals(Arrays.asList("onRewardedVideoShowResult(" + P + ", 2)",
				"onRewardedVideoShowResult(" + P + ", 2)"), ours());
	}

	/**
	 * At 420 dpi the density is 2.625, so BANNER's 320 × 50 dp gives 840 × 131 px after
	 * truncation, LARGE's 320 × 90 gives 840 × 236 and RECTANGLE's 300 × 250 gives 787 × 656;
	 * SMART and the unknown type 9 come out as BANNER's size.
	 */
	@Test
	@Config(qualifiers = "420dpi")
	public void bannersComeOneAtATimeAtTheBottomSizedInPixels() throws Exception {
		EngineIronSource plugin = new EngineIronSource(activity, P);
		int[] types = {0, 1, 2, 3, 9};
		ISBannerSize[] sizes = {ISBannerSize.BANNER, ISBannerSize.LARGE, ISBannerSize.RECTANGLE, ISBannerSize.SMART, ISBannerSize.BANNER};
		String[] pixels = {"840, 131", "840, 236", "787, 656", "840, 131", "840, 131"};
		for (int i = 0; i < types.length; i++) {
			plugin.showBanner("main", types[i]);
			List<String> own = ours();
			// The last two plug-in lines are the load and then the show result with the size in
			// pixels.
			assertEquals("onBannerAdSuccessLoaded(" + P + ", stub)", own.get(own.size() - 2));
			assertEquals("onBannerShowResult(" + P + ", 0, " + pixels[i] + ")", own.get(own.size() - 1));
			List<IronSourceBannerLayout> banners = banners();
			// Showing a new banner removes the previous one, so exactly one stays in the layout.
			assertEquals(1, banners.size());
			assertSame(sizes[i], banners.get(0).getSize());
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banners.get(0).getLayoutParams();
			assertEquals(Gravity.BOTTOM, params.gravity);
			assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
		}
	}

	@Test
	public void bannerFailureReportsZeroAndTearsDownAndDestroyIsRepeatable() throws Exception {
		EngineIronSource plugin = new EngineIronSource(activity, P);
		plugin.showBanner("main", 0);
		// At the default density one dp is one pixel, so the banner reports 320 × 50.
		await("onBannerShowResult(" + P + ", 0, 320, 50)");
		plugin.destroyBanner();
		// A second destroy with no banner present does nothing.
		plugin.destroyBanner();
		assertEquals(0, banners().size());

		IronSource.setFill(false);
		plugin.showBanner("main", 0);
		// A failed load reports 1 with a size of 0 × 0 and leaves no banner in the layout.
		await("onBannerShowResult(" + P + ", 1, 0, 0)");
		assertEquals(0, banners().size());
		plugin.destroyBanner();
	}

	@Test
	public void testIntegrationValidatesTheIntegration() throws Exception {
		new EngineIronSource(activity, P).testIntegration();

		// testIntegration writes exactly one line under the IntegrationHelper tag.
		assertEquals(1, logs("IntegrationHelper").size());
	}

	@Test
	public void nothingReachesTheEngineAfterDone() throws Exception {
		EngineIronSource plugin = new EngineIronSource(activity, P);
		plugin.requestInterstitial();
		plugin.showBanner("main", 0);
		// After done nothing with P reaches the record, including the rewarded availability from
		// construction and the results of the requests made earlier.
		plugin.done();
		plugin.requestRewardedVideo();
		plugin.showRewardedVideo("main");

		assertEquals(Arrays.asList(), ours());
	}
}
