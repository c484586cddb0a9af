/*
 * Robolectric test that launches the activity and checks the engine's start sequence from its call
 * record. From the view tree it checks that the splash is removed. It also checks the pixel format
 * requested for an opaque and an alpha game view.
 */
package com.belvavik.application;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchReachesTheFirstFrameAndRemovesTheSplash() {
		EngineJNIActivity activity = EngineHost.launch(new Intent(Intent.ACTION_MAIN)).get();

		List<String> record = ShadowEngineJNILib.record();
		// preInit comes first, then create with the assets/ path; later steps are only checked for
		// relative order, since other lines may fall between them.
		assertEquals("preInit()", record.get(0));
		assertTrue(record.get(1).matches("create\\(.*, assets/, false\\)"));
		assertTrue(record.indexOf("init()") < record.indexOf("run()"));
		assertTrue(record.indexOf("run()") < record.indexOf("createView(false)"));
		assertTrue(record.indexOf("surfaceCreated(false)") < record.indexOf("onFirstFrameRendered()"));
		assertTrue(record.indexOf("onFirstFrameRendered()") < record.indexOf("onSplashFinished()"));

		// Only the root layout is left in the window's content: the splash image is gone.
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertTrue(activity.gameView.isShown());
		// An opaque view asks for RGBX_8888, a format with no alpha.
		assertEquals(PixelFormat.RGBX_8888, shadowOf(activity.gameView).getFakeSurfaceHolder().getRequestedFormat());

		// A view with an alpha channel gets a surface with one.
		EngineGLJNIView opaque = activity.gameView;
		// The view is replaced asynchronously, so the test waits until gameView refers to a new
		// object.
		activity.createView(true);
		EngineHost.idleUntil("the new game view", () -> activity.gameView != opaque);
		assertEquals(PixelFormat.RGBA_8888, shadowOf(activity.gameView).getFakeSurfaceHolder().getRequestedFormat());
	}
}
