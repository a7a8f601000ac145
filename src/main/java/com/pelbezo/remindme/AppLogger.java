/*
 * Writes debug messages to the Android log under the caller's tag.
 */
package com.pelbezo.remindme;

import android.util.Log;

public class AppLogger {
	
	public static void debug(String TAG, String msg){
		Log.d(TAG, msg);
	}
}
