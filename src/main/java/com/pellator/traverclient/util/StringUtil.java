/*
 * Static helpers for string handling: extracting text between tags or markers, HTML entity
 * escaping, pattern checks for IP, email, number and phone text, number formatting that trims
 * trailing zeros, reading an asset file, pulling an error code or message out of a response
 * string, building a styled Spannable, and converting a query string to and from a map. The class
 * keeps no per-call state. The only shared fields are the log tag and two DecimalFormat instances
 * used by the number-to-string methods. Many helpers test input with isEmpty, which also treats
 * the literal text "null" as empty.
 */
package com.pellator.traverclient.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供字符串的各种处理方法, 如取XML中Label对应的值
 * 
 */
public class StringUtil {
	/**
	 * Log tag used by getErrorCode.
	 */
	private static final String tag = "StringUtil";
	/**
	 * 取XML内制定Label的内容
	 * 
	 * @param res
	 *            XML字符串
	 * @param label
	 *            Label
	 * @return
	 */
	public static String getXmlValueByLabel(String res, String label) {
		String strRet = null;
		if (res != null) {
			String strS = "<" + label + ">";
			String strE = "</" + label + ">";
			int iS = res.indexOf(strS);
			int iE = res.indexOf(strE);
			if (iS != -1 && iE != -1) {
				// The content starts after "<label>", which is the label's length plus 2 for the
				// angle brackets; e.g. label "id" in "<id>7</id>" gives start 0+2+2=4 and end 5,
				// so "7". Only the first occurrence of each tag is used.
				strRet = res.substring(iS + label.length() + 2, iE);
			}
		}

		return strRet;
	}
	/**
	 * 取XML内开始Label与结束Label之间的内容
	 */
	public static String getXmlValueByLabel(String res, String labelStart,
			String labelEnd) {
		String strRet = null;
		if (res != null) {
			String strS = "<" + labelStart + ">";
			String strE = "</" + labelEnd + ">";
			int iS = res.indexOf(strS);
			int iE = res.indexOf(strE);
			if (iS != -1 && iE != -1) {
				// The same offset rule applies, but the end tag may differ from the start tag, so
				// the result can span several elements; e.g. "<a>1</a><b>2</b>" with a and b gives
				// "1</a><b>2".
				strRet = res.substring(iS + labelStart.length() + 2, iE);
			}
		}

		return strRet;
	}

	/**
	 * Grouped pattern keeping at most two fraction digits, e.g. 1234567.891 becomes "1,234,567.89"
	 * in a locale that uses comma grouping and a dot separator.
	 */
	private static DecimalFormat frmComma = new DecimalFormat("#,###,##0.##");
	/**
	 * Same two-digit fraction limit with no grouping; used only by doubleToStringNoComma.
	 */
	private static DecimalFormat frmNoComma = new DecimalFormat("######0.##");

	/**
	 * 判断字符串是否为空 null and "" return true or return false
	 * 
	 * @param str
	 * @return
	 */
	public static final boolean isEmpty(String str) {
		if (null == str || str.equals("") || str.equals("null"))
			return true;
		else
			return false;
	}

	/**
	 * Html 编码
	 * 
	 * @param res
	 * @return
	 */
	public static String htmEncode(String res) {
		StringBuffer stringbuffer = new StringBuffer();
		int j = res.length();
		for (int i = 0; i < j; i++) {
			char c = res.charAt(i);
			// Cases are given as char codes; 8364 is the euro sign and 8482 the trade mark sign.
			// Any character not listed is copied unchanged.
			switch (c) {
			default:
				stringbuffer.append(c);
				break;

			case 62: // '>'
				stringbuffer.append("&gt;");
				break;

			case 60: // '<'
				stringbuffer.append("&lt;");
				break;

			case 38: // '&'
				stringbuffer.append("&amp;");
				break;

			case 34: // '"'
				stringbuffer.append("&quot;");
				break;

			case 174: // '®'
				stringbuffer.append("&reg;");
				break;

			case 165: // '¥'
				stringbuffer.append("&yen;");
				break;

			case 8364:
				stringbuffer.append("&euro;");
				break;

			case 8482:
				stringbuffer.append("&#153;");
				break;

			case 169: // '©'
				stringbuffer.append("&copy;");
				break;

			case 13: // '\r'
				// A CR followed by LF becomes "<br>" and the LF is skipped. A lone CR is dropped,
				// and a lone LF falls to default and is copied as is.
				if (i < j - 1 && res.charAt(i + 1) == '\n') {
					stringbuffer.append("<br>");
					i++;
				}
				break;

			case 32: // ' '
				// Each pair of spaces becomes one "&nbsp;" and both are consumed. So three spaces
				// give "&nbsp; " and four give "&nbsp;&nbsp;".
				if (i < j - 1 && res.charAt(i + 1) == ' ') {
					stringbuffer.append("&nbsp;");
					i++;
				} else {
					stringbuffer.append(" ");
				}
				break;
			}
		}

		return new String(stringbuffer.toString());
	}

