/*
 * Date and time helpers built on SimpleDateFormat and Calendar. They parse a string in a given
 * pattern, shift or read a Calendar field, reformat, count days or seconds between two strings,
 * and give Chinese weekday and relative-day labels. Most methods parse through getCalendar, which
 * returns null for blank input or a parse failure, and format through getFormatDate, which returns
 * "" for a null calendar. Chained methods therefore turn an unparsable date into "", -1 or null.
 * Each call builds its own formatter, and compareTime alone reads stored preferences.
 */
package com.pellator.traverclient.util;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	/**
	 * 86,400,000 milliseconds, which fits in an int.
	 */
	public final static int MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

	/**
	 * 年月日时分秒(英文格式)
	 */
	public final static String FORMAT_M_D_HMS_Y = "EEE MMM dd HH:mm:ss zzz yyyy";
	/**
	 * 8位数字表达的日期
	 */
	public final static String FORMAT_DIGIT_DATE = "yyyyMMdd";
	/**
	 * 14位数字表达的日期
	 */
	public final static String FORMAT_DIGIT_TIME = "yyyyMMddHHmmss";
	/**
	 * 10位数字表达的日期
	 */
	public final static String FORMAT_YMD = "yyyy-MM-dd";
	/**
	 * 16位数字表达的日期
	 */
	public final static String FORMAT_YMD_HM = "yyyy-MM-dd HH:mm";

	/**
	 * 19位数字表达的日期
	 */
	public final static String FORMAT_YMD_HMS = "yyyy-MM-dd HH:mm:ss";
	/**
	 * 11位中文表达的日期
	 */
	public final static String FORMAT_NYR = "yyyy年MM月dd日";
	/**
	 * 6位中文表达的日期
	 */
	public final static String FORMAT_YR = "MM月dd日";

	/**
	 * 中文表达的日期2
	 */
	public final static String FORMAT_YR_2 = "M月d日";
	/**
	 * 20位中文表达的时间
	 */
	public final static String FORMAT_NYR_SFM = "yyyy年MM月dd日 HH:mm:ss";

	/**
	 * 17位中文表达的时间
	 */
	public final static String FORMAT_NYR_SF = "yyyy年MM月dd日 HH:mm";

	/**
	 * 11位数字表达的时间
	 */
	public final static String FORMAT_MD_HM = "MM-dd HH:mm";

	/**
	 * 12位中文表达的时间
	 */
	public final static String FORMAT_YR_SF = "MM月dd日 HH:mm";

	/**
	 * 中文表达的时间2
	 */
	public final static String FORMAT_YR_SF_2 = "M月d日 HH:mm";

	/**
	 * 5位数字表达的日期
	 */
	public final static String FORMAT_MD = "MM-dd";
	/**
	 * 时间增减功能，入参和出参都为String，格式完全依照格式字符串
	 *
	 * @param dateTime
	 *            需要增减的时间
	 * @param format
	 *            时间的格式
	 * @param field
	 *            需要增减的字段，下面是可能的字段列表，更多的参考{@link Calendar}
	 *            <li>{@link Calendar#SECOND}
	 *            <li> {@link Calendar#MINUTE}
	 *            <li> {@link Calendar#HOUR}
	 *            <li> {@link Calendar#DAY_OF_MONTH}
	 *            <li> {@link Calendar#MONTH}
	 *            <li> {@link Calendar#YEAR}
	 * @param value
	 *            增减的数值
	 * @return
	 */
	public static String add(String dateTime, String format, int field,
			int value) {

		String retDateTime = "";
		if (!StringUtil.isEmpty(dateTime) && !StringUtil.isEmpty(format)) {
			try {
				// The same pattern, in the default locale, is used both to parse and to format, so
				// the result has the input's layout. Calendar.add clamps, so day 31 plus one MONTH
				// lands on the last day of a shorter month. Any error is logged and "" is
				// returned.
				SimpleDateFormat fmt = new SimpleDateFormat(format);

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(fmt.parse(dateTime));
				calendar.add(field, value);
				retDateTime = fmt.format(calendar.getTime());
			} catch (Exception e) {
				debug(e.toString());
			}
		}

		return retDateTime;
	}

	/**
	 * 获取年月日信息，入参和出参都为String，格式完全依照格式字符串
	 *
	 * @param dateTime
	 *            需要获取的时间
	 * @param format
	 *            时间的格式
	 * @param field
	 *            需要获取的字段，下面是可用的字段列表，更多的参考{@link Calendar}
	 *            <li>{@link Calendar#SECOND}
	 *            <li> {@link Calendar#MINUTE}
	 *            <li>{@link Calendar#HOUR}
	 *            <li>{@link Calendar#HOUR_OF_DAY}
	 *            <li>{@link Calendar#AM_PM}
	 *            <li> {@link Calendar#DAY_OF_MONTH}
	 *            <li> {@link Calendar#DAY_OF_WEEK}
	 *            <li>{@link Calendar#DAY_OF_YEAR}
	 *            <li> {@link Calendar#MONTH}
	 *            <li>{@link Calendar#YEAR}
	 *
	 * @return 指定的时间, 如果参数错了，返回-1
	 */
	public static int get(String dateTime, String format, int field) {
		int retVal = -1;
		if (!StringUtil.isEmpty(dateTime) && !StringUtil.isEmpty(format)) {
			try {
				SimpleDateFormat fmt = new SimpleDateFormat(format);

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(fmt.parse(dateTime));
				// Calendar.MONTH is zero-based, so the first month reads 0. Blank or unparsable
				// input leaves -1.
				retVal = calendar.get(field);
			} catch (Exception e) {
				debug(e.toString());
			}
		}
		return retVal;
	}

	/**
	 * 获取星期信息，入参和出参都为String，格式完全依照格式字符串
	 *
	 * @param dateTime
	 *            需要获取星期的时间
	 * @param format
	 *            时间的格式
	 * @return 获取该时间的星期几
	 */
	public static String getDayOfWeek(String dateTime, String format) {
		String retWeek = "";

		if (!StringUtil.isEmpty(dateTime) && !StringUtil.isEmpty(format)) {
			try {
				Calendar calendar = getCalendar(dateTime, format);

				if (calendar == null) {
					retWeek = "";
				} else {
					// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is mapped to the
					// Chinese day characters.
					switch (calendar.get(Calendar.DAY_OF_WEEK)) {
					case 1:
						retWeek = "日";
						break;
					case 2:
						retWeek = "一";
						break;
					case 3:
						retWeek = "二";
						break;
					case 4:
						retWeek = "三";
						break;
					case 5:
						retWeek = "四";
						break;
					case 6:
						retWeek = "五";
						break;
					case 7:
						retWeek = "六";
						break;
					}
				}
			} catch (Exception e) {
				debug(e.toString());
			}
		}

		return retWeek;
	}

	public static String getNewFormatDate(String date, String formatSource,
			String formatObj) {
		Calendar calendar = getCalendar(date, formatSource);
		// An unparsable date yields a null calendar, which getFormatDate turns into "".
		return getFormatDate(calendar, formatObj);
	}

	public static String getCurrentTime(String format) {

		Calendar calendar = Calendar.getInstance();
		return getFormatDate(calendar, format);
	}

	public static String addAndFormat(String dateTime, String formatSource,
			int field, int value, String formatObj) {
		String retDateTime = add(dateTime, formatSource, field, value);
		// add returns the shifted date in formatSource, so it is parsed again with formatSource
		// before being output in formatObj. A failed add gives "", which leads to "".
		return getNewFormatDate(retDateTime, formatSource, formatObj);
	}

	public static Calendar getCalendar(String dateTime, String format) {
		Calendar calendar = null;

		if (!StringUtil.isEmpty(dateTime) && !StringUtil.isEmpty(format)) {
			SimpleDateFormat simpleDateFormat = null;
			if (FORMAT_M_D_HMS_Y.equals(format)) {
				// This pattern matches Date.toString output, so it is parsed in an English locale
				// to read day and month names regardless of the device language.
				simpleDateFormat = new SimpleDateFormat(format, Locale.UK);
			} else {
				simpleDateFormat = new SimpleDateFormat(format);
			}

			calendar = Calendar.getInstance();

			try {
				// parse(String) needs only a leading match, so text after the pattern is ignored,
				// and isFormatMatch accepts it too.
				calendar.setTime(simpleDateFormat.parse(dateTime));
			} catch (ParseException e) {
				debug(e.toString());
				calendar = null;
			}
		}
		return calendar;
	}

	/**
	 * 依照format指定的格式转换毫秒时间信息
	 */
	public static String getFormatDate(long milliseconds, String format) {

		Calendar calendar = Calendar.getInstance();
		// Interprets the milliseconds in the default time zone.
		calendar.setTimeInMillis(milliseconds);

		return getFormatDate(calendar, format);

	}

	public static String getFormatDateNotHaveHour(String format) {
		// Works on a pattern, not on a date: it keeps the text before the first space, e.g.
		// FORMAT_YMD_HMS gives "yyyy-MM-dd".
		return format.split(" ")[0];
	}

	public static String getFormatDate(Calendar calendar, String format) {
		String retDate = "";

		if (calendar != null && !StringUtil.isEmpty(format)) {
			SimpleDateFormat simpleDateFormat = null;
			try {
				// A bad pattern makes the constructor throw, which is logged and yields "". Output
				// uses the default locale and time zone.
				simpleDateFormat = new SimpleDateFormat(format);
			} catch (Exception e) {
				debug(e.getMessage());
				return "";
			}

			retDate = simpleDateFormat.format(calendar.getTime());
		}

		return retDate;
	}

	public static Integer getDayInterval(String date1, String date2,
			String format) {
		Calendar calendar1 = getCalendar(date1, format);
		Calendar calendar2 = getCalendar(date2, format);

		Integer dayInterval;
		if (calendar1 == null || calendar2 == null) {
			dayInterval = null;
		} else {
			// Counts calendar days only; times of day are ignored. Within one year it is the
			// difference of DAY_OF_YEAR values. Otherwise it sums the days left in the earlier
			// year, the full years between, and the later date's day of year. E.g. day 365 of a
			// 365-day year to day 1 of the next gives 0+1=1.
			int yearInterval = calendar2.get(Calendar.YEAR)
					- calendar1.get(Calendar.YEAR);
			if (yearInterval == 0) {
				return calendar2.get(Calendar.DAY_OF_YEAR)
						- calendar1.get(Calendar.DAY_OF_YEAR);
			} else {
				boolean flag = yearInterval > 0;
				if (!flag) {
					// 使 calendar1 一定是早于 calendar2 的日期
					Calendar t = calendar1;
					calendar1 = calendar2;
					calendar2 = t;
					yearInterval = -yearInterval;
				}

				int startYear = calendar1.get(Calendar.YEAR);
				int dayIntervals = 0;

				for (int y = 0; y <= yearInterval; y++) {
					int maxDayOfYear = isLeapYear(startYear + y) ? 366 : 365;

					if (y == 0) {
						dayIntervals += maxDayOfYear
								- calendar1.get(Calendar.DAY_OF_YEAR);
					} else if (y == yearInterval) {
						dayIntervals += calendar2.get(Calendar.DAY_OF_YEAR);
					} else {
						dayIntervals += maxDayOfYear;
					}
				}

				// The result is negated when date2 came first, because the calendars were swapped
				// above.
				return flag ? dayIntervals : -dayIntervals;
			}
		}

		return dayInterval;
	}

	public static Long getSecInterval(String beginTime, String endTime,
			String format) {
		Calendar beginCalendar = getCalendar(beginTime, format);
		Calendar endCalendar = getCalendar(endTime, format);

		Long secInterval = null;
		if (beginCalendar != null && endCalendar != null) {
			// Dividing the millisecond difference truncates toward zero. The result is negative
			// when endTime is earlier.
			secInterval = (endCalendar.getTimeInMillis() - beginCalendar
					.getTimeInMillis()) / 1000L;
		}

		return secInterval;
	}

	public static boolean isLeapYear(int year) {

		// Negative years are never leap. Otherwise a year is leap when divisible by 4, except
		// centuries not divisible by 400.
		if (year < 0) {
			return false;
		} else {
			if (year % 4 == 0) {
				if (year % 100 == 0 && year % 400 != 0) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
	}

	public static String getDayDesc(String baseDate, String date, String format) {
		String dayDesc = "";

		if (!StringUtil.isEmpty(date) && !StringUtil.isEmpty(format)) {
			if (StringUtil.isEmpty(baseDate)) {
				// A blank base means now, formatted in the same pattern so that both strings parse
				// alike.
				baseDate = getCurrentTime(format);
			}

			// A null interval, which happens when either date fails to parse, leaves the
			// description empty.
			Integer dayInterval = getDayInterval(baseDate, date, format);
			if (dayInterval == null) {
				return dayDesc;
			}
			// Intervals from -2 to 2 get relative words from the day before yesterday through the
			// day after tomorrow. Any other distance shows the weekday instead.
			switch (dayInterval) {
			case -2:
				dayDesc = "前天";
				break;
			case -1:
				dayDesc = "昨天";
				break;
			case 0:
				dayDesc = "今天";
				break;
			case 1:
				dayDesc = "明天";
				break;
			case 2:
				dayDesc = "后天";
				break;
			default:
				dayDesc = "星期" + getDayOfWeek(date, format);
				break;
			}
		}

		return dayDesc;
	}

	public static boolean isHHmmOk(String HHmm) {
		boolean flag = false;

		if (!StringUtil.isEmpty(HHmm) && HHmm.length() == 4) {
			// Needs exactly four characters: hours 00–23 in the first two and minutes 00–59 in the
			// last two, each read through Utility.convertInt with -1 passed as the fallback.
			int hour = Utility.convertInt(HHmm.substring(0, 2), -1);
			if (hour >= 0 && hour <= 23) {
				int min = Utility.convertInt(HHmm.substring(2, 4), -1);
				if (min >= 0 && min <= 59) {
					flag = true;
				}
			}
		}

		return flag;
	}

	public static String getColonHHmm(String HHmm) {
		// Only a valid value gets a colon, e.g. "0930" becomes "09:30". Anything else is returned
		// unchanged.
		return isHHmmOk(HHmm) ? HHmm.substring(0, 2) + ":"
				+ HHmm.substring(2, 4) : HHmm;
	}

	public static boolean isFormatMatch(String dateTime, String format) {

		return getCalendar(dateTime, format) != null;
	}

	private static void debug(String msg) {

		Log.e("TimeUtils", msg);
	}

	public static boolean compareTime(Context context) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

		// Reads the stored last-payment day, with "" as the default.
		String time = (String) SharedPreferencesUtil.getPerferences(context,
				"KEY_LAST_PAY_TIME", "");
		if (!StringUtil.isEmpty(time)) {

			try {
				// The pattern always formats to 11 characters (4+1+2+1+2+1), so the substring
				// keeps the whole date, and parsing it back drops the time of day.
				String current = sdf.format(
						new Date(System.currentTimeMillis())).substring(0, 11);
				Date date1 = sdf.parse(current);
				Date date2 = sdf.parse(time);
				// True only when today is a later day than the stored one. A blank or unparsable
				// stored value gives false.
				if (date1.getTime() > date2.getTime()) {
					return true;
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
