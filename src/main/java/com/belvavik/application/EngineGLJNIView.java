/*
 * Turns the view's touch, key, joystick and input-method events into calls that queue events in
 * EngineJNILib. Touch events send one call per pointer for moves and cancels with several
 * pointers, and otherwise one call for the pointer that changed, with pointer ids shifted up by
 * one. Gamepad keys and joystick axes use their own queue calls, and an axis value inside the
 * device's flat zone is sent as zero. Text from the input method arrives through
 * EngineInputConnection, whose buffer holds ImeSpacer.TEXT; key handling drops that text's first
 * character.
 */
package com.belvavik.application;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class EngineGLJNIView extends SurfaceView {

	private static final String TAG = "EngineGLJNIView";

	private EngineJNIActivity activity;

	public EngineGLJNIView(Context context, EngineJNIActivity activity) {
		super(context);
		this.activity = activity;
		// Gives the view the game_view resource id so it can be looked up by that id.
		setId(R.id.game_view);
	}

	/**
	 * Reads the axis passed as source: the current value when historyPos is negative, otherwise
	 * the historical sample at that index. It returns 0 when the device reports no range for the
	 * axis, or when the magnitude does not exceed the flat zone. For example, with flat 0.1 a
	 * reading of -0.08 gives 0, and 0.25 is passed on.
	 */
	private static float readFilteredAxis(MotionEvent event, InputDevice device, int source, int historyPos) {
		final InputDevice.MotionRange range = device.getMotionRange(source, event.getSource());
		if (range != null) {
			final float flat = range.getFlat();
			final float value = (historyPos < 0 ? event.getAxisValue(source) : event.getHistoricalAxisValue(source, historyPos));
			if (Math.abs(value) > flat) {
				return value;
			}
		}
		return 0;
	}

	/**
	 * Queues three axis pairs for one sample: pair 1 is X/Y, pair 2 is Z/RZ and pair 3 is the hat
	 * X/Y.
	 */
	private void queueGamepadMotion(MotionEvent event, int historyPos) {
		final InputDevice device = event.getDevice();
		EngineJNILib.queueGamepadMotionEvent(1, readFilteredAxis(event, device, MotionEvent.AXIS_X, historyPos), readFilteredAxis(event, device, MotionEvent.AXIS_Y, historyPos));
		EngineJNILib.queueGamepadMotionEvent(2, readFilteredAxis(event, device, MotionEvent.AXIS_Z, historyPos), readFilteredAxis(event, device, MotionEvent.AXIS_RZ, historyPos));
		EngineJNILib.queueGamepadMotionEvent(3, readFilteredAxis(event, device, MotionEvent.AXIS_HAT_X, historyPos), readFilteredAxis(event, device, MotionEvent.AXIS_HAT_Y,historyPos));
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

		EngineInputConnection inputConnection = new EngineInputConnection(this, false);

		outAttrs.actionLabel = null;
		// TYPE_NULL gives the content no text type, and the options ask for a Done action with no
		// fullscreen or extracted editing UI.
		outAttrs.inputType = InputType.TYPE_NULL;
		outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI;

		return inputConnection;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Only move actions from joystick sources are handled here; every other generic motion
		// goes to the superclass.
		final boolean isJoystickEvent = ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK && event.getAction() == MotionEvent.ACTION_MOVE);
		if (isJoystickEvent) {
			final int historySize = event.getHistorySize();
			// Historical samples are queued oldest first and the current one (historyPos -1) last,
			// so the engine sees every sample batched into this event in order.
			for (int i = 0; i < historySize; i++) {
				queueGamepadMotion(event, i);
			}
			queueGamepadMotion(event, -1);
			return true;
		}
		return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final boolean isGamePadEvent = ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD);
		if( isGamePadEvent ) {
			// A gamepad key down is queued with state 1 only on its first press; auto-repeats are
			// consumed without a new event.
			if (event.getRepeatCount() == 0) {
				EngineJNILib.queueGamepadKeyEvent(keyCode, 1);
			}
			return true;
		}
		// The spacer character kept in the IME buffer is not forwarded
		if (event.getUnicodeChar() == ImeSpacer.TEXT.charAt(0)) {
			return true;
		}
		// Other keys are queued with state 1 and their Unicode character, which is 0 for keys that
		// produce none.
		EngineJNILib.queueKeyEvent(keyCode, 1, event.getUnicodeChar());
		// Volume keys return the superclass result instead of true, so they are not marked
		// consumed here and can still reach the system's volume handling. Every other key is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		// Only KEYCODE_UNKNOWN carries a character string. Each code point is queued as one press,
		// with a surrogate pair counting as one, except the IME buffer's spacer, which comes first
		// in text the IME commits. Other multiples are swallowed.
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			final String chars = event.getCharacters();
			for (int i = 0; i < chars.length(); ) {
				final int code = Character.codePointAt(chars, i);
				i += Character.charCount(code);
				if (code != ImeSpacer.TEXT.charAt(0))
					EngineJNILib.queueKeyEvent(keyCode, 1, code);
			}
		}
		return true;
	}

	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event) {
		final boolean isGamePadEvent = ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD);
		if(isGamePadEvent) {
			if (event.getRepeatCount() == 0) {
				EngineJNILib.queueGamepadKeyEvent(keyCode, 0);
			}
		} else {
			// Non-gamepad releases are queued with state 0 and no character.
			EngineJNILib.queueKeyEvent(keyCode, 0, 0);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int pointerCount = event.getPointerCount();
		final int activeIndex  = event.getActionIndex();
		final int action       = event.getActionMasked();
		// Moves and cancels can change every pointer at once, so with more than one pointer each
		// one is queued. Downs, ups and single-pointer moves send only the pointer at the action
		// index.
		final boolean multiple = (action == MotionEvent.ACTION_MOVE) || (action == MotionEvent.ACTION_CANCEL);
		if (multiple && pointerCount > 1) {
			for (int index = 0; index < pointerCount; index++) {
				final int id = event.getPointerId(index);
				// Ids are sent as id + 1, so pointer id 0 reaches the engine as 1. Every call for
				// one event carries the same action and event time.
				EngineJNILib.queueMotionEvent(action, event.getX(index), event.getY(index),
					event.getPressure(index), id + 1, event.getEventTime());
			}
		}
		else {
			final int id = event.getPointerId(activeIndex);
			EngineJNILib.queueMotionEvent(action, event.getX(activeIndex), event.getY(activeIndex),
				event.getPressure(activeIndex), id + 1, event.getEventTime());
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "hasFocus = " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}
}
