package de.evlator.schlankfit.util;

/**
 * Logging facade over android.util.Log. The tag is a String, a Class (its simple name) or any
 * object (its class's simple name); messages below LOGLEVEL_MINIMUM are dropped.
 */
public final class Log {

	/** Lowest android.util.Log priority that is written. */
	public static int LOGLEVEL_MINIMUM = android.util.Log.VERBOSE;

	private Log() {
	}

	private static String tag(Object tag) {
		if (tag instanceof String)
			return (String) tag;
		if (tag instanceof Class)
			return ((Class<?>) tag).getSimpleName();
		return tag == null ? "null" : tag.getClass().getSimpleName();
	}

	private static int write(int priority, Object tag, String msg, Throwable t) {
		if (priority < LOGLEVEL_MINIMUM)
			return 0;
		if (t != null)
			msg = (msg == null ? "" : msg + '\n') + android.util.Log.getStackTraceString(t);
		return android.util.Log.println(priority, tag(tag), String.valueOf(msg));
	}

	public static int d(Object tag, String msg) {
		return write(android.util.Log.DEBUG, tag, msg, null);
	}

	public static int i(Object tag, String msg) {
		return write(android.util.Log.INFO, tag, msg, null);
	}

	public static int w(Object tag, String msg) {
		return write(android.util.Log.WARN, tag, msg, null);
	}

	public static int e(Object tag, String msg) {
		return write(android.util.Log.ERROR, tag, msg, null);
	}

	public static int e(Object tag, Throwable t) {
		return write(android.util.Log.ERROR, tag, null, t);
	}

	public static int e(Object tag, String msg, Throwable t) {
		return write(android.util.Log.ERROR, tag, msg, t);
	}
}
