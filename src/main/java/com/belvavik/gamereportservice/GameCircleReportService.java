package com.belvavik.gamereportservice;

import com.belvavik.application.EngineJNIActivity;

/**
 * Keeps the activity and the native handler it is created with; the native engine is its only
 * caller.
 */
public class GameCircleReportService implements EngineIGameReportService {

	final EngineJNIActivity activity;
	final long handler;

	public GameCircleReportService(EngineJNIActivity activity, long handler) {
		this.activity = activity;
		this.handler = handler;
	}
}
