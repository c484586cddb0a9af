/*
 * The start under Robolectric (part of the stand-ins, not the program): launches
 * EngineJNIActivity, the launcher activity of AndroidManifest.xml, with the engine stand-in, and
 * prints what the engine receives until its first frame has removed the splash.
 */
package com.belvavik.application;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() {
		EngineJNIActivity activity = EngineHost.launch(new Intent(Intent.ACTION_MAIN)).get();
		System.out.println("launched: first frame drawn, splash removed, game view shown: "
				+ (activity.gameView != null && activity.gameView.isShown()));
	}
}
