package com.belvavik.application;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the engine host's tests share. */
public abstract class EngineCase {

	/**
	 * Robolectric runs no @Resetter of a project shadow, so other tests' engine loops would still wait
	 * on the stand-in: abandon them, let them end, and leave an empty record.
	 */
	@Before
	@After
	public void resetEngine() {
		ShadowEngineJNILib.reset();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowEngineJNILib.reset();
	}

	static Intent main() { return new Intent(Intent.ACTION_MAIN); }

	static void await(String line) { EngineHost.idleUntil(line, () -> ShadowEngineJNILib.record().contains(line)); }

	/** Asserts that the lines occur in the record in this order. */
	static void assertInOrder(String... lines) {
		List<String> record = ShadowEngineJNILib.record();
		int at = -1;
		for (String line : lines) {
			int next = record.subList(at + 1, record.size()).indexOf(line);
			assertTrue(line + " in " + record, next >= 0);
			at += next + 1;
		}
	}
}
