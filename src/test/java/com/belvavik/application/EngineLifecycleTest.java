/*
 * Tests the engine activity's lifecycle: how it loads the engine (from the APK, or from an OBB
 * given as KD_OBB_PATH), the error dialog when loading fails, and the forwarding of Android
 * callbacks to the engine and to LifecycleListeners in registration order. It also covers how the
 * activity ends when the engine loop closes, how a restart reloads the engine, and the order of
 * work run on the engine thread. Checks read ShadowEngineJNILib's record, which EngineCase clears
 * before and after each test. Listener writes its calls into a shared list, so tests can compare
 * the order across several listeners and threads.
 */
package com.belvavik.application;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineLifecycleTest extends EngineCase {

	/** An engine library that fails to load. */
	@Implements(EngineJNILib.class)
	public static class ShadowFailingEngine extends ShadowEngineJNILib {
		@Implementation
		protected static void create(EngineJNIActivity a, AssetManager m, String obb, String pack, boolean reload) {
			// Thrown as a failed native library load would be; its message becomes the dialog's
			// message.
			throw new UnsatisfiedLinkError("no engine");
		}
	}

	/** Notes its calls as name.call (@engine on the engine thread); answers true to those in answers. */
	static class Listener implements EngineJNIActivity.LifecycleListener {
		final String name, answers;
		final List<String> calls;
		Listener(String name, String answers, List<String> calls) { this.name = name; this.answers = answers; this.calls = calls; }
		boolean add(String call) {
			// Calls made on the thread named EngineThread get "@engine", so tests see which thread
			// each call came from.
			calls.add(name + call + (Thread.currentThread().getName().equals("EngineThread") ? "@engine" : ""));
			// A listener answers true when its answers string contains the call, so a listener
			// with "" answers nothing.
			return answers.contains(call);
		}
		public void onResume() { add(".resume"); }
		public void onPause() { add(".pause"); }
		public void onStart() { add(".start"); }
		public void onStop() { add(".stop"); }
		public void onRequestPermissionsResult(int code, String[] p, int[] g) { add(".permissions" + code); }
		public boolean onActivityResult(int code, int result, Intent d) { return add(".result" + code); }
		public boolean onBackPressed() { return add(".back"); }
	}

	List<String> listen(EngineJNIActivity activity) {
		// Calls arrive from both the main and the engine thread, so a synchronized Vector holds
		// them.
		List<String> calls = new Vector<>();
		activity.addLifecycleListener(new Listener("", "", calls));
		// The condition is true at once; the call is used only to let pending work run, so the
		// listener is in place before the test goes on.
		EngineHost.idleUntil("the listener", () -> true);
		return calls;
	}

	@Test
	public void anObbIsThePackAndAnUnreadableOneFinishesAtOnce() throws Exception {
		Intent missing = main().putExtra("KD_OBB_PATH", "/no/such/main.obb");
		// An OBB path that cannot be read makes the activity finish at once, and the engine is
		// never called, so the record stays empty.
		assertTrue(Robolectric.buildActivity(EngineJNIActivity.class, missing).setup().get().isFinishing());
		assertEquals(Collections.emptyList(), ShadowEngineJNILib.record());

		File obb = File.createTempFile("main", ".obb");
		EngineHost.launch(main().putExtra("KD_OBB_PATH", obb.getPath()));
		// A readable OBB is passed to create as the pack path, with null and false after it.
		assertInOrder("preInit()", "create(" + obb.getPath() + ", null, false)", "init()", "run()");
	}

	@Test
	@Config(shadows = ShadowFailingEngine.class)
	public void aFailingLoadShowsTheLaunchErrorAndStartsNoEngine() {
		Robolectric.buildActivity(EngineJNIActivity.class, main()).setup();
		EngineHost.idleUntil("the main looper", () -> true);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Belvavik Engine: Launch Error", shadowOf(dialog).getTitle().toString());
		assertEquals("no engine", shadowOf(dialog).getMessage().toString());
		// Only preInit ran before create threw, so no engine init or run follows.
		assertEquals(Arrays.asList("preInit()"), ShadowEngineJNILib.record());
	}

	@Test
	public void theLoopEndingPausesAndStopsTheListenersAsActiveAndExits() throws InterruptedException {
		EngineJNIActivity activity = EngineHost.launch(main()).get();
		List<String> calls = listen(activity);
		EngineJNILib.setCloseMessage();
		EngineHost.idleUntil("the exit", activity::isFinishing);
		// The engine closing while the activity is active pauses and then stops the listeners,
		// both on the engine thread.
		assertEquals(Arrays.asList(".pause@engine", ".stop@engine"), calls);
		assertInOrder("setCloseMessage()", "doneUiThread()", "done()", "destroy()");

		resetEngine(); // Listeners of a paused activity are only stopped.
		ActivityController<EngineJNIActivity> paused = EngineHost.launch(main());
		calls = listen(paused.get());
		paused.pause();
		EngineJNILib.setCloseMessage();
		EngineHost.idleUntil("the exit", paused.get()::isFinishing);
		// Here the controller's pause already ran on the main thread, so the close only adds the
		// stop.
		assertEquals(Arrays.asList(".pause", ".stop@engine"), calls);
	}

	@Test
	public void aRestartReloadsTheEngineAndShowsTheSplashUntilItsFirstFrame() {
		EngineJNIActivity activity = EngineHost.launch(main()).get();
		EngineGLJNIView first = activity.gameView;
		ViewGroup content = activity.findViewById(android.R.id.content);

		ShadowEngineJNILib.requestRestart();
		EngineHost.idleUntil("the new game view", () -> activity.gameView != first);
		// The restart puts the splash back above the root layout.
		assertEquals(2, content.getChildCount()); // root and splash

		// Gives the new view a surface so it can render its first frame, which ends the second
		// splash.
		EngineHost.attachSurface(activity);
		EngineHost.idleUntil("the second splash end",
				() -> Collections.frequency(ShadowEngineJNILib.record(), "onSplashFinished()") == 2);
		assertEquals(1, content.getChildCount());
		// The old engine is finished and destroyed before create runs again with reload true; the
		// splash ends only after the first frame.
		assertInOrder("onSplashFinished()", "done()", "destroy()",
				"create(" + activity.getApkPath() + ", assets/, true)", "setActive(true, false)",
				"init()", "run()", "createView(false)", "onFirstFrameRendered()", "onSplashFinished()");
	}

	@Test
	public void lifecycleReachesTheEngineAndTheListenersInOrder() {
		ActivityController<EngineJNIActivity> controller = EngineHost.launch(main());
		EngineJNIActivity activity = controller.get();
		List<String> calls = new Vector<>();
		// a answers the back press, b answers result 5, and c answers nothing.
		for (String[] l : new String[][] {{"a", ".back"}, {"b", ".result5"}, {"c", ""}})
			activity.addLifecycleListener(new Listener(l[0], l[1], calls));
		EngineHost.idleUntil("the listeners", () -> true);

		controller.pause().stop().restart().resume();
		activity.onBackPressed();
		activity.onActivityResult(5, 0, null);
		activity.onRequestPermissionsResult(1, new String[0], new int[0]);
		// Trace: back stops at a, which answers true. Result 5 goes on past a (false) to b (true),
		// so c never sees it. Permissions results return nothing, so all three get them.
		assertEquals(Arrays.asList("a.pause", "b.pause", "c.pause", "a.stop", "b.stop", "c.stop", "a.start", "b.start",
				"c.start", "a.resume", "b.resume", "c.resume", "a.back", "a.result5", "b.result5", "a.permissions1",
				"b.permissions1", "c.permissions1"), calls);
		// The splash is still up at the first resume and gone at the next.
		assertInOrder("setActive(true, false)", "setActive(false, true)", "setActive(true, true)");

		Configuration turned = new Configuration(activity.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// A turn to landscape passed as a configuration change is reported to the engine as
		// onOrientationChanged.
		controller.configurationChange(turned);
		// A new intent carrying these two extras is sent to the engine as a notification with type
		// 3 and data "gift".
		controller.newIntent(new Intent().putExtra("notificationType", 3).putExtra("notificationUserData", "gift"));
		await("onNotificationReceived(3, gift)");
		assertInOrder("onOrientationChanged()", "onNotificationReceived(3, gift)");
	}

	@Test
	public void engineEventsRunInlineOnTheEngineThreadAndInOrderFromOthers() {
		EngineJNIActivity activity = EngineHost.launch(main()).get();
		activity.runOnEngineThread(() -> {
			ShadowEngineJNILib.record("outer");
			// Called from the engine thread, this runs at once inside the outer task rather than
			// being queued.
			activity.runOnEngineThread(() -> ShadowEngineJNILib.record("inline"));
			ShadowEngineJNILib.record("outerEnd");
		});
		// Called from the test thread, this is queued after the outer task, so it is recorded
		// after outerEnd.
		activity.runOnEngineThread(() -> ShadowEngineJNILib.record("second"));
		await("second()");

		List<String> record = ShadowEngineJNILib.record();
		// The check covers only the span from outer to second, so other engine calls around it do
		// not matter.
		assertEquals(Arrays.asList("outer()", "inline()", "outerEnd()", "second()"),
				record.subList(record.indexOf("outer()"), record.indexOf("second()") + 1));
	}
}
