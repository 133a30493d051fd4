/*
 * Forwards each level to the android.util.Log method of the same name, turning the message into a
 * string first.
 */
package com.calteren.wamiAPP.log;

/**
 * The app's log: every call is handed on to android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null", so null is logged as that text
		// in each method here.
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void wtf(String tag, String msg) {
		android.util.Log.wtf(tag, String.valueOf(msg));
	}
}
