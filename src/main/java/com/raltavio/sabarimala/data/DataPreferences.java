/*
 * Holds the preference keys shared by the update code and decodes the encoded resource strings
 * that Updater turns into request URLs.
 */
package com.raltavio.sabarimala.data;

import Decoder.BASE64Decoder;

public class DataPreferences {

	/**
	 * Live keys: Updater overwrites them from the matching temporary keys, on the first complete
	 * download or when checkChanges finds a difference.
	 */
	public static String KEY_ROUTEPOINT1 = "route point1";
	public static String KEY_ROUTEPOINT2 = "route point2";
	public static String KEY_ROUTEPOINT3 = "route point3";
	public static String KEY_POOJA_TIME_MORNING = "pooja time morning";
	public static String KEY_POOJA_TIME_EVENING = "pooja time evening";
	public static String KEY_TRAIN = "train";
	public static String KEY_BUS = "bus";
	public static String KEY_EMERGENCY = "emergency";
	public static String KEY_MY_NUMBER = "my number";

	/** What a route key not stored yet reads as: a route with no points. */
	public static String NO_ROUTE = "{\"Map Details\":[]}";

	/**
	 * Temporary keys holding the latest download; checkChanges compares each with its live key.
	 */
	public static String TMP_KEY_ROUTEPOINT1 = "tmp route point1";
	public static String TMP_KEY_ROUTEPOINT2 = "tmp route point2";
	public static String TMP_KEY_ROUTEPOINT3 = "tmp route point3";
	public static String TMP_KEY_EMERGENCY = "tmp emergency";
	public static String TMP_KEY_BUS = "tmp bus";
	public static String TMP_KEY_TRAIN = "tmp train";

	/**
	 * Strings of 12 characters or fewer return null, and so does any decoding failure. The decoded
	 * bytes become a String in the platform default charset.
	 */
	public static String parse(String encstr) {
		if (encstr.length() > 12) {
			// skip the 12-character prefix, the rest is Base64
			encstr = encstr.substring(12);
			BASE64Decoder decoder = new BASE64Decoder();
			try {
				byte[] urlBytes = decoder.decodeBuffer(encstr);
				String realActionUrl = new String(urlBytes);
				return realActionUrl;

			} catch (Exception e) {
				return null;
			}
		} else
			return null;
	}

}
