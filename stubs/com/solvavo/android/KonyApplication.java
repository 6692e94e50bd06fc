package com.solvavo.android;

import android.util.Log;

/**
 * Stand-in for the host runtime: the application, here only for its logger.
 */
public class KonyApplication {
	private static final Logger LOGGER = new Logger();

	public static Logger getKonyLoggerInstance() {
		return LOGGER;
	}

	/**
	 * Writes the host's log lines to the Android log.
	 */
	public static final class Logger {
		public void log(int level, String tag, String message) {
			Log.w(tag, level + ": " + message);
		}
	}
}
