/*
 * Tests text for content, treating null and whitespace-only strings such as a lone tab as empty.
 */
package cn.ixritia.mmi.framework.util;

public class StringUtil {

	/**
	 * 字符串不为null且去掉空白后不为空
	 */
	public static boolean notNullAndEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}
}
