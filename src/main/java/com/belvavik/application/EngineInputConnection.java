/*
 * Connects the input method to EngineGLJNIView through a buffer that starts as ImeSpacer.TEXT with
 * the cursor at index 1, and refills it the same way whenever it becomes empty. A single-character
 * backspace is turned into a DEL key press and release.
 */
package com.belvavik.application;

import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

public class EngineInputConnection extends BaseInputConnection {

	/**
	 * Created by the first getEditable call and reused after that.
	 */
	Editable editable = null;

	private EngineGLJNIView view;

	public EngineInputConnection(EngineGLJNIView view, boolean fullEditor) {
		super(view, fullEditor);
		this.view = view;
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		// A single-character backspace becomes a DEL press and release.
		if (beforeLength == 1 && afterLength == 0) {
			// The non-short-circuit & sends the release even if the press fails; the result is
			// true only when both sends succeed. Both go through the view's key handling.
			return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) & sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		}
		return super.deleteSurroundingText(beforeLength, afterLength);
	}

	@Override
	public Editable getEditable() {
		if (editable == null) {
			editable = new ImeSpacer(ImeSpacer.TEXT);
			Selection.setSelection(editable, 1);
		} else if (editable.length() == 0) {
			editable.append(ImeSpacer.TEXT);
			Selection.setSelection(editable, 1);
		}
		return editable;
	}
}
