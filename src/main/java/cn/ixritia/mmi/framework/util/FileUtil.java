/*
 * Deletes a directory tree depth first; the result reflects only the final deletion of dir, which
 * fails if any entry inside could not be removed.
 */
package cn.ixritia.mmi.framework.util;

import java.io.File;

public class FileUtil {

	/**
	 * 删除目录及其中的所有文件
	 * @return 目录存在并已删除时返回true
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir == null || !dir.exists()) {
			return false;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f);
				} else {
					f.delete();
				}
			}
		}
		return dir.delete();
	}
}
