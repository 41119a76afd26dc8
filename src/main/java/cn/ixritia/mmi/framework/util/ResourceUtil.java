/*
 * Resolves a drawable id at run time from its resource name within the app's own package.
 */
package cn.ixritia.mmi.framework.util;

import android.content.Context;

public class ResourceUtil {

	/**
	 * 按名称查找drawable资源id,找不到时返回0
	 */
	public static int getDrableResourceID(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
