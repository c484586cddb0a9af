package com.belvavik.application;

import android.text.SpannableStringBuilder;

/**
 * The IME buffer of EngineInputConnection. It holds one spacer character, so that a backspace
 * always has text before the caret to delete; EngineGLJNIView does not forward the spacer itself.
 */
public class ImeSpacer extends SpannableStringBuilder {

	public static final String TEXT = "\u200B";

	public ImeSpacer(CharSequence text) {
		super(text);
	}
}
