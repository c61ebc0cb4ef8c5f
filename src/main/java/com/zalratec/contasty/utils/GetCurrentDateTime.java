package com.zalratec.contasty.utils;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Get Current Time from Device
 */
public class GetCurrentDateTime {
	/**
	 * get Current DateTime from Device
	 *
	 * @return the current date and time as "year-month-day hour:min:sec"
	 */
	public String getDateTime() {
		String currenttime = "0000-00-00 00:00:00";
		try {
			Time time;
			time = new Time();
			time.setToNow();
			int year = time.year;
			int month = time.month;
			int day = time.monthDay;
			int hour = time.hour; // 0-23
			int min = time.minute;
			int sec = time.second;
			currenttime = year + "-" + (month + 1) + "-" + day + " " + hour
					+ ":" + min + ":" + sec;
		} catch (Exception ex) {
		}

		return currenttime;
	}

    /**
     * Calculate time in long format
     * @param givenTimeStamp time stamp in "yyyy-MM-dd HH:mm:ss" format
     * @param currentTimeStamp not used
     * @return the parsed time in milliseconds plus the local time zone offset, or 0 if parsing fails
     */
	public long calculateTime(String givenTimeStamp, long currentTimeStamp) {
		Date givenTime;
		long date = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			givenTime = formatter.parse(givenTimeStamp);
			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
			long msFromEpochGmt = givenTime.getTime();
			int offsetFromUTC = tz.getOffset(cal.getTimeInMillis());
			date = msFromEpochGmt + offsetFromUTC;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

}
