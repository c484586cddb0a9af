package com.belvavik.application;

/**
 * A video object for the native engine; it follows the activity's pause, resume and window
 * focus.
 */
public class EngineJNIVideo {

	private final EngineJNIActivity activity;
	private boolean paused;
	private boolean windowFocused = true;

	public EngineJNIVideo(EngineJNIActivity activity) {
		this.activity = activity;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		windowFocused = hasFocus;
	}
}
