/*
 * Holds the shared log tag and integer status codes from FAIL (0) to RATING (4).
 */
package com.belrenia.util;

public class Constants {

	public static final String TAG = "SODALibs";

	public static final int FAIL = 0;
	public static final int OK = 1;
	public static final int REFRESH = 2;
	public static final int ZERO = 3;
	public static final int RATING = 4;
}
