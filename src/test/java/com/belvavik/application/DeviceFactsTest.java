/*
 * Robolectric tests of the facts the engine activity reads about the device and the app. Before
 * the activity launches, each system service is fed known values through shadows, and each getter
 * is then checked against those values. Other tests cover how getInstalledApps filters packages
 * and how getADID retries and falls back. The two nested shadows replace answers Robolectric
 * lacks: process memory, and an advertising-id client with no info. adInfoReceived waits until
 * ShadowEngineJNILib's record holds the line the activity sends the engine.
 */
package com.belvavik.application;

import android.app.ActivityManager;
import android.content.*;
import android.content.pm.*;
import android.media.AudioManager;
import android.os.*;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;

import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

	/** Android's answer for the process's memory, which Robolectric does not give. */
	@Implements(ActivityManager.class)
	public static class ProcessMemory extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			// The other PSS fields stay 0, so the expected 150_000 × 1024 bytes holds whether the
			// activity reads this field or a total.
			info.dalvikPss = 150_000;
			return new Debug.MemoryInfo[] {info};
		}
	}

	/** An advertising-id client that answers with no info. */
	@Implements(AdvertisingIdClient.class)
	public static class NoAdInfo {
		@Implementation
		protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
			// Null is returned rather than an exception thrown, so the client call succeeds with
			// nothing; this is the case that sends getADID to the id service.
			return null;
		}
	}

	private static EngineJNIActivity launch() {
		// EngineHost.launch returns an activity controller, and get() is its activity; each test
		// starts its own from a plain MAIN intent.
		return EngineHost.launch(new Intent(Intent.ACTION_MAIN)).get();
	}

	private static String adInfoReceived() {
		// The ad info is sent later, so the test idles until a matching line appears; after that,
		// the first match is the one returned.
		EngineHost.idleUntil("the ad info", () -> ShadowEngineJNILib.record().stream().anyMatch(l -> l.startsWith("onAdInfoReceived")));
		return ShadowEngineJNILib.record().stream().filter(l -> l.startsWith("onAdInfoReceived")).findFirst().get();
	}

	/**
	 * The qualifiers give xhdpi, so density is 2.0 and dpi is 320. 400 × 700 dp then becomes 800 ×
	 * 1400 px, which the first assertion checks.
	 */
	@Test
	@Config(qualifiers = "fr-rCA-w400dp-h700dp-xhdpi", shadows = ProcessMemory.class)
	public void engineReadsTheDeviceAndAppFacts() throws Exception {
		ShadowBuild.setFingerprint("maker/game/dev:14/B1/1:user/release-keys");
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setModel("Phone 9");
		// The arguments are total, free and available blocks. getDeviceFreeSpace is expected to
		// use the available count: 1_000_000 × BLOCK_SIZE, not the 1_500_000 free.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_500_000, 1_000_000);
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 3_000_000_000L;
		shadowOf(am).setMemoryInfo(memory);
		ConfigurationInfo gl = new ConfigurationInfo();
		// Android packs the GL ES version with the major number in the high 16 bits and the minor
		// in the low 16, so this is 3.2. The activity is expected to hand it on unchanged.
		gl.reqGlEsVersion = 0x30002;
		shadowOf(am).setDeviceConfigurationInfo(gl);
		AudioManager audio = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).setStreamMaxVolume(15);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// The package manager reports this installer for the app's own package, which
		// getInstallerPackageName returns.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");

		EngineJNIActivity activity = launch();

		EngineUtils.EngineDisplayMetrics dm = activity.getDisplayMetrics();
		assertEquals("800x1400 2.0 320 320.0", dm.widthPixels + "x" + dm.heightPixels + " " + dm.density + " " + dm.densityDpi + " " + dm.ydpi);
		assertEquals(3_000_000_000L, activity.getFreeMemory());
		assertEquals(150_000L * 1024, activity.getProcessMemoryUsage());
		assertEquals(1_000_000L * ShadowStatFs.BLOCK_SIZE, activity.getDeviceFreeSpace());
		assertEquals("fr-CA", activity.getSystemLocaleId());
		assertEquals(1, activity.getVersionCode());
		assertEquals("1.0", activity.getVersionName());
		assertEquals(0x30002, activity.getOpenGLESVersion());
		assertEquals(35, activity.getSdkInt());
		assertEquals("a1b2c3", activity.getAndroidId());
		assertEquals("com.android.vending", activity.getInstallerPackageName());
		assertEquals(46, activity.getAudioVolumePercent()); // 7 of 15, truncated
		// The internal data path is the files directory with a trailing slash added.
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", activity.getInternalDataPath());
		assertEquals("maker/game/dev:14/B1/1:user/release-keys", activity.getBuildFingerprint());
		assertEquals("Maker Phone 9", activity.getDeviceManufacturer() + " " + activity.getDeviceModel());
		// Read from the test manifest's meta-data; a key that is absent gives null, not an
		// exception.
		assertEquals("placeholder-app-key", activity.getApplicationManifestString("IRONSOURCE_APP_KEY"));
		assertNull(activity.getApplicationManifestString("no.such.key"));
	}

	@Test
	public void installedAppsAreTheLaunchableUserOnes() {
		EngineJNIActivity activity = launch();
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		for (String name : Arrays.asList("user.game", "system.app", "no.launcher")) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			pm.installPackage(info);
			// Only no.launcher gets no launcher activity, so it shows what the missing
			// MAIN/LAUNCHER filter does.
			if (!name.equals("no.launcher")) {
				ComponentName main = new ComponentName(name, name + ".Main");
				IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
				filter.addCategory(Intent.CATEGORY_LAUNCHER);
				// The shadow adds an intent filter only to an activity it already knows, so the
				// activity is added first.
				pm.addActivityIfNotPresent(main);
				pm.addIntentFilterForActivity(main, filter);
			}
		}
		// The flag is set on the package manager's own stored entry, the one the activity reads.
		// system.app then has a launcher but counts as a system app.
		pm.getInternalMutablePackageInfo("system.app").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;

		// Only the app itself and user.game remain: no.launcher has no launcher activity, and
		// system.app is flagged as a system app.
		assertEquals(Arrays.asList("com.belvavik.application", "user.game"), activity.getInstalledApps());
	}

	@Test
	public void getADIDTriesThreeTimesThenHandsTheEngineNoId() {
		// Robolectric has no Play services: each try of the client throws, and no fallback is tried.
		launch().getADID();

		assertEquals("onAdInfoReceived(null, false)", adInfoReceived());
		// All messages under the activity's tag, joined so each try's message can be searched for.
		String log = ShadowLog.getLogsForTag("EngineJNIActivity").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
		for (int i = 1; i <= 3; i++)
			assertTrue(log.contains("Getting ADID, try #" + i + " of 3"));
		// Neither a fourth try nor a fallback attempt was logged after the three failures.
		assertTrue(!log.contains("try #4") && !log.contains("fallback"));
	}

	@Test
	@Config(shadows = NoAdInfo.class)
	public void getADIDFallsBackToTheIdServiceWhenTheClientHasNoInfo() {
		// The intent the fallback binds with; binding it reaches the Binder below in place of the
		// real service.
		Intent service = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
				new ComponentName("com.google.android.gms", "AdIdService"), new Binder() {
					@Override
					protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
						// Fails unless the caller first wrote this interface token, so the test
						// checks that the activity speaks to the right interface.
						data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
						reply.writeNoException();
						// Transaction 1 answers the id. Any other code answers int 1, which
						// reaches the engine as the true in the expected line.
						if (code == 1)
							reply.writeString("ad-id-1");
						else
							reply.writeInt(1);
						// Returning true marks the transaction as handled, so the caller reads the
						// reply.
						return true;
					}
				});

		launch().getADID();

		assertEquals("onAdInfoReceived(ad-id-1, true)", adInfoReceived());
	}
}
