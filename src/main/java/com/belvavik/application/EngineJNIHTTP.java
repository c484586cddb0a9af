package com.belvavik.application;

/**
 * An HTTP object for the native engine; it keeps the activity and the native handler it is
 * created with.
 */
public class EngineJNIHTTP {

	final EngineJNIActivity activity;
	final long nativeHandler;

	public EngineJNIHTTP(EngineJNIActivity activity, long nativeHandler) {
		this.activity = activity;
		this.nativeHandler = nativeHandler;
	}
}
