/*
 * Loads pictures into ImageViews off the UI thread. loadImage checks the memory cache
 * synchronously; on a miss it starts a BitmapWorkerTask, whose doInBackground runs processBitmap
 * and whose onPostExecute paints the result. A view's tag links it to at most one pending task, so
 * a request for another key cancels the old one. Without addImageCache, neither cache is used and
 * downloads go to temporary files. setExitTasksEarly makes pending tasks skip their work, and
 * flushCache and closeCache hand the cache to a new thread.
 */
package cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载网络图片到ImageView（精简自BitmapFun）：依次从内存缓存、磁盘缓存、网络获取，
 * 按宽高采样解码后放入缓存。加载中显示loading图片。
 * ImageView的tag被用来记录它当前等待的加载任务，调用者不要在该ImageView上另设tag。
 */
public class ImageFetcher {
	private static final String TAG = "ImageFetcher";
	private static final int FADE_IN_TIME = 200;
	private static final int IO_BUFFER_SIZE = 8 * 1024;
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	private Context mContext;
	private Resources mResources;
	private int mImageWidth;
	private int mImageHeight;
	private int mLoadingImageResId;
	private ImageCache mImageCache;
	private boolean mFadeInBitmap = true;
	/**
	 * Volatile because the UI thread sets it while worker threads read it in doInBackground.
	 */
	private volatile boolean mExitTasksEarly = false;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		// Prefers the application context, so no Activity reference is kept here. It is used only
		// to find the cache directory when there is no disk cache file.
		mContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		mResources = context.getResources();
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public void setLoadingImage(int resId) {
		mLoadingImageResId = resId;
	}

