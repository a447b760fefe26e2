package com.melbera.fakecallfree.utils;

import android.util.Log;

/**
 * Abstract only so it cannot be instantiated; it holds only static helpers.
 */
public abstract class TimeUtils {
	
	public static final long ONE_SEC_MS = 1000;
	public static final long ONE_MIN_MS = ONE_SEC_MS*60;
	public static final long ONE_HOUR_MS = ONE_MIN_MS*60;
	public static final long ONE_DAY_MS = ONE_HOUR_MS*24;
	/**
	 * Thirty-day month, not used by getTimeString.
	 */
	private static final long ONE_MONTH = ONE_DAY_MS*30;
	
	public static String getTimeString(long ms){
		String str;
		
		// ms is divided as a long, so delays past 24.8 days are right too. Results are whole
		// units, rounded down: 90000 ms gives "1 Minutes".
		if(ms/ONE_DAY_MS>0){
			str = ms/ONE_DAY_MS+" Days";
		}else if(ms/ONE_HOUR_MS>0){
			str = ms/ONE_HOUR_MS+" Hours";
		}else if(ms/ONE_MIN_MS>0){
			str = ms/ONE_MIN_MS+" Minutes";
		}else{
			str = ms/ONE_SEC_MS+" Seconds";
		}
		
		Log.i("TimeUtils", ms+" "+str);
		
		return str;
	}

}