	/**
	 * 判断是否为输入的IP, 最后的端口号必须
	 * 
	 * @param ipStr
	 * @return
	 */
	public static boolean isIpAddress(String ipStr) {
		Pattern pattern = Pattern
				.compile("^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])(:\\d{4})$");
		Matcher matcher = pattern.matcher(ipStr);
		return matcher.matches();
	}

	/**
	 * html 字符转成 xml 字符
	 * 
	 * @param xml
	 * @return
	 */
	public static String formatHtml2Xml(String xml) {
		if (!isEmpty(xml)) {
			// Only "&lt;" and "&gt;" are decoded, and other entities stay as they are. replaceAll
			// takes a regex, but these patterns have no special characters.
			xml = xml.replaceAll("&lt;", "<").replace("&gt;", ">");
		}
		return xml;
	}

	/**
	 * xml 字串转成 html 字符
	 * 
	 * @param html
	 * @return
	 */
	public static String formatXml2Html(String html) {
		if (!isEmpty(html)) {
			// Only angle brackets are escaped and an existing "&" is left alone, so formatHtml2Xml
			// restores the original text unless the input already held "&lt;" or "&gt;".
			html = html.replaceAll("<", "&lt;").replace(">", "&gt;");
		}
		return html;
	}

	/**
	 * 判断是否邮箱地址 用户名@域名列表
	 * 
	 * @param strEmail
	 * @return
	 */
	@Deprecated
	public static boolean isEmail(String strEmail) {

		if (isEmpty(strEmail))
			return false;

		// The local part is runs of letters or digits, each optionally followed by one of '-',
		// '|', '_' or '.', and it must end in a letter or digit. The domain is labels with at most
		// one hyphen group, then two or more letters. find() with ^ and $ acts as a full match.
		String strPattern = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.find();
	}

