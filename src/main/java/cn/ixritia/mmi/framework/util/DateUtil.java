/*
 * Names today's weekday in the default time zone.
 */
package cn.ixritia.mmi.framework.util;

import java.util.Calendar;

public class DateUtil {

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 今天是星期几
	 */
	public static String getWeekDay() {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
		// names.
		return WEEK_DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}
}
