package com.qualara.ae.componentframework.logger;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Carries the native layer's log lines into this logger.
 */
public class LoggerWrapper {

	private static final Logger log = Logger.getLogger(LoggerWrapper.class);

	private static final Level[] LEVELS = { Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR };

	/**
	 * Hands this class to the loaded library, which from then on logs through {@link #log(int, String)}.
	 */
	public static native void initialize();

	/** Called by the native layer: level 0 debug, 1 info, 2 warn, 3 error. */
	static void log(int level, String message) {
		Level lvl = LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))];
		if (log.isEnabledFor(lvl)) {
			log.log(lvl, message);
		}
	}
}
