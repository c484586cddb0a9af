package com.belvavik.application;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Saves a wallpaper image to the device's pictures.
 */
public class WallpaperHelper {

	/** Returns the saved image's URL, or null when it could not be saved. */
	public static String insertImage(ContentResolver resolver, Bitmap image, String title, String description) {
		return MediaStore.Images.Media.insertImage(resolver, image, title, description);
	}
}