	/**
	 * 判断是否包含数字
	 * 
	 * @param str
	 *            判断的字符窜
	 * @return
	 */
	public static boolean isContainDigit(String str) {
		boolean flag = false;
		for (int i = 0; i < str.length(); i++) {
			// Stops at the first digit. Character.isDigit also accepts non-ASCII digits such as
			// full-width ones.
			if (Character.isDigit(str.charAt(i))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 判断是否是数字
	 * 
	 * @param str
	 *            判断的字符窜
	 * @return boolean 是数字否返回 true 不是返回 false
	 */
	public static boolean isNumber(String str) {
		// Accepts an optional sign, then digits with an optional fraction ("12", ".5", "-3.25") or
		// a trailing-dot form ("7."). Rejects "", ".", "+", "1e3" and "1,000".
		return str != null && str.matches("^[-+]?(([0-9]*[.]?[0-9]+)|([0-9]+[.]))$");
	}

	/**
	 * 描述:判断是否是手机号码 返回值: true :是手机号码
	 */
	public static boolean isPhoneNumber(String mPhoneNumber) {
		boolean flag = false;
		try {
			// Passes only text that starts with "1", has exactly 11 characters and is all ASCII
			// digits, e.g. "13800000000". Null or empty input throws inside substring, and the
			// catch turns that into false.
			if (mPhoneNumber.substring(0, 1).equals("1")) {
				if (mPhoneNumber == null || mPhoneNumber.length() != 11) {
					flag = false;
				} else {
					String check = "^[0123456789]+$";
					Pattern regex = Pattern.compile(check);
					Matcher matcher = regex.matcher(mPhoneNumber);
					flag = matcher.matches();
				}
			}
		} catch (RuntimeException e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 读取assets文件夹下的文件输出到buff中,如果出错返回""
	 *
	 * @param fileName
	 * @param context
	 * @return
	 */
	public static String getFromAssets(String fileName, Context context) {
		String txtStr = "";

		InputStreamReader inputReader = null;
		try {
			// Lines are joined with their line breaks removed, so a multi-line file comes back as
			// one line. Any failure is printed and the text read so far is returned, or "" if
			// nothing was read.
			inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				txtStr += line;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the asset stream it wraps.
			if (inputReader != null) {
				try {
					inputReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return txtStr;
	}

	public static String subString(String str, int start, int end) {
		String ret = str;

		// Null input or a negative bound gives "". The string is cut only when it is longer than
		// end, so ("abcdef",2,4) gives "cd" but ("abc",2,4) returns "abc" whole.
		if (ret == null || end < 0 || start < 0) {
			ret = "";
		}
		else if (ret.length() > end) {
			ret = ret.substring(start, end);
		}

		return ret;
	}

	public static String subString(String str, int start) {
		String ret = str;

		// The string is cut only when it is longer than start, e.g. ("abc",1) gives "bc" and
		// ("abc",3) gives "abc".
		if (ret == null || start < 0) {
			ret = "";
		}
		else if (ret.length() > start) {
			ret = ret.substring(start);
		}

		return ret;
	}

	/**
	 * 取开始字串和结束字串之间的数据
	 *
	 * @param res
	 * @param strt
	 *            开始字串
	 * @param strEnd
	 *            结束字串
	 * @return
	 */
	public static String getsubString(String res, String strt, String strEnd) {

		String strRet;

		// 字符串 a,b,c,d,e,f,g,e
		int iS = res.indexOf(strt); // 取开始字串 第一个
		int iE = res.indexOf(strEnd); // 取结束字串 第一个
		// Uses the first occurrence of each marker; e.g. "a[x]b" with "[" and "]" gives start
		// 1+1=2 and end 3, so "x".
		strRet = res.substring(iS + strt.length(), iE); // 根据取到的开始字串和结束字串的位置来取就行

		return strRet;

	}

	/**
	 * 数组去除重复
	 *
	 * @param a
	 * @return
	 */
	public static String[] getArrayDistinct(String[] a) {
		// Keeps the first occurrence and its order. contains uses equals, so null elements are
		// deduplicated too.
		List<String> list = new LinkedList<String>();
		for (int i = 0; i < a.length; i++) {
			if (!list.contains(a[i])) {
				list.add(a[i]);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 得到错误码，当错误码只识别0-6位数
	 *
	 * @param res
	 * @return 返回 -1为错误
	 */
	public static int getErrorCode(String res) {
		int ret = -1;
		String resChat = res;
		// The value starts 8 characters after the match, the length of "error" with its quotes and
		// colon. It ends at the first comma, or at the first '}' if that comes earlier.
		int pos = res.indexOf("\"error\":");
		if (pos >= 0) {
			int pos1 = res.indexOf(",", pos + 1);
			String strCode = null;
			int len = res.length();
			if (pos1 < 0) { // 没有","为结束,考虑是否有"}"
				pos1 = res.indexOf("}", pos + 1);
				if (pos1 > 0) { // 找到右"}",取
					strCode = res.substring(pos + 8, pos1);
				} else {
					pos1 = res.indexOf("\"}", pos + 1);
					if (pos1 > 0) {
						strCode = res.substring(pos + 8, pos1);
					} else if (len >= pos + 9) {
						strCode = res.substring(pos + 8, len);
					}
				}
			} else { // 有","为结束,考虑是否有"}"并且","<"}" 即{"error":"134","msg":"..."}
					// 要获得error 有"}" 在"," 前和后的都可能
				int pos2 = res.indexOf("}", pos + 1);
				if (pos2 >= 0 && pos1 > pos2) { // "}"在"," 前,error在"}" 前
					pos1 = pos2;
				}
				// For {"error":"134","msg":"x"}, pos is 1, the value starts at 9 and the comma is
				// at 14, so strCode is "134" with both of its quotes.
				strCode = res.substring(pos + 8, pos1);
			}

			if (strCode != null) {
				// Only the leading quote is removed. A quoted code keeps its closing quote, fails
				// parseInt, and is then re-read from the parsed JSON "error" value; e.g. the
				// example above ends as 134.
				if (strCode != null && strCode.charAt(0) == '"') {
					len = strCode.length();
					strCode = strCode.substring(1, len);
				}
				// Codes longer than six characters are not parsed, and -1 is returned.
				if (strCode.length() <= 6) {
					try {
						ret = Integer.parseInt(strCode);
					} catch (Exception e) {
						Log.e(tag, "" + e.getMessage());
						try {
							JSONObject json = new JSONObject(resChat);
							strCode = json.getString("error");
						} catch (JSONException e1) {
							Log.e(tag, "JSONException" + e1.getMessage());
							e1.printStackTrace();
						}
						ret = Integer.parseInt(strCode);
					}
				}
			}
		}

		return ret;
	}

	public static String getErrorInfo(String res) {
		String errorInfo = "";

		if (!StringUtil.isEmpty(res)) {
			try {
				JSONObject json = new JSONObject(res);

				// Keys are tried in this order, and the first non-empty value wins. optString
				// yields "" for a missing key. Unparsable JSON or no match gives "".
				String[] infoKeys = new String[]{"info", "message", "errorInfo"};

				for (String infoKey : infoKeys) {
					errorInfo = json.optString(infoKey);
					if (!isEmpty(errorInfo)) {
						return errorInfo;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			errorInfo = "";
		}

		return errorInfo;
	}

	public static String trim(String res) {
		//去空格
		if (res == null || res.equals("null")) {
			return "";
		}
		else {
			return res.trim();
		}
	}

	public static String safeGetString(Object res) {
		if(res == null) {
			return "";
		}
		else if (!(res instanceof String)) {
			// Non-string objects use toString untrimmed; strings go through trim.
			return res.toString();
		}
		else {
			return trim((String) res);
		}
	}

	public static String getBrefComment(String longStr) {
		String strBref = null;

		// Text under 90 characters returns null, meaning no shortening is needed. Longer text
		// keeps its first 75 characters plus "...", e.g. 100 characters become 78.
		if (longStr.length() < 90) {
			strBref = null;
		} else {
			int mark = 75;
			strBref = longStr.substring(0, mark) + "...";
		}

		return strBref;

	}

	public static String floatToString(float tmp) {
		String strret;
		strret = frmComma.format(tmp);
		// Trims only while a '.' is present, so "100" stays whole and a bare trailing '.' is
		// removed afterwards.
		while (strret.contains(".") && strret.endsWith("0")) {
			strret = strret.substring(0, strret.length() - 1);
		}
		if (strret.endsWith(".")) {
			strret = strret.substring(0, strret.length() - 1);
		}

		return strret;
	}

	public static String doubleToString(double dble) {

		String strret;

		strret = frmComma.format(dble); // 转成有逗号的显示格式
		// The separator comes from the format's own locale symbols, so trimming follows the
		// locale, e.g. 1234.5 gives "1,234.5" in a dot-decimal locale.
		String sep = String.valueOf(frmComma.getDecimalFormatSymbols().getDecimalSeparator());

		while (strret.contains(sep) && strret.endsWith("0")) {
			strret = strret.substring(0, strret.length() - 1);
		}
		if (strret.endsWith(sep)) {
			strret = strret.substring(0, strret.length() - 1);
		}

		return strret;
	}
	public static String doubleToStringNoComma(double dble) {

		String strret;

		// Trimming matches floatToString, with no grouping: 1234.5 gives "1234.5" and 0.004 rounds
		// to "0".
		strret = frmNoComma.format(dble); // 转成没有逗号的显示格式，

		while (strret.contains(".") && strret.endsWith("0")) {
			strret = strret.substring(0, strret.length() - 1);
		}
		if (strret.endsWith(".")) {
			strret = strret.substring(0, strret.length() - 1);
		}

		return strret;
	}


	public static String simpleAddress(String strAddress) {
		String strAddr; // 简单地址

		if (isEmpty(strAddress)) {
			strAddr = "";
		} else {
			strAddr = strAddress;
			int pos = strAddr.indexOf("省");
			int len = strAddress.length();

			// Drops everything up to and including the first "省" when that character is not first
			// and something follows it, e.g. "X省Y市" becomes "Y市".
			if (pos > 0 && len > pos + 1) {
				strAddr = strAddr.substring(pos + 1, len);
			}
		}
		return strAddr;
	}

	/**
	 * 描叙：截取商铺公告的简短内容, 不够长时返回 null
	 */
	public static String getBrefMerchantNotice(String str) {
		String strBref = null;

		// Same rule as getBrefComment, with thresholds 82 and 67.
		if (str.length() < 82) {
			strBref = null;
		} else {
			int mark = 67;
			strBref = str.substring(0, mark) + "...";
		}

		return strBref;

	}

	/**
	 * 生成不同效果的字体样式SpannableString
	 *
	 * @param splits
	 *            生成的字体内容
	 * @param indexes
	 *            #生成应用的索引字体
	 * @param spans
	 *            生效应用的索引字体中 内容的不同样式对应的内容索引
	 * @return
	 */
	public static Spannable getSpannableString(String[] splits, int[] indexes, Object[][] spans) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		int i, j, k, start, end;
		for (i = 0; i < splits.length; i++) {
			ssb.append(splits[i]);
		}

		for (i = 0; i < indexes.length; i++) {
			// A piece's start is the summed length of the earlier pieces; e.g. splits {"Total:
			// ","12"," items"} with indexes {1} styles 7..9. spans needs a row for each entry of
			// indexes.
			for (start = j = 0; j < indexes[i]; j++) {
				start += splits[j].length();
			}

			end = start + splits[indexes[i]].length();
			for (k = 0; k < spans[i].length; k++) {
				// With INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the span,
				// while text inserted at its end does not.
				ssb.setSpan(spans[i][k], start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}

		return ssb;
	}

	/**
	 * 把字符串 变成多个参数键-值的 Map
	 *
	 * @param strParam
	 *            参数的格式为 key1=value1&key2=value2, 可以以"?"开头
	 *
	 * @return
	 */
	public static HashMap<String, String> convertParamToMap(String strParam) {
		// 1.判断是否合法
		HashMap<String, String> params = new HashMap<String, String>();
		// Empty input or a lone "?" gives an empty map. A single leading "?" is stripped.
		if (!isEmpty(strParam) && !"?".equals(strParam)) {
			if (strParam.charAt(0) == '?') {
				strParam = strParam.substring(1);
			}

			// 2.用&切分下
			String arrayValue[] = strParam.split("&");
			for (int i = 0, len = arrayValue.length; i < len; i++) {
				// 3.用=切分下
				int pos = arrayValue[i].indexOf("=");
				// Pairs with no '=' or an empty key are skipped. A later duplicate key overwrites
				// an earlier one. No URL decoding is done. E.g. "?a=1&b=&=x&c" gives {a=1, b=}.
				if (pos > 0) { // 一定要大于0
					String name = arrayValue[i].substring(0, pos);
					String value = arrayValue[i].substring(pos + 1);

					params.put(name, value);
				}
			}
		}

		return params;
	}

	/**
	 * 把多个 String 参数 拼接 变成 strParam （与convertParamToMap() 函数对应）
	 *
	 * @param params
	 * @return
	 */
	public static String convertMapToParam(HashMap<String, String> params) {

		String strParam = "";

		if (params != null && params.size() > 0) {
			// Pairs follow HashMap iteration order, not insertion order, and values are not
			// encoded. The leading '&' is removed afterwards.
			for (String key : params.keySet()) {
				strParam += "&" + key + "=" + params.get(key);
			}

			if (strParam.length() > 0) {
				strParam = strParam.substring(1);
			}
		}

		return strParam;
	}

}
