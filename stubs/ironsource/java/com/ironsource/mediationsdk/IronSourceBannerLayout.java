// Stand-in for the IronSource mediation SDK, not the real SDK: only what EngineIronSource calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

/** A blank banner view with the asked size (in dp) as its minimum size. Made by IronSource.createBanner. */
public class IronSourceBannerLayout extends FrameLayout {

	private final ISBannerSize size;
	private LevelPlayBannerListener listener;
	private boolean destroyed;

	IronSourceBannerLayout(Activity activity, ISBannerSize size) {
		super(activity);
		this.size = size;
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.getWidth() * density));
		setMinimumHeight((int) (size.getHeight() * density));
	}

	public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
		this.listener = listener;
	}

	public ISBannerSize getSize() {
		return size;
	}

	LevelPlayBannerListener getLevelPlayBannerListener() {
		return listener;
	}

	boolean isDestroyed() {
		return destroyed;
	}

	void destroy() {
		destroyed = true;
	}

}
