/*
 * Formats a duration given in minutes, whose fraction is read as seconds, as "HH:MM:SS". When it
 * reaches a full day, the day count and the translated "fdt.days" word come first.
 */
package com.melbevan.fdt.hmi.core.widgets.utils;

import com.melbevan.fdt.hmi.core.translation.Translator;

public final class DisplayClockTimeFormat {
	
	private DisplayClockTimeFormat() {}
	
    public static String convertToStandardClockFormat(double time) {
    	StringBuilder clock = new StringBuilder();
    	int days = 0;
    	int hours = 0;
    	int minutes = 0;
    	int seconds = (int) Math.round((time - Math.floor(time)) * 60);
    	// Rounding a fraction close to 1 gives 60, so that carries into the next whole minute;
    	// e.g. 59.995 becomes 60 and prints 01:00:00.
    	if (seconds == 60) {
    		seconds = 0;
    		time = Math.floor(time) + 1;
    	}
    	// For example, 1501.5 gives 30 seconds and 1 day, leaving 61 minutes, which is 1 hour and
    	// 1 minute, so "1 <days> 01:01:30".
    	if (time >= 24 * 60) {
    		days = (int) time / (24 * 60);
    		minutes = (int) (time - days * (24 * 60));
    		hours = minutes / 60;
    		minutes -= hours * 60;
    	} else if (time < 24 * 60 && time >= 60) {
    		hours = (int) (time / 60);
    		minutes = (int) (time - hours * 60);
    	} else {
    		minutes = (int) time;
    	}
    	clock.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
    	if (days != 0) {
    		StringBuilder daysTime = new StringBuilder();
    		daysTime.append(Integer.toString(days)).append(" ").append(Translator.getMessage("fdt.days")).append(" ");
    		return clock.insert(0, daysTime).toString();
    	}
    	return clock.toString();
    }
}