	/**
	 * 设置图片缓存。内存缓存随本ImageFetcher存在，fragmentManager不用于保存缓存。
	 */
	public void addImageCache(FragmentManager fragmentManager,
			ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * 为true时，尚未完成的任务不再加载图片（如界面暂停时）
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void flushCache() {
		runCacheTask(false);
	}

	public void closeCache() {
		runCacheTask(true);
	}

	private void runCacheTask(final boolean close) {
		final ImageCache cache = mImageCache;
		if (cache == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (close) {
					cache.close();
				} else {
					cache.flush();
				}
			}
		}, TAG).start();
	}

	/**
	 * 将data（图片URL）对应的图片加载到imageView。data为null时只显示loading图片。
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// Any object works as data: its string form is both the cache key and the download
		// address.
		String key = data == null ? null : String.valueOf(data);

		Object tag = imageView.getTag();
		if (tag instanceof BitmapWorkerTask) {
			BitmapWorkerTask oldTask = (BitmapWorkerTask) tag;
			// A still-running task for the same key is kept. Any other pending task is cancelled
			// and the tag cleared, so if it still finishes, its bitmap is not painted.
			if (key != null && key.equals(oldTask.data) && !oldTask.isCancelled()) {
				// 该ImageView已在等待同一张图片
				return;
			}
			oldTask.cancel(true);
			imageView.setTag(null);
		}

		Bitmap bitmap = null;
		if (key != null && mImageCache != null) {
			bitmap = mImageCache.getBitmapFromMemCache(key);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}

		// The placeholder, or an empty drawable when none is set, replaces whatever a recycled
		// view showed. It is all that a null key gets.
		if (mLoadingImageResId != 0) {
			imageView.setImageResource(mLoadingImageResId);
		} else {
			imageView.setImageDrawable(null);
		}
		if (key == null) {
			return;
		}

		BitmapWorkerTask task = new BitmapWorkerTask(key, imageView);
		// The tag must be set before the task starts, because doInBackground gives up when the
		// view is not tagged with it.
		imageView.setTag(task);
		// From Honeycomb on, plain execute runs AsyncTasks one after another, so the thread pool
		// is used to load several pictures at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * 在后台线程中执行：磁盘缓存 → 网络
	 */
	private Bitmap processBitmap(String data) {
		File cacheFile = mImageCache != null ? mImageCache.getDiskCacheFile(data) : null;
		// A cached file is reused and its modified time set to now. One that exists but does not
		// decode is deleted and downloaded again.
		if (cacheFile != null && cacheFile.exists()) {
			Bitmap bitmap = decodeSampledBitmapFromFile(cacheFile.getPath());
			if (bitmap != null) {
				cacheFile.setLastModified(System.currentTimeMillis());
				return bitmap;
			}
			cacheFile.delete();
		}

		File tmpFile = null;
		try {
			File dir = cacheFile != null ? cacheFile.getParentFile() : mContext.getCacheDir();
			tmpFile = File.createTempFile("download", ".tmp", dir);
			if (!downloadUrlToFile(data, tmpFile)) {
				return null;
			}
			// If there is no cache file or the rename fails, the picture is decoded from the temp
			// file, which the finally block then deletes, so nothing stays on disk.
			if (cacheFile != null && tmpFile.renameTo(cacheFile)) {
				tmpFile = null;
				return decodeSampledBitmapFromFile(cacheFile.getPath());
			}
			return decodeSampledBitmapFromFile(tmpFile.getPath());
		} catch (IOException e) {
			Log.w(TAG, "processBitmap - " + e);
			return null;
		} finally {
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
	}

	private boolean downloadUrlToFile(String urlString, File file) {
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
			urlConnection.setReadTimeout(READ_TIMEOUT);
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "downloadUrlToFile - " + urlConnection.getResponseCode()
						+ " " + urlString);
				return false;
			}
			in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
			out = new BufferedOutputStream(new FileOutputStream(file), IO_BUFFER_SIZE);
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			Log.w(TAG, "downloadUrlToFile - " + e);
			return false;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			// The finally block runs before the caller sees true, so the output stream is closed
			// and its buffer written to the file before processBitmap decodes it. Close errors are
			// ignored.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private Bitmap decodeSampledBitmapFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the image's size into options; the second decodes the pixels
		// using the sample size computed from it. Running out of memory yields null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, mImageWidth, mImageHeight);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "decodeSampledBitmapFromFile - " + e);
			return null;
		}
	}

	/**
	 * 采样后宽高都不小于要求的宽高
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// For example, a 1000×800 image with 200×200 requested gives heightRatio round(4.0)=4 and
		// widthRatio round(5.0)=5, so 4 is used and the decode is 250×200. A zero or negative
		// requested size, or an image no larger than requested, keeps 1.
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			int heightRatio = Math.round((float) height / reqHeight);
			int widthRatio = Math.round((float) width / reqWidth);
			inSampleSize = Math.max(1, Math.min(heightRatio, widthRatio));
		}
		return inSampleSize;
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			// Fades from transparent to the new bitmap over FADE_IN_TIME milliseconds.
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final String data;
		private final WeakReference<ImageView> imageViewReference;

		BitmapWorkerTask(String data, ImageView imageView) {
			this.data = data;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Skips disk and network work when loading is paused, the task was cancelled, or the
			// view was collected or now waits for another task.
			if (mExitTasksEarly || isCancelled() || getAttachedImageView() == null) {
				return null;
			}
			Bitmap bitmap = processBitmap(data);
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToMemCache(data, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = getAttachedImageView();
			if (imageView == null) {
				return;
			}
			// Clearing the tag ends the link, so a later loadImage starts fresh. With exit-early
			// set, the bitmap is not painted, though it is already in the memory cache.
			imageView.setTag(null);
			if (bitmap != null && !mExitTasksEarly) {
				setImageBitmap(imageView, bitmap);
			}
		}

		/**
		 * 只有ImageView仍在等待本任务时才返回它
		 */
		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			if (imageView != null && imageView.getTag() == this) {
				return imageView;
			}
			return null;
		}
	}
}
