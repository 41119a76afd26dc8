/*
 * True for http or https addresses with a host and an optional space-free path; false for null.
 */
package cn.ixritia.mmi.framework.util;

public class HttpUtil {

	/**
	 * 是否为完整的http(s)地址
	 */
	public static boolean isUrl(String url) {
		return url != null && url.matches("https?://[^/\\s]+(/\\S*)?");
	}
}
