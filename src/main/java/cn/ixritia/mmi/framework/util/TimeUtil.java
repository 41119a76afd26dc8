/*
 * Date helpers that format the current date and compare now against a minute-precision window, all
 * in the default time zone.
 */
package cn.ixritia.mmi.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * 比较当前时间与开始、结束时间(yyyy-MM-dd HH:mm)
	 * @return -1 未开始, 0 进行中, 1 已结束, -2 时间格式错误
	 */
	public static int compareTime(String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date startDate = format.parse(start);
			Date endDate = format.parse(end);
			Date now = new Date();
			// Both ends are inclusive: a moment equal to start or end counts as running. A null
			// argument makes parse throw NullPointerException, reported as -2 like a bad format.
			if (now.before(startDate)) {
				return -1;
			} else if (now.after(endDate)) {
				return 1;
			}
			return 0;
		} catch (ParseException e) {
			return -2;
		} catch (NullPointerException e) {
			return -2;
		}
	}

	/**
	 * 当前日期,如 2013-05-20
	 */
	public static String currentLocalDateString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 当前日期,如 2013年05月20日
	 */
	public static String currentLocalCNDateString() {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
	}
}
