package com.belvavik.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Device, manifest and window helpers for the activity and its plug-ins.
 */
public class EngineUtils {

	private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isInternetConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * The application's meta-data value for name, as a string; null when there is none.
	 */
	public static String getManifestString(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Like getManifestString, for a value that must be there: a missing one throws.
	 */
	public static String getMetaDataString(EngineJNIActivity activity, String key) throws Exception {
		String value = getManifestString(activity, key);
		if (value == null)
			throw new Exception("No '" + key + "' meta-data in the manifest");
		return value;
	}

	public static EngineDisplayMetrics getDisplayMetrics(EngineJNIActivity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return new EngineDisplayMetrics(dm);
	}

	/** Full screen, drawn under a display cutout too. Runs before the content view is set. */
	public static void configureWindow(EngineJNIActivity activity) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			window.getAttributes().layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
	}

	/** The volume keys control the game's music stream. */
	public static void initActivity(EngineJNIActivity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/** Hides the system bars again once they have come back. */
	public static void updateSystemUi(EngineJNIActivity activity) {
		if (activity == null)
			return;

		View decorView = activity.getWindow().getDecorView();
		if (decorView.getSystemUiVisibility() != IMMERSIVE_FLAGS)
			hideSystemUi(decorView);
	}

	public static void hideSystemUi(View decorView) {
		decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
	}

	/**
	 * A full-screen splash image above the game until remove(), which then runs the finished
	 * callback.
	 */
	public static class SplashScreen {

		private final EngineJNIActivity activity;
		private ImageView view;
		private Runnable onFinished;

		public SplashScreen(EngineJNIActivity activity) {
			this.activity = activity;
		}

		public void show() {
			view = new ImageView(activity);
			view.setImageResource(R.drawable.splash);
			view.setBackgroundColor(Color.BLACK);
			// Added to the window's content above the root layout, so game views added to the
			// root later stay below it.
			activity.addContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		public void setOnFinished(Runnable onFinished) {
			this.onFinished = onFinished;
		}

		public void remove() {
			if (view != null && view.getParent() != null)
				((ViewGroup)view.getParent()).removeView(view);
			view = null;

			if (onFinished != null)
				onFinished.run();
		}
	}

	/**
	 * The display's real size and density, read by the engine.
	 */
	public static class EngineDisplayMetrics {

		public final int widthPixels;
		public final int heightPixels;
		public final float density;
		public final int densityDpi;
		public final float xdpi;
		public final float ydpi;

		EngineDisplayMetrics(DisplayMetrics dm) {
			widthPixels = dm.widthPixels;
			heightPixels = dm.heightPixels;
			density = dm.density;
			densityDpi = dm.densityDpi;
			xdpi = dm.xdpi;
			ydpi = dm.ydpi;
		}
	}
}
