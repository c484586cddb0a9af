/*
 * Part of the native engine's stand-in: receives the activity's message box callback native and
 * records it in ShadowEngineJNILib's record.
 */
package com.belvavik.application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(EngineJNIActivity.class)
public class ShadowEngineJNIActivity extends ShadowActivity {

	@Implementation
	protected static void onMessageBoxButtonClicked(long handle, int buttonIndex) {
		ShadowEngineJNILib.record("onMessageBoxButtonClicked", handle, buttonIndex);
	}
}
