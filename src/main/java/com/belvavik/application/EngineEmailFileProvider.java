package com.belvavik.application;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * Shares e-mail attachments with the mail client (paths in res/xml/email_file_paths.xml).
 */
public class EngineEmailFileProvider extends FileProvider {

	public static String getAuthority(Context context) {
		return context.getPackageName() + ".emailfileprovider";
	}
}
