/*
 * Formats dates with fixed patterns in the US locale, building a new SimpleDateFormat on each call
 * so threads share none.
 */
package net.renvonia.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** yyyy-MM-dd */
	public static String dateSwitchDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/** HH:mm:ss */
	public static String dateSwitchTimeString(Date date) {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
	}
}
