/*
 * Static text helpers for blank checks, colored and underlined spans, byte-size and money
 * formatting, digit grouping, UTF-8 script checks, punctuation tests and phone-number regexes. The
 * class keeps no state beyond two constants, so the methods can be called in any order. Only a few
 * call each other: isEquals relies on isEmpty, getBalance trims its result through
 * replaceZeroChapter, and the one-argument formatFileSize delegates to the two-argument one.
 */
package com.alvavex.lib.util;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class StringUtils {

	public final static String UTF_8 = "utf-8";
	public final static String UNIT_YUAN = "";

	/**
	 * 判断字符串是否为null、全为空格或为"null"
	 */
	public static boolean isEmptys(String s) {
		// Trim strips every char up to a space, so whitespace-only input or "null" in any case
		// counts as empty, which is a wider test than isEmpty.
		return s == null || "".equalsIgnoreCase(s.trim())
				|| "null".equalsIgnoreCase(s.trim());
	}

	/** 判断所有字符串是否相等 */
	public static boolean isEquals(String... agrs) {
		// Each argument must pass isEmpty and match the previous one ignoring case, so ("Ab",
		// "aB") is true and ("a", null) is false; no arguments gives true.
		String last = null;
		for (int i = 0; i < agrs.length; i++) {
			String str = agrs[i];
			if (isEmpty(str)) {
				return false;
			}
			if (last != null && !str.equalsIgnoreCase(last)) {
				return false;
			}
			last = str;
		}
		return true;
	}

	/**
	 * 将指定的字符串中，指定的字体高亮多彩
	 * 
	 * @param color
	 *            要显示的颜色
	 * @param start
	 *            开始的位置
	 * @param end
	 *            结束的位置
	 */
	public static CharSequence getHighLightText(String str, int color,
			int start, int end) {
		CharSequence returnText = "";
		if (TextUtils.isEmpty(str)) {
			return returnText;
		} else {
			// Only start is clamped at zero and end at the length, so callers must still keep
			// start <= end.
			int start_ = start < 0 ? 0 : start;
			int end_ = end > str.length() ? str.length() : end;
			SpannableString spanString = new SpannableString(str);
			CharacterStyle span = new ForegroundColorSpan(color);
			spanString.setSpan(span, start_, end_, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		}
	}

	public static Spanned getHtmlStyleString(int stringId) {
		String lableTxt = "";
		StringBuilder htmlString = new StringBuilder();
		// The char plus String concatenation appends two quote marks, so the link wraps the bold
		// underlined resource text followed by a space.
		htmlString.append("<a href=").append('\"' + "\"").append(">");
		// 添加下划线
		htmlString.append("<u><b>");
		htmlString.append(UIUtils.getString(stringId) + " ");
		htmlString.append("</b></u></a>");
		htmlString.append(lableTxt);

		return Html.fromHtml(htmlString.toString());
	}

	/**
	 * 转换文件大小
	 * 
	 * @param size
	 * @return
	 */
	public static String formatFileSize(long size) {
		return formatFileSize(size, false);
	}

	/**
	 * 转换文件大小
	 * 
	 * @param size
	 * @param keepZero
	 *            保持格式都有1~2位小数,如1.0MG,1.11MG
	 * @return
	 */
	public static String formatFileSize(long size, boolean keepZero) {
		// Integer division truncates before the float division, so 1536 gives 1536*100/1024 = 150,
		// then 1.5 and "1.5KB"; units step by 1024 and lose one decimal per tenfold range.
		DecimalFormat dfkeep2zero = new DecimalFormat("#.00");
		DecimalFormat dfkeep1zero = new DecimalFormat("#.0");

		String fileSizeString = "";
		if (size < 1024) {
			fileSizeString = String.valueOf(size + "B");
		} else if (size < 10240) {// KB
			fileSizeString = String.valueOf((float) (size * 100 / 1024) / 100)
					+ "KB";
		} else if (size < 102400) {// KB
			fileSizeString = String.valueOf((float) (size * 10 / 1024) / 10)
					+ "KB";
		} else if (size < 1048576) {// KB
			fileSizeString = String.valueOf(size / 1024) + "KB";
		} else if (size < 10485760) {// MB
			if (keepZero) {
				// "#.00" always prints two decimals, so 1048576 becomes "1.00MB" here but "1.0MB"
				// through String.valueOf.
				fileSizeString = dfkeep2zero.format((float) (size * 100 / 1024 / 1024) / 100)
						+ "MB";
			} else {
				fileSizeString = String.valueOf((float) (size * 100 / 1024 / 1024) / 100)
						+ "MB";
			}
		} else if (size < 104857600) {// MB
			if (keepZero) {
				fileSizeString = dfkeep1zero.format((float) (size * 10 / 1024 / 1024) / 10)
						+ "MB";
			} else {
				fileSizeString = String.valueOf((float) (size * 10 / 1024 / 1024) / 10)
						+ "MB";
			}
		} else if (size < 1073741824) {// MB
			fileSizeString = String.valueOf(size / 1024 / 1024) + "MB";
		} else {// GB
			fileSizeString = String.valueOf((float) (size * 100 / 1024 / 1024 / 1024) / 100)
					+ "GB";
		}
		return fileSizeString;
	}

	/**
	 * 判断字符串是否为null或全为空格
	 */
	public static boolean isEmpty(String input) {
		// Only space, tab, CR and LF count as blank here.
		if (input == null || "".equals(input))
			return true;

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 整数部分每三位加一个逗号，保留符号和小数部分
	 *
	 * @param str
	 *            数字字符串
	 * @return 加逗号后的字符串
	 */
	public static String addComma(String str) {
		// The input must be non-null; only a leading '-' is kept aside, and everything from the
		// first '.' is reattached unchanged.
		boolean neg = false;
		if (str.startsWith("-")) {
			str = str.substring(1);
			neg = true;
		}
		String tail = null;
		if (str.indexOf('.') != -1) {
			tail = str.substring(str.indexOf('.'));
			str = str.substring(0, str.indexOf('.'));
		}
		StringBuilder sb = new StringBuilder(str);
		sb.reverse();
		// Each inserted comma shifts later digits by one, hence the step of 4: "-1234567.89"
		// reverses to "7654321", becomes "765,432,1", and returns "-1,234,567.89".
		for (int i = 3; i < sb.length(); i += 4) {
			sb.insert(i, ',');
		}
		sb.reverse();
		if (neg) {
			sb.insert(0, '-');
		}
		if (tail != null) {
			sb.append(tail);
		}
		return sb.toString();
	}

	/**
	 * 字符串数字格式化，最后两个数字加小数点，如1234->12.34
	 */
	public static String getBalance(int value, boolean addPrefix) {
		// The value is read as hundredths: 1234 gives "12.34", 5 gives "0.05", 50 gives "0.5",
		// 1200 gives "12", and zero or negative gives "0" after any prefix.
		String result = "";
		StringBuilder sb = new StringBuilder();

		if (addPrefix)
			sb.append("¥ ");
		if (value > 0) {
			String temp = ""; // 用来盛放数据字符串
			temp = value + "";
			// 根据返回的字符串的长度进行处理
			if (temp.length() <= 2) { // 如果长度不超过两位，补值
				sb.append("0.");
				if (temp.length() < 2) {
					sb.append("0");
				}
				sb.append(temp);
				result = replaceZeroChapter(sb.toString());
				result += "";
			} else {
				sb.append(temp.substring(0, temp.length() - 2)); // 大于两位插入小数点
				sb.append(".");
				sb.append(temp.substring(temp.length() - 2, temp.length())); // 保留2位
																			// 小数
				result = replaceZeroChapter(sb.toString());
				result += "";
			}
		} else { // 小于等于零时写零
			sb.append("0");
			result += sb.toString();
		}

		return result;
	}

	/** 去掉小数部分末尾的零，小数部分全为零时连小数点一起去掉 */
	private static String replaceZeroChapter(String s) {
		String result = "";
		int i = s.length() - 1;
		int temp = 0;
		for (; i >= 0; i--) {
			if (i == s.length() - 1 && s.charAt(i) != '0') {
				break;
			}

			if (s.charAt(i) == '0') {
				temp++;
			}

			if (s.charAt(i) == '.') {
				break;
			}

		}

		if (temp >= 2) {
			result = s.substring(0, s.length() - temp - 1);
		} else {
			result = s.substring(0, s.length() - temp);
		}

		return result;
	}

	/** 三位一个逗号 */
	public static String getBalanceInMedou(int val) {
		StringBuilder sb = new StringBuilder();
		String temp = "";
		temp = String.valueOf(val);
		// 根据返回的字符串的长度进行处理
		if (temp.length() > 2) {
			int j = 0;
			// Digits are appended in reverse with a comma after every third: 123456 yields
			// "654,321,", reversed ",123,456"; the leading comma, or one after a minus sign, is
			// then removed.
			for (int i = temp.length() - 1; i >= 0; i--) {
				j++;
				sb.append(temp.charAt(i));
				if (j % 3 == 0) {
					sb.append(",");
				}
			}
			temp = sb.reverse().toString();
			sb.delete(0, sb.length());
			if (temp.charAt(0) == ',') {
				temp = temp.substring(1, temp.length());
			} else if (temp.startsWith("-,")) {
				temp = "-" + temp.substring(2);
			}
		}
		return temp;
	}

	/**
	 * True only when every char encodes to one UTF-8 byte, meaning all are in U+0000 to U+007F; an
	 * empty string is true.
	 */
	public static boolean isPureEN(String str) {
		try {
			// False when the UTF-8 byte count differs from the char count.
			byte[] bytes = str.getBytes("UTF-8");
			// 英文长度一定相等，其他长度不等
			int length = str.length();
			if (bytes.length != length) {
				return false;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}

	
	public static boolean isPureCN(String str) {
		try {
			byte[] bytes = str.getBytes("UTF-8");
			// 中文每个字符占3个字节
			if (bytes.length != str.length() * 3
					&& bytes.length < str.length() * 3) {
				return false;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}

	public static boolean isContainsCN(String str) {
		try {
			byte[] bytes = str.getBytes("UTF-8");
			// 英文长度一定相等，其他长度不等
			int length = str.length();
			// Any non-ASCII char, not only Chinese, makes this true.
			if (bytes.length != length) {
				return true;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return false;
	}

	/** 是否是标点符号 */
	public static boolean isPunctuation(char c) {
		// Characters outside these sets, such as hyphens and brackets, return false.
		return isCjkPunc(c) || isEnPunc(c)
				|| ('\u2018' <= c && c <= '\u201f') || (c == '！')
				|| (c == '＂') || (c == '\uff07') || (c == '\uff0c')
				|| (c == '\uff1a') || (c == '\uff1b') || (c == '\uff1f')
				|| (c == '\uff61') || (c == '\uff0e') || (c == '\uff65');
	}

	/** c判断是否英文标点符号 */
	private static boolean isEnPunc(char c) {
		// The first range covers only '!' and '"'.
		return ('!' <= c && c <= '\"') || c == '\'' || c == ',' || c == '.'
				|| c == ':' || c == ';' || c == '?';
	}

	/** 判断是否中文标点符号 */
	private static boolean isCjkPunc(char c) {
		return ('\u3001' <= c && c <= '\u3003')
				|| ('\u301d' <= c && c <= '\u301f');
	}

	/** 长度是否匹配 */
	public static boolean isMatchLength(String str, int length) {
		// An empty string is false even when length is zero.
		if (str.isEmpty()) {
			return false;
		} else if (str.length() == length) {
			return true;
		}
		return false;
	}

	/** 是否是手机号 */
	public static boolean isMobileNo(String mobileNums) {// 是否是手机号
		// matches needs the whole string, accepting 11 digits starting 1 then 3 to 9, 8 digits
		// starting 5, 6, 8 or 9, 10 digits starting 09, or 7 digits starting 66 or 68.
		String telRegex = "^[1][3-9]\\d{9}$|^([5689])\\d{7}$|^[0][9]\\d{8}$|^[6]([86])\\d{5}$";// "[1]"代表第1位为数字1，
																														// "[3-9]"代表第二位可以为3、4、5、6、7、8、9，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		return mobileNums.matches(telRegex);
	}

	/** 是否是中国手机号 */
	public static boolean isChinaMobileNo(String mobileNums) {
		// Only the first isMobileNo alternative is accepted; the pattern is compiled on each call.
		String telRegex = "^[1][3-9]\\d{9}$";
		if (Pattern.compile(telRegex).matcher(mobileNums).matches()) {
			return true;
		}
		return false;
	}
}
