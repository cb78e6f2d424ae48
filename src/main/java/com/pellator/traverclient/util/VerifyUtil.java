/*
 * Checks an 18-character number, first widening 15-digit input. It tests that the characters are
 * digits, checks a weighted check character, requires a leading two-digit code in 11..65 and
 * checks an embedded yyyyMMdd date. verifyId returns 0 or a negative code; checksum and checkDate
 * serve it, and upTo18Char reuses checksum.
 */
package com.pellator.traverclient.util;

import java.util.Calendar;

/**
 * Function: 校验用户身份类
 */
public class VerifyUtil
{
	/**
	 * Weight for each of the first 17 digits. Only 17 of the 18 entries are read.
	 */
	static private int[]wi = new int[]{7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2,1};
	/**
	 * The weighted sum modulo 11, from 0 to 10, indexes this table to give the check character.
	 */
	static private char[]vi = new char[]{'1','0','X','9','8','7','6','5','4','3','2'};

	// 返回 0 校验通过
	// 返回 -1 位数不对
	// 返回 -2 非法字符
	// 返回 -3 校验位不对
	// 返回 -4 省份不对
	// 返回 -5 生日不对
	static public int verifyId(String idcard)
	{
		// 15 digits are widened to 18. Any length other than 15 or 18 gives -1.
		if (idcard.length() == 15) {
			if (!idcard.matches("[0-9]{15}"))
				return -2;
			idcard = upTo18Char(idcard);
		}
		if (idcard.length() == 18) {
			for(int i=0; i < 17; ++i) {
				if (idcard.charAt(i) < '0' || idcard.charAt(i) > '9')
					return -2;
			}

			idcard.toUpperCase();
			char c = idcard.charAt(17);
			// A lowercase x is accepted as the check character.
			if (c == 'x')
				c = 'X';
			if (c != checksum(idcard))
				return -3;
			String strProvince = idcard.substring(0, 2);
			int nProvince = Integer.valueOf(strProvince);
			if (nProvince < 11 || nProvince > 65)
				return -4;
			// Characters 6–13 are the date as yyyyMMdd.
			String strID = idcard.substring(6, 14);
			if (!checkDate(strID))
				return -5;

			return 0;
		}
		return -1;
	}

	private static boolean checkDate(String strDate)
	{
		String sub = strDate.substring(0,4);
		int nYear = Integer.valueOf(sub);

		Calendar calendar = Calendar.getInstance();
		int nCurrentYear = calendar.get(Calendar.YEAR);
		int nCurrentMonth = calendar.get(Calendar.MONTH) + 1;
		int nCurrentDay = calendar.get(Calendar.DATE);

		// Years before 1900 or after the current year fail.
		if (nYear < 1900 || nYear > nCurrentYear)
			return false;

		int nCurrentDate = Integer.valueOf(strDate);
		// Dates compare as integers: on 2024-06-01, today is 20240601, so 20240615 fails as a
		// future date.
		int nRegDate = nCurrentYear * 10000 + nCurrentMonth * 100 + nCurrentDay;
		if (nCurrentDate > nRegDate) {
			return false;
		}

		sub = strDate.substring(4,6);
		int nMon = Integer.valueOf(sub);
		if (nMon <= 0 || nMon > 12)
			return false;

		//判断是否是闰年
		int Days[] = { 31,28,31,30,31,30,31,31,30,31,30,31 };
		boolean bLeapYear = false;
		// Leap rule: 2000 is a leap year and 1900 is not, so "19000229" fails.
		if (nYear % 4 == 0 && nYear % 100 != 0 || nYear % 400 == 0)
			bLeapYear = true;
		if (bLeapYear) {
			Days[1] = 29;
		}

		sub = strDate.substring(6,8);
		int nDay = Integer.valueOf(sub);
		if (nDay > Days[nMon - 1] || nDay <= 0)
			return false;

		return true;
	}

	private static char checksum(String eighteenCharId)
	{
		int[]ai = new int[18];

		// Accepts 17 characters, or 18 with the last one dropped.
		if (eighteenCharId.length() == 18)
			eighteenCharId = eighteenCharId.substring(0,17);
		int nSum = 0;
		if (eighteenCharId.length() == 17) {
			for(int i=0; i < 17; ++i) {
				String k = eighteenCharId.substring(i,i + 1);
				ai[i] = Integer.valueOf(k);
			}

			for(int i=0; i < 17; ++i) {
				nSum += wi[i] * ai[i];
			}

			nSum %= 11;
		}
		return vi[nSum];
	}

	private static String upTo18Char(String fifteenCharId)
	{
		// Inserts "19" after the first six digits and appends the check character: 6 + 2 + 9
		// characters, plus 1, make 18.
		String eighteenCharId = fifteenCharId.substring(0,6);
		eighteenCharId += "19";
		eighteenCharId += fifteenCharId.substring(6);
		eighteenCharId += checksum(eighteenCharId);

		return eighteenCharId;
	}
}
