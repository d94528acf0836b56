/*
 * Writes debug, info, verbose, warning and error messages to the Android log under one shared tag,
 * but only while the public isDebug flag is true, and it defaults to false. Each public static
 * method checks isDebug and then calls a private method on the single instance. That method checks
 * the message level against logLevel. It then prefixes the message with the caller's "[File:line]"
 * and hands it to android.util.Log. logLevel is private and never reassigned, so it stays VERBOSE
 * and every level check passes.
 */
package com.obteria.macyandlarry.util;

import android.util.Log;

public class LogUtil {

	public static boolean isDebug = false;
	private static LogUtil instance = new LogUtil();
	/**
	 * Changed only through setTag. There is a single instance, so a new tag applies to every later
	 * message from every caller.
	 */
	private String tag = "unxin";
	private static int logLevel = android.util.Log.VERBOSE;

	private LogUtil() {
	}

	public static void d(Object msg) {
		if (isDebug)
			getInstance().debug(msg);
	}

	private void debug(Object msg) {
		if (logLevel <= android.util.Log.DEBUG) {
			String functionName = getFunctionName();
			// If no caller frame is found, msg.toString() is used directly, so msg must not be
			// null on that path.
			String logMsg = (functionName == null ? msg.toString() : (functionName + " - " + msg));
			android.util.Log.d(tag, logMsg);
		}
	}

	public static void e(Object msg) {
		if (isDebug)
			getInstance().error(msg);
	}

	public static void e(java.lang.Exception e) {
		if (isDebug)
			getInstance().error(e);
	}

	private void error(java.lang.Exception msg) {
		if (logLevel <= android.util.Log.ERROR) {
			// Builds one log entry: the exception text, then each stack frame as "[ File:line ]",
			// with each part ending in CRLF.
			StringBuffer toAppend = new StringBuffer();
			String functionName = getFunctionName();
			String logMsg = msg.toString();

			StackTraceElement[] stack = msg.getStackTrace();

			if (functionName != null) {
				toAppend.append(functionName + " - " + logMsg + "\r\n");
			} else {
				toAppend.append(logMsg + "\r\n");
			}
			if (stack != null && stack.length > 0) {
				for (StackTraceElement st : stack) {
					if (st != null)
						toAppend.append("[ " + st.getFileName() + ":" + st.getLineNumber() + " ]\r\n");
				}
			}
			android.util.Log.e(tag, toAppend.toString());
		}
	}

	private void error(Object msg) {
		if (logLevel <= android.util.Log.ERROR) {
			String functionName = getFunctionName();
			String logMsg = (functionName == null ? msg.toString() : (functionName + " - " + msg));
			android.util.Log.e(tag, logMsg);
		}
	}

	private String getFunctionName() {
		// Walks the current stack from the top and skips native frames, Thread frames and
		// LogUtil's own frames. The first frame left is the code that called a public method such
		// as d or e.
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts == null) {
			return null;
		}
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}
			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}
			if (st.getClassName().equals(this.getClass().getName())) {
				continue;
			}

			return "[" + st.getFileName() + ":" + st.getLineNumber() + "]";
		}
		// Reached when every frame was skipped, and callers then log the bare message.
		return null;
	}

	public static LogUtil getInstance() {
		return instance;
	}

	public static void i(Object msg) {
		if (isDebug)
			getInstance().info(msg);
	}

	private void info(Object msg) {
		if (logLevel <= android.util.Log.INFO) {
			String functionName = getFunctionName();
			String logMsg = (functionName == null ? msg.toString() : (functionName + " - " + msg));
			android.util.Log.i(tag, logMsg);
		}
	}

	public static void v(Object msg) {
		if (isDebug)
			getInstance().verbose(msg);
	}

	private void verbose(Object msg) {
		if (logLevel <= android.util.Log.VERBOSE) {
			String functionName = getFunctionName();
			String logMsg = (functionName == null ? msg.toString() : (functionName + " - " + msg));
			android.util.Log.v(tag, logMsg);
		}
	}

	public static void w(Object msg) {
		if (isDebug)
			getInstance().warn(msg);
	}

	private void warn(Object msg) {
		if (logLevel <= android.util.Log.WARN) {
			String functionName = getFunctionName();
			String logMsg = (functionName == null ? msg.toString() : (functionName + " - " + msg));
			android.util.Log.w(tag, logMsg);
		}
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
