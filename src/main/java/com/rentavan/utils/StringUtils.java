/*
 * Formats a millisecond duration as an H:MM:SS clock string, or as MM:SS when it is under an hour.
 */
package com.rentavan.utils;

import java.util.Locale;

public class StringUtils {
	public static String stringForTime(long timeMs) {
		// Example: 3,725,000 ms gives 3725 s, shown as 1:02:05, while 65,000 ms gives 01:05.
		long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60L;
        long minutes = (totalSeconds / 60L) % 60L;
        long hours = totalSeconds / 3600L;
        if (hours > 0L) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }
}
