package info.solmevel.android.missedcallcore.log;

import android.util.Log;

/**
 * Library of custom logs.<br>
 * Level of logs can be set using the {@link #setLogLevel(int)}.<br>
 * By default is {@link Level#VERBOSE}. Logs with the level greater than
 * {@link #logLevel} will be hidden.<br>
 */
public final class Logger {

	/**
	 * Empty until setLogTag is called, so early entries carry an empty tag.
	 */
	private static String logTag = "";
	/**
	 * The default lets every level through. DISABLE (0) blocks all output, since even error needs
	 * a level of at least 1.
	 */
	private static int logLevel = Level.VERBOSE;
	
	/**
	 * Logger level.
	 * The higher number, the lower priority.
	 * Log with lower priority will be hidden.
	 * 
	 */
	public final class Level {
		/**
		 * The order matters: each method logs only when logLevel is at least its own value. At
		 * INFO (3), error, warn and info are written and debug and verbose are dropped.
		 */
		public static final int DISABLE = 0x0;
		public static final int ERROR = 0x1;
		public static final int WARN = 0x2;
		public static final int INFO = 0x3;
		public static final int DEBUG = 0x4;
		public static final int VERBOSE = 0x5;

		private Level() {
		}
	}

	/**
	 * Log a verbose message.
	 * <p>
	 * If the validation of the level fail, do nothing.<br>
	 * 
	 * @param msg
	 *            Message to log.
	 */
	public static void verbose(String msg) {
		if (logLevel >= Level.VERBOSE) {
			// Appending "" turns a null msg into the text "null", so Log is never passed a null
			// message.
			Log.v(logTag, msg + "");
		}
	}

	/**
	 * Log a verbose exception.
	 * <p>
	 * If the validation of the level fail, do nothing.<br>
	 * 
	 * @param msg
	 *            Message to log.
	 * 
	 * @param tr
	 *            An exception to log.
	 */
	public static void verbose(String msg, Throwable tr) {
		if (logLevel >= Level.VERBOSE) {
			Log.v(logTag, msg + "", tr);
		}
	}

	/**
	 * Log a debug message.
	 * <p>
	 * If the validation of the level fail, do nothing.<br>
	 * 
	 * @param msg
	 *            Message to log.
	 */
	public static void debug(String msg) {
		if (logLevel >= Level.DEBUG) {
			Log.d(logTag, msg + "");
		}
	}

	/**
	 * Log a debug exception.
	 * <p>
	 * If the validation of the level fail, do nothing.<br>
	 * 
	 * @param msg
	 *            Message to log.
	 * 
	 * @param tr
	 *            An exception to log.
	 */
	public static void debug(String msg, Throwable tr) {
		if (logLevel >= Level.DEBUG) {
			Log.d(logTag, msg + "", tr);
		}
	}

	/**
	 * Log a info message.
	 * <p>
	 * If the validation of the level fail, do nothing.<br>
	 * 
	 * @param msg
	 *            Message to log.
	 */
	public static void info(String msg) {
		if (logLevel >= Level.INFO) {
			Log.i(logTag, msg + "");
		}
	}

	/**
	 * Log a info exception.
	 * <p>
	 * If the validation of the level fail, do nothing.<br>
	 * 
	 * @param msg
	 *            Message to log.
	 * 
	 * @param tr
	 *            An exception to log.
	 */
	public static void info(String msg, Throwable tr) {
		if (logLevel >= Level.INFO) {
			Log.i(logTag, msg + "", tr);
		}
	}

	/**
	 * Log a warn message.
	 * <p>
	 * If the validation of the level fail, do nothing.<br>
	 * 
	 * @param msg
	 *            Message to log.
	 */
	public static void warn(String msg) {
		if (logLevel >= Level.WARN) {
			Log.w(logTag, msg + "");
		}
	}

	/**
	 * Log a warn exception.
	 * <p>
	 * If the validation of the level fail, do nothing.<br>
	 * 
	 * @param msg
	 *            Message to log.
	 *            
	 * @param tr
	 *            An exception to log.
	 */
	public static void warn(String msg, Throwable tr) {
		if (logLevel >= Level.WARN) {
			Log.w(logTag, msg + "", tr);
		}
	}

	/**
	 * Log an error message.
	 * <p>
	 * If the validation of the level fail, do nothing.<br>
	 * 
	 * @param msg
	 *            Message to log.
	 */
	public static void error(String msg) {
		if (logLevel >= Level.ERROR) {
			Log.e(logTag, msg + "");
		}
	}

	/**
	 * Log an error exception.
	 * <p>
	 * If the validation of the level fail, do nothing.<br>
	 * 
	 * @param msg
	 *            Message to log.
	 *            
	 * @param tr
	 *            An exception to log.
	 */
	public static void error(String msg, Throwable tr) {
		if (logLevel >= Level.ERROR) {
			Log.e(logTag, msg + "", tr);
		}
	}

	/**
	 * Set the log tag.
	 * 
	 * @param logTag
	 *            Log Tag.
	 */
	public static void setLogTag(String logTag) {
		Logger.logTag = logTag;
	}

	/**
	 * Set the log level.
	 * 
	 * @param logLevel
	 *            Log level.
	 */
	public static void setLogLevel(int logLevel) {
		// There is no range check. Values above 5 act like VERBOSE and values below 1 like
		// DISABLE.
		Logger.logLevel = logLevel;
	}

	private Logger() {
		// Avoid to instance this class
	}
}
