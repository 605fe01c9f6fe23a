/*
 * Formats a duration in whole seconds as Chinese day, hour, minute and second text. The text
 * starts at the largest nonzero unit and includes every smaller unit after it, zeros too. For
 * example, 3725 gives "1小时2分5秒", 3600 gives "1小时0分0秒", and 0 gives "0秒".
 */
package com.telmelio.android.common.download;

public class TimeUtils{
    
    private static final int DAY = 24 * 60 * 60;
    private static final int HOUR = 60 * 60;
    private static final int MINUTE = 60;
    private static final int SECOND = 1;    
    private static final String[] UNITS = {"天", "小时", "分", "秒"};

    public static String getTime(int time) {
	    int day = onResult(time, DAY);
	    // Each unit works on the remainder left after the larger units, so 90061 splits into 1
	    // day, 1 hour, 1 minute and 1 second.
	    int hour = onResult(time % DAY, HOUR);
	    int minute = onResult(time % DAY % HOUR, MINUTE);
	    int second = onResult(time % DAY % HOUR % MINUTE, SECOND);
	   
	return onTime(day, hour,minute, second);
    }
    
    private static int onResult(int time, int flag) {
	int temp = 0;
	// Values below the unit give 0, so negative input makes every part 0 and ends as "0秒".
	if(time >= flag) {
	   temp = time/flag;
	}
	return temp;
    }
    
    private static String onTime(int day, int hour, int minute, int second) {
	StringBuilder sb = new StringBuilder();
	
	int[] timeArray = {day, hour, minute,
        	second};
	// Index of the first nonzero part. It stays -1 only when every part is zero.
	int temp = -1;
	for(int i=0; i< timeArray.length; i++) {
	    if(0 != timeArray[i]) {
		temp = i;
	        break;
	    }
	}
	if(-1 != temp) {
		for (int i = temp; i < UNITS.length; i++) {
		    sb.append(timeArray[i] + UNITS[i]);
		}
	}else {
	    sb.append(0 + "秒");
	}
	
	return sb.toString();
    }
}
