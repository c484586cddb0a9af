/*
 * Tests how EngineJNIActivity and its game view pass Android input to the engine: touches, keys,
 * gamepad buttons, joystick axes, IME text, the soft keyboard, window insets and surface
 * callbacks. Each check reads the input calls from ShadowEngineJNILib's record through queued.
 * EngineCase's @Before reset runs before this class's launch, so each test sees only its own
 * activity's calls. touch builds multi-pointer events at known coordinates, so the coordinates in
 * the expected lines follow from the pointer index.
 */
package com.belvavik.application;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.*;
import android.view.inputmethod.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;
import java.util.stream.Collectors;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineInputTest extends EngineCase {

	EngineJNIActivity activity;

	@Before
	public void launch() {
		activity = EngineHost.launch(main()).get();
	}

	/** The input calls, less their "queue" prefix. */
	static List<String> queued() {
		// Every input call starts with "queue", and substring(5) drops those five letters.
		return ShadowEngineJNILib.record().stream().filter(l -> l.startsWith("queue")).map(l -> l.substring(5))
				.collect(Collectors.toList());
	}

	/** Pointer i has id ids[i], at (10, 20) times i + 1. */
	static MotionEvent touch(int action, int... ids) {
		PointerCoords[] coords = new PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			coords[i] = new PointerCoords();
			coords[i].x = 10 * (i + 1);
			coords[i].y = 20 * (i + 1);
			coords[i].pressure = 1;
		}
		// This obtain overload takes meta state 0, precisions 1 and 1, device 0, edge flags 0, a
		// source and flags 0. Event time 50 is the last number of each expected line.
		return obtain(0, 50, action, ids.length, ids, coords, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	static PointerCoords[] axes(float x, float y, float z, float rz) {
		PointerCoords c = new PointerCoords();
		c.setAxisValue(AXIS_X, x);
		c.setAxisValue(AXIS_Y, y);
		c.setAxisValue(AXIS_Z, z);
		c.setAxisValue(AXIS_RZ, rz);
		return new PointerCoords[] {c};
	}

	@Test
	public void touchesReachTheEngineWithIdsShiftedByOneAndEveryPointerOfAMove() {
		activity.dispatchTouchEvent(touch(ACTION_DOWN, 0));
		activity.dispatchTouchEvent(touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 0, 3));
		activity.dispatchTouchEvent(touch(ACTION_MOVE, 0, 3));
		// Each line reads as action, x, y, pressure, id + 1 and time. The pointer-down for index 1
		// (id 3) is sent as action 5 with id 4 at (20, 40). The move sends one line for each
		// pointer.
		assertEquals(Arrays.asList("MotionEvent(0, 10.0, 20.0, 1.0, 1, 50)",
				"MotionEvent(5, 20.0, 40.0, 1.0, 4, 50)",
				"MotionEvent(2, 10.0, 20.0, 1.0, 1, 50)", "MotionEvent(2, 20.0, 40.0, 1.0, 4, 50)"), queued());
	}

	@Test
	public void keysAndFirstGamepadPressesReachTheEngine() {
		// A is keycode 29: the press is sent with unicode 97, and the release with 0.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// The volume keys also go on to the system.
		assertFalse(activity.gameView.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// A key whose character is the IME spacer's first char is dropped; no line for it appears
		// in the expected list.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN) {
			@Override
			public int getUnicodeChar() { return ImeSpacer.TEXT.charAt(0); }
		});
		KeyEvent pad = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD);
		activity.dispatchKeyEvent(pad);
		// A repeat of a gamepad button is not sent, so only the first press and the release reach
		// the engine.
		activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(pad, 0, 1));
		activity.dispatchKeyEvent(KeyEvent.changeAction(pad, KeyEvent.ACTION_UP));
		assertEquals(Arrays.asList("KeyEvent(29, 1, 97)", "KeyEvent(29, 0, 0)", "KeyEvent(24, 1, 0)",
				"GamepadKeyEvent(96, 1)", "GamepadKeyEvent(96, 0)"), queued());
	}

	@Test
	public void joystickAxesReachTheEngineOutsideTheFlatZoneOldestFirst() {
		InputDevice.Builder pad = new InputDevice.Builder().setId(7).setSources(InputDevice.SOURCE_JOYSTICK);
		for (int axis : new int[] {AXIS_X, AXIS_Y, AXIS_Z})
			pad.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0);
		MotionEvent move = obtain(0, 10, ACTION_MOVE, 1, new int[1], axes(0.05f, 0.5f, 0, 0),
				0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
		// A second sample: the oldest sample is sent first, then this one.
		move.addBatch(20, axes(-0.8f, 0.08f, 0.25f, 0.9f), 0);
		shadowOf(move).setDevice(pad.build());

		// True means the activity consumed the joystick event.
		assertTrue(activity.dispatchGenericMotionEvent(move));
		// RZ and the hat have no range on this pad, so they read 0.
		assertEquals(Arrays.asList("GamepadMotionEvent(1, 0.0, 0.5)", "GamepadMotionEvent(2, 0.0, 0.0)",
				"GamepadMotionEvent(3, 0.0, 0.0)", "GamepadMotionEvent(1, -0.8, 0.0)",
				"GamepadMotionEvent(2, 0.25, 0.0)", "GamepadMotionEvent(3, 0.0, 0.0)"), queued());
	}

	@Test
	public void imeBackspaceIsADelPressAndReleaseAndTextComesWithoutTheSpacer() {
		// Key events from an IME reach only a window with input focus.
		((ShadowViewRootImpl) Shadow.extract(activity.gameView.getViewRootImpl())).callWindowFocusChanged(true);
		InputConnection ime = activity.gameView.onCreateInputConnection(new EditorInfo());
		// The connection starts with the spacer text before the cursor, so there is always
		// something for a backspace to delete.
		assertEquals(ImeSpacer.TEXT, ime.getTextBeforeCursor(9, 0).toString());

		// Deleting the spacer is sent as a DEL (67) press and release.
		ime.deleteSurroundingText(1, 0);
		// Each character is sent as a keycode-0 press carrying its code point: h is 104 and é is
		// 233.
		ime.commitText("hé", 1);
		// The IME calls reach the engine later, so the test idles until all four lines are queued.
		EngineHost.idleUntil("the keys", () -> queued().size() == 4);
		assertEquals(Arrays.asList("KeyEvent(67, 1, 0)", "KeyEvent(67, 0, 0)",
				"KeyEvent(0, 1, 104)", "KeyEvent(0, 1, 233)"), queued());

		// A larger delete empties the buffer; the spacer comes back.
		ime.deleteSurroundingText(5, 0);
		assertEquals(ImeSpacer.TEXT, ime.getTextBeforeCursor(9, 0).toString());
	}

	@Test
	public void softKeyboardShowsAndHidesAndItsHeightAndTheSafeAreaReachTheEngine() {
		ShadowInputMethodManager ime = shadowOf(activity.getSystemService(InputMethodManager.class));
		// Showing and hiding the soft keyboard go through the input method manager, so its shadow
		// shows the state.
		activity.changeScreenKeyboardState(true);
		assertTrue(ime.isSoftInputVisible());
		activity.changeScreenKeyboardState(false);
		assertFalse(ime.isSoftInputVisible());

		// A 300 px keyboard: the visible frame (the display's, under the host) ends above it.
		View root = activity.getRootLayout();
		// The display is made 300 px shorter than the root view. The global layout below then
		// measures that gap and reports it as the keyboard height.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getRootView().getHeight() - 300);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		await("onSoftKeyboardHeightChanged(300)");

		// A cutout 80 px tall at the top edge becomes the safe-area insets left 0, top 80, right
		// 0, bottom 0.
		root.dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(
				new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(100, 0, 200, 80), null, null)).build());
		await("onSafeAreaInsetsChanged(0, 80, 0, 0)");
	}

	@Test
	public void surfaceCallbacksReachTheEngine() throws Exception {
		// The view's own holder: the host's fake one has no surface.
		Field own = SurfaceView.class.getDeclaredField("mSurfaceHolder");
		own.setAccessible(true);
		SurfaceHolder holder = (SurfaceHolder) own.get(activity.gameView);
		boolean[] finished = {false};
		activity.surfaceRedrawNeeded(holder);
		activity.surfaceRedrawNeededAsync(holder, () -> finished[0] = true);
		activity.surfaceDestroyed(holder);
		// The async redraw's callback has run by the time the surface is destroyed.
		assertTrue(finished[0]);
		// The first two lines come from launch with the host's holder and the last three from
		// these calls with the view's own holder, which the record shows as true.
		assertInOrder("surfaceCreated(false)", "surfaceChanged(false, 1, 320, 470)",
				"surfaceRedrawNeeded(true)", "surfaceRedrawNeededAsync(true)", "surfaceDestroyed(true)");
	}
}
