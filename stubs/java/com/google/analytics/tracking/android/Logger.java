/*
 * Only stores the level; nothing here logs by it.
 */
package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics v3 logger: it keeps the level it is given.
 */
public class Logger {
	public enum LogLevel {
		VERBOSE, INFO, WARNING, ERROR
	}

	private LogLevel logLevel = LogLevel.WARNING;

	public synchronized void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}
}
