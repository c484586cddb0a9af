package com.belvavik.application;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** What the engine host's tests share. */
public abstract class EngineCase {

	/** Other tests' engine loops end, and each test starts and leaves an empty record. */
	@Before
	@After
	public void resetEngine() {
		EngineHost.resetEngine();
	}

	static Intent main() { return new Intent(Intent.ACTION_MAIN); }

	static void await(String line) { EngineHost.await(line); }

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
