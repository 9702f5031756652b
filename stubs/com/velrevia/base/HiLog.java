/*
 * Stand-in for the logger of the maker's HX camera SDK (com.velrevia.base.HiLog), which
 * HiUID calls. It writes to android.util.Log.
 */
package com.velrevia.base;

import android.util.Log;

public class HiLog {

	public static void e(String msg) {
		Log.e("HiLog", msg);
	}
}
