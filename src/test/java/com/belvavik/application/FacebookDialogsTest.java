package com.belvavik.application;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.NativeProtocol;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookDialogsTest {

	/**
	 * Launched fresh in start for every test.
	 */
	EngineJNIActivity activity;
	/**
	 * Initialised with id 7, which is why every expected onDialog line begins with 7.
	 */
	EngineJNIFBConnect fb;

	@Before
	public void start() throws Exception {
		// The manifest asks for INTERNET, which Robolectric does not grant; the dialogs check it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// App events (the share dialog logs some) stay queued instead of being flushed to the network.
		AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
		activity = EngineHost.launch(new Intent(Intent.ACTION_MAIN)).get();
		fb = activity.createFBConnect();
		fb.init(7, activity.getString(R.string.facebook_app_id));
	}

	/** The dialog the plug-in opened: FacebookActivity, asked for the given web dialog action. */
	Intent opened(String action) {
		// Each call takes the next started intent from the shadow's queue. Every dialog therefore
		// has to be read once, and a null result means nothing more was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), intent.getComponent().getClassName());
		// The web dialog action sits under "action" in the method arguments that NativeProtocol
		// packs into the intent.
		assertEquals(action, NativeProtocol.getMethodArgumentsFromIntent(intent).getString("action"));
		return intent;
	}

	/** Answers a dialog as FacebookActivity does when its web dialog completes. */
	void answer(Intent dialog, Bundle values, FacebookException error, String line) {
		// The result code follows the error: RESULT_OK when there is none, RESULT_CANCELED
		// otherwise.
		shadowOf(activity).receiveResult(dialog, error == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				NativeProtocol.createProtocolResultIntent(dialog, values, error));
		// Blocks until the engine record contains the expected line.
		EngineHost.await(line);
	}

	static Bundle bundle(String... pairs) {
		// Arguments are read two at a time as key and value, so an odd count throws
		// ArrayIndexOutOfBoundsException at pairs[i + 1].
		Bundle bundle = new Bundle();
		for (int i = 0; i < pairs.length; i += 2)
			bundle.putString(pairs[i], pairs[i + 1]);
		return bundle;
	}

	@Test
	public void appRequestsOpensTheGameRequestDialogAndReportsItsOutcome() throws Exception {
		HashMap<String, String> args = new HashMap<>(Map.of("message", "Help!", "to", "42", "action_type", "askfor",
				"object_id", "1234"));
		fb.dialog(11, "apprequests", args);
		Intent dialog = opened("apprequests");
		Bundle params = NativeProtocol.getMethodArgumentsFromIntent(dialog).getBundle("params");
		// Every argument must reach the dialog params unchanged.
		for (String key : args.keySet())
			assertEquals(args.get(key), params.getString(key));
		// The values become the success query in the order given: request=555&to[0]=42&to[1]=43.
		answer(dialog, bundle("request", "555", "to[0]", "42", "to[1]", "43"), null,
				"onDialog(7, true, fbconnect://success?request=555&to[0]=42&to[1]=43, 11)");

		fb.dialog(12, "apprequests", args);
		// For apprequests an empty result counts as a cancel, unlike feed below, where it is a
		// success with no query.
		answer(opened("apprequests"), bundle(), null, "onDialog(7, true, fbconnect://cancel, 12)");
		fb.dialog(13, "apprequests", args);
		answer(opened("apprequests"), null, new FacebookOperationCanceledException(),
				"onDialog(7, true, fbconnect://cancel, 13)");
		fb.dialog(14, "apprequests", args);
		answer(opened("apprequests"), null, new FacebookException("failed"), "onDialog(7, false, null, 14)");
	}

	@Test
	public void feedOpensTheShareDialogAndReportsThePost() throws Exception {
		HashMap<String, String> args = new HashMap<>(Map.of("name", "Level 3", "description", "Done",
				"link", "https://example.com/level3"));
		fb.dialog(21, "feed", args);
		// A feed request opens the share_open_graph action, not a feed action.
		Intent dialog = opened("share_open_graph");
		// name, description and link become the shared article's title, description and url.
		JSONObject article = new JSONObject(NativeProtocol.getMethodArgumentsFromIntent(dialog).getBundle("params")
				.getString("action_properties")).getJSONObject("article");
		assertEquals(List.of("Level 3", "Done", "https://example.com/level3"),
				List.of(article.get("title"), article.get("description"), article.get("url")));
		answer(dialog, bundle("post_id", "p1"), null, "onDialog(7, true, fbconnect://success?post_id=p1, 21)");

		fb.dialog(22, "feed", args);
		answer(opened("share_open_graph"), bundle(), null, "onDialog(7, true, fbconnect://success, 22)");
		fb.dialog(23, "feed", args);
		answer(opened("share_open_graph"), null, new FacebookOperationCanceledException(),
				"onDialog(7, true, fbconnect://cancel, 23)");
		fb.dialog(24, "feed", args);
		answer(opened("share_open_graph"), null, new FacebookException("failed"), "onDialog(7, false, null, 24)");

		// An unsupported dialog name throws, and no activity is started.
		assertThrows(Exception.class, () -> fb.dialog(25, "invite", args));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
