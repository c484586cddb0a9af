package com.belvavik.gamereportservice;

/**
 * A game-services report back end, created for the native engine by
 * EngineJNIActivity.createGameReportService.
 */
public interface EngineIGameReportService {}
