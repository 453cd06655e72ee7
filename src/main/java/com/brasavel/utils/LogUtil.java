/*
 * Logs long messages at error level as several consecutive chunked entries.
 */
package com.brasavel.utils;

import android.util.Log;

public class LogUtil {
	//设定打印log的TAG
	public static String TAG = "-----LongLog-----";
 
	/**
	 * With the default 17-character TAG, each chunk is 1984 characters; assigning a new TAG
	 * changes this size.
	 */
	public static void loge(String msg) {
		//按字符数分段打印，每段长度为2001减去TAG长度
		int max_str_length = 2001 - TAG.length();
		//超过单段长度时
		while (msg.length() > max_str_length) {
			Log.e(TAG, msg.substring(0, max_str_length));
			msg = msg.substring(max_str_length);
		}
		//剩余部分
		Log.e(TAG, msg);
	}
}
