/*
 * Robolectric tests of the activity's modal message boxes and its text-label pixel buffer, checked
 * against the answers the engine receives. show opens an asynchronous box for a handle and returns
 * the newest dialog. answers lets pending main-thread work run, then posts a mark to the engine
 * thread and keeps only the onMessageBox lines recorded before it. The tests cover the
 * button-to-index mapping, the list form for many captions, and stopping a box.
 */
package com.belvavik.application;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;
import java.util.stream.Collectors;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest extends EngineCase {

	/**
	 * Replaced before every test by launch, so no box or record state is shared through it.
	 */
	EngineJNIActivity activity;

	@Before
	public void launch() {
		activity = EngineHost.launch(main()).get();
	}

	/**
	 * Returns whatever dialog Robolectric saw last, so it must be read straight after this box is
	 * shown.
	 */
	AlertDialog show(long handle, String... captions) throws Exception {
		activity.showModalMessageBoxAsync(handle, "Title", "Text", new ArrayList<>(Arrays.asList(captions)));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The engine's answers, once those of closed boxes have run. */
	List<String> answers() {
		// The condition is already true, so this only gives queued main-thread work a turn before
		// the mark is posted.
		EngineHost.idleUntil("the boxes", () -> true);
		// The engine thread runs its queue in order, so once the mark is recorded every answer
		// queued before it is recorded too.
		activity.runOnEngineThread(() -> ShadowEngineJNILib.record("mark"));
		await("mark()");
		return ShadowEngineJNILib.record().stream().filter(l -> l.startsWith("onMessageBox")).collect(Collectors.toList());
	}

	@Test
	public void buttonsAnswer0To2AndACancelMinus1OnceEach() throws Exception {
		// Three captions map to positive, negative and neutral, so "Later" is the neutral button
		// and answers index 2.
		AlertDialog box = show(7, "Yes", "No", "Later");
		assertEquals("Later", box.getButton(BUTTON_NEUTRAL).getText().toString());
		box.getButton(BUTTON_NEUTRAL).performClick();
		show(8, "Yes", "No").getButton(BUTTON_NEGATIVE).performClick();
		show(9, "OK").getButton(BUTTON_POSITIVE).performClick();
		show(10, "OK").cancel();
		List<String> answers = answers();
		// Sorting is by string, so "(10, -1)" sorts ahead of "(7, 2)".
		Collections.sort(answers);
		assertEquals(Arrays.asList("onMessageBoxButtonClicked(10, -1)", "onMessageBoxButtonClicked(7, 2)",
				"onMessageBoxButtonClicked(8, 1)", "onMessageBoxButtonClicked(9, 0)"), answers);
	}

	@Test
	public void moreThanThreeCaptionsBecomeAList() throws Exception {
		// Four captions exceed the three buttons, so title and text merge into "Title: Text" and
		// the captions become list items; item 3 answers 3.
		AlertDialog box = show(3, "a", "b", "c", "d");
		assertEquals("Title: Text", shadowOf(box).getTitle().toString());
		assertEquals(4, shadowOf(box).getItems().length);
		shadowOf(box).clickOnItem(3);
		await("onMessageBoxButtonClicked(3, 3)");
	}

	@Test
	public void aStoppedBoxClosesAndAnswersNothingAndTheSynchronousBoxThrows() throws Exception {
		Object state = activity.showModalMessageBoxAsync(5, "Title", "Text", new ArrayList<>(Arrays.asList("OK")));
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		activity.showModalMessageBoxAsyncStop(state);
		// A stopped box sends no answer at all, not even the -1 of a cancel.
		assertEquals(Arrays.asList(), answers());
		assertFalse(box.isShowing());
		assertThrows(Exception.class, () -> activity.showModalMessageBox("Title", "Text", "a", "b", "c"));
	}

	@Test
	public void aTextLabelIsAWidthByHeightNativeOrderPixelBuffer() {
		// 64 × 32 pixels at 4 bytes each gives the 8192-byte capacity checked below.
		ByteBuffer pixels = activity.createTextLabel("Hi", "sans-serif", 20, true, true, 64, 32, 0x11);
		assertTrue(pixels.isDirect());
		assertEquals(ByteOrder.nativeOrder(), pixels.order());
		assertEquals(64 * 32 * 4, pixels.capacity());
	}
}
