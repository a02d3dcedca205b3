/*
 * Wraps each android.util.Log level so that output happens only while ALLOW_LOG is true.
 */
package com.norrivio.amazingvideoshub.utils;

import android.util.Log;

public class Logcat {

	/**
	 * As an uninitialized static boolean it starts false, so nothing is logged until some code
	 * sets it.
	 */
	public static boolean ALLOW_LOG;

	public static void e(String key, String message) {
		if (ALLOW_LOG) {
			Log.e(key, message);
		}
	}

	public static void d(String key, String message) {
		if (ALLOW_LOG) {
			Log.d(key, message);
		}
	}

	public static void v(String key, String message) {
		if (ALLOW_LOG) {
			Log.v(key, message);
		}
	}

	public static void i(String key, String message) {
		if (ALLOW_LOG) {
			Log.i(key, message);
		}
	}

	public static void w(String key, String message) {
		if (ALLOW_LOG) {
			Log.w(key, message);
		}
	}

	public static void wtf(String key, String message) {
		if (ALLOW_LOG) {
			Log.wtf(key, message);
		}
	}
}
