/*
 * Removes characters outside the XML character ranges from a string. stripInvalidChars first asks
 * hasXmlChar whether any allowed character exists, then copies only allowed ones. It returns the
 * input itself when nothing was removed.
 */
package com.dallano.garmemex.util;

import android.text.TextUtils;

public class XmlTextFilter {

	private static boolean isXmlChar(char ch) {
		return (0x9 == ch) || (0xA == ch) || (0xD == ch)
                || (0x20 <= ch && ch <= 0xD7FF)
                || (0xE000 <= ch && ch <= 0xFFFD)
                || (0x10000 <= ch && ch <= 0x10FFFF);
	}

	/**
	 * 判断字符串中是否包含xml可以解析的字符
	 * 
	 * @param var
	 * @return
	 */
	public static boolean hasXmlChar(String var) {
		boolean has = false;

		if (!TextUtils.isEmpty(var)) {
			int len = var.length();
			for (int i = 0; i < len; i++) {
				if (isXmlChar(var.charAt(i))) {
					has = true;
					break;
				}
			}
		}

		return has;

	}

	/**
	 * 删除一个字符串中所有xml不能解析的字符
	 * 
	 * @param var
	 * @return
	 */
	public static String stripInvalidChars(String var) {
		// Null and empty input come back unchanged.
		if (hasXmlChar(var)) {
			int len = var.length();
			StringBuilder s = null;
			char c;
			for (int i = 0; i < len; i++) {
				c = var.charAt(i);
				if (isXmlChar(c)) {
					if (null == s) {
						s = new StringBuilder(var.length());
					}
					s.append(c);
				}
			}
			if (null != s && s.length() != len) {
				var = s.toString();
			}
		}

		return var;
	}
}
