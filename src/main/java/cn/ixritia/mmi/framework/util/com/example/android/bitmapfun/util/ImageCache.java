/*
 * Keeps decoded bitmaps in a size-bounded LRU memory cache and maps each URL to a file, named by
 * its MD5, in a disk directory. The memory limit is read once in the constructor, so
 * ImageCacheParams must be set up first. Disk files are written by others at paths from
 * getDiskCacheFile, and flush trims the directory back under its byte limit.
 */
package cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片缓存（精简自BitmapFun）：内存中为LruCache，磁盘上为一个目录，每个URL对应一个文件，
 * 文件名为URL的MD5。磁盘文件由ImageFetcher直接写入，flush()/close()时按大小清理最旧的文件。
 */
public class ImageCache {
	// 默认内存缓存大小（KB）
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5;
	// 默认磁盘缓存大小（字节）
	private static final long DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10;

	private LruCache<String, Bitmap> mMemoryCache;
	private ImageCacheParams mCacheParams;

	public ImageCache(ImageCacheParams cacheParams) {
		mCacheParams = cacheParams;
		// Sizes are counted in KB to match memCacheSize. Example: a 100x100 ARGB_8888 bitmap has
		// 400 bytes per row, 40000 bytes, 39 KB; anything under 1 KB counts as 1 so small bitmaps
		// still use space.
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 以KB为单位
				int size = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				return size == 0 ? 1 : size;
			}
		};
	}

	public void addBitmapToMemCache(String data, Bitmap bitmap) {
		if (data == null || bitmap == null) {
			return;
		}
		// An existing entry for the same key is kept, not replaced.
		if (mMemoryCache.get(data) == null) {
			mMemoryCache.put(data, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return data == null ? null : mMemoryCache.get(data);
	}

	/**
	 * 返回data在磁盘缓存中对应的文件（文件不一定存在）；缓存目录无法创建时返回null
	 */
	public File getDiskCacheFile(String data) {
		File dir = mCacheParams.diskCacheDir;
		if (dir == null || data == null) {
			return null;
		}
		// Creates the directory on demand.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, hashKeyForDisk(data));
	}

	/**
	 * 磁盘缓存超过上限时，按最后修改时间删除最旧的文件
	 */
	public void flush() {
		File dir = mCacheParams.diskCacheDir;
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null) {
			return;
		}
		long total = 0;
		// Example: with a 10 MB limit and 12 MB stored, the oldest files go first until the total
		// is at most 10 MB; a file that fails to delete does not lower the total, so the next
		// oldest is tried.
		for (File f : files) {
			total += f.length();
		}
		if (total <= mCacheParams.diskCacheSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				long l = lhs.lastModified();
				long r = rhs.lastModified();
				return l < r ? -1 : (l == r ? 0 : 1);
			}
		});
		for (File f : files) {
			if (total <= mCacheParams.diskCacheSize) {
				break;
			}
			long length = f.length();
			if (f.delete()) {
				total -= length;
			}
		}
	}

	/**
	 * 文件直接写入磁盘，没有需要关闭的句柄；关闭时整理一次磁盘缓存。内存缓存仍可继续使用。
	 */
	public void close() {
		flush();
	}

	/**
	 * 外部存储可用时为外部缓存目录下的uniqueName，否则为内部缓存目录下的uniqueName
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}

	/**
	 * URL对应的磁盘文件名（MD5）
	 */
	public static String hashKeyForDisk(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Each byte is padded to two hex digits, giving a 32-character name; the hashCode
			// fallback covers a missing algorithm or encoding.
			for (byte b : bytes) {
				String hex = Integer.toHexString(0xFF & b);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(key.hashCode());
		}
	}

	public static class ImageCacheParams {
		public File diskCacheDir;
		/**
		 * Defaults are 5120 KB of memory and 10 MB on disk.
		 */
		public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
		public long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = getDiskCacheDir(context, uniqueName);
		}

		/**
		 * 内存缓存大小为最大可用内存的percent（0.05 ~ 0.8）
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			if (percent < 0.05f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
						+ "between 0.05 and 0.8 (inclusive)");
			}
			// Result in KB. Example: a 64 MB heap and 0.25 give 16384 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
