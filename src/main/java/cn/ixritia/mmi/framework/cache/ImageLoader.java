/*
 * Resolves image URLs to bitmaps through a strong LRU cache, a soft-reference cache, files on
 * external storage and finally a background download. The loadImage variants return a bitmap at
 * once when any local source has it; otherwise they start one download task per URL and return
 * null. The task later puts the result in the first-level cache and calls notifyDataSetChanged, so
 * the adapter asks again and hits the cache. The two variants differ only in the adapter type the
 * task refreshes. Each loadImage call restarts a five-minute timer that empties both memory caches
 * when it fires.
 */
package cn.ixritia.mmi.framework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.widget.BaseAdapter;

import cn.ixritia.mmi.framework.file.FileManager;
import cn.ixritia.mmi.framework.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

// 两级图片缓存：一级为强引用的LRU缓存，超过容量时将最久未使用的图片移入二级软引用缓存
// 取图时依次从一级缓存、二级缓存、SD卡中查找，都找不到时才从网络下载
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private final static int MAX_CAPACITY = 10; // 容量
	private static final long DELAY_BEFORE_PURGE = 5 * 60 * 1000;// 5 minutes

	private String image_pre = null;
	private String save_parent_path = null;

	// 一级缓存，当达到最大容量时，会将最近最少使用的图片存放到二级缓存
	private HashMap<String, Bitmap> mFirstLevelCache = new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		// The map is in access order (third constructor argument true), so the eldest entry is the
		// least recently used one; when an eleventh entry arrives, the eldest is handed to the
		// soft cache before removal.
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// 返回true时移除最久未使用的条目，并将其放入二级缓存
			if (size() > MAX_CAPACITY) {
				mSecondLevelCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else {
				return false;
			}
		}
	};

	// 二级缓存 用软引用的方式缓存起来
	// 当系统内存不足时，会自动回收掉。
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSecondLevelCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			MAX_CAPACITY / 2);

	// 将正在下载的图片标记为忙，当UI不断的重绘（adatper.notifyDataSetChanged()）时，避免为同一张图片多次创建
	// ImageLoadTask
	private Vector<String> taskStack = new Vector<String>();

	/**
	 * A Handler made without a Looper binds to the constructing thread, so the purge runs on that
	 * thread and the loader must be built on one with a Looper, such as the main thread.
	 */
	private Handler mPurgeHandler = new Handler();

	private Runnable mClearCache = new Runnable() {
		@Override
		public void run() {
			clear();
		}
	};

	public ImageLoader(String imagePre, String savePath) {
		this.image_pre = imagePre;
		this.save_parent_path = savePath;
	}

	private void clear() {
		mFirstLevelCache.clear();
		mSecondLevelCache.clear();
	}

	private Bitmap getBitmapFromSDCard(String key) {
		int index = key.lastIndexOf("/");
		// The name keeps its leading slash: a key ending in "/img/a.jpg" gives "/a.jpg", read as
		// save_parent_path + "/a.jpg.tmp", the name saveBitmap writes; a key with no slash makes
		// substring(-1) throw.
		String fileName = key.substring(index);
		String fileFullName = save_parent_path + fileName + ".tmp";
		return BitmapFactory.decodeFile(fileFullName);
	}

	private Bitmap getFromFirstLevelCache(String key) {
		// 同步访问，防止并发修改LinkedHashMap
		synchronized (mFirstLevelCache) {
			Bitmap bitmap = mFirstLevelCache.get(key);
			if (bitmap != null) {
				// 将图片移到队列尾，使其成为最近使用的条目
				mFirstLevelCache.remove(key);
				mFirstLevelCache.put(key, bitmap);
			}
			return bitmap;
		}
	}

	private Bitmap getFromSecondLevelCache(String key) {
		Bitmap b = null;
		SoftReference<Bitmap> result = mSecondLevelCache.get(key);
		if (result != null) {
			b = result.get();
			// A cleared soft reference is dropped so stale entries do not pile up.
			if (b == null) {
				mSecondLevelCache.remove(key);
			}
		}
		return b;
	}

	private void resetPurgeTimer() {
		// Removing the pending purge first keeps only the latest countdown, so the caches are
		// cleared only after five minutes without a load.
		mPurgeHandler.removeCallbacks(mClearCache);
		mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE);
	}

	private void saveBitmap(Bitmap bitmap, String key) throws IOException {
		int index = key.lastIndexOf("/");
		String fileName = key.substring(index);
		FileManager.saveBitmap2file(bitmap, save_parent_path, fileName + ".tmp");
	}

	public void addImage2Cache(String key, Bitmap bitmap) {
		if (bitmap != null && key != null) {
			synchronized (mFirstLevelCache) {
				mFirstLevelCache.put(key, bitmap);
			}
		}
	}

	public Bitmap getBitmapFromCache(String url) {
		Bitmap result = null;
		// Paths that HttpUtil.isUrl rejects get image_pre prepended before the lookup, matching
		// how loadImage builds its keys.
		if (url != null && !"".equals(url)) {
			if (!HttpUtil.isUrl(url))
				url = image_pre + url;

			result = getFromFirstLevelCache(url.trim());
			if (result == null) {
				result = getFromSecondLevelCache(url.trim());
			}
		}

		return result;
	}

	public Bitmap loadImage(String url, PagerAdapter page) {
		Bitmap result = null;
		if (url == null || "".equals(url)) {
			return result;
		}

		// 图片url组成 = image_pre + imgPath
		url = image_pre + url;
		if (!HttpUtil.isUrl(url)) {
			return result;
		}

		resetPurgeTimer();

		// 1.从一级cache去取
		// 2.从二级cache去取
		// 3.从SDCard去取
		// 4.从Internet去取
		result = getBitmapFromCache(url.trim());
		if (result == null) {
			// cache中没找到，尝试从本地获取
			result = getBitmapFromSDCard(url.trim());
		} else {
			return result;// found in cache
		}

		if (result == null) {
			// A URL already being downloaded returns null without a second task; the mark is
			// removed in onPostExecute whether or not the download worked, so a failed URL is
			// retried on the next call.
			if (taskStack.contains(url.trim())) {
				return null;
			}
			taskStack.add(url.trim());
			final PagerImageLoadTask task = new PagerImageLoadTask();
			task.execute(url.trim(), page);
		} else {
			// A bitmap read from storage is returned without entering the memory caches, so later
			// calls read the file again.
			return result;// found in sdcard
		}

		// 在这里找不到
		return null;
	}

	public Bitmap loadImage(String url, BaseAdapter adapter) {
		Bitmap result = null;
		if (url == null || "".equals(url)) {
			return result;
		}

		// 图片url组成 = image_pre + imgPath
		url = image_pre + url;
		if (!HttpUtil.isUrl(url)) {
			return result;
		}

		resetPurgeTimer();

		// 1.从一级cache去取
		// 2.从二级cache去取
		// 3.从SDCard去取
		// 4.从Internet去取
		result = getBitmapFromCache(url.trim());
		if (result == null) {
			// cache中没找到，尝试从本地获取
			result = getBitmapFromSDCard(url.trim());
		} else {
			return result;// found in cache
		}

		if (result == null) {
			if (taskStack.contains(url.trim())) {
				return null;
			}
			taskStack.add(url.trim());
			final ImageLoadTask task = new ImageLoadTask();
			task.execute(url.trim(), adapter);
		} else {
			return result;// found in sdcard
		}
		return null;
	}

	public Bitmap loadImageFromInternet(String uri) {
		final AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
		final HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 3000);
		HttpGet httpGet = null;

		Bitmap bitmap = null;
		try {
			httpGet = new HttpGet(uri);
			final HttpResponse response = httpClient.execute(httpGet);
			final int stateCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 yields null and nothing is saved.
			if (stateCode != HttpStatus.SC_OK) {
				Log.d(TAG, "func [loadImage] stateCode=" + stateCode);
				return null;
			}
			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					bitmap = BitmapFactory.decodeStream(inputStream);
					if (bitmap != null) {
						// Saved under the name getBitmapFromSDCard reads; a save failure is caught
						// below and only logged, and the decoded bitmap is still returned.
						saveBitmap(bitmap, uri);// 保存到sdcard
					}
				} catch (Exception e) {
					Log.d("loadImageFromInternet", "error");
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (ClientProtocolException e) {
			httpGet.abort();
			e.printStackTrace();
		} catch (IOException e) {
			httpGet.abort();
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {

			if (httpClient != null) {
				httpClient.close();
			}
		}
		return bitmap;
	}

	class PagerImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
		String url;
		PagerAdapter adapter;

		@Override
		protected Bitmap doInBackground(Object... params) {
			// The url and adapter are kept in fields because onPostExecute runs later on the UI
			// thread and needs both, while this method runs on a background thread.
			url = (String) params[0];
			adapter = (PagerAdapter) params[1];
			return loadImageFromInternet(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			taskStack.remove(url);
			if (result != null) {
				addImage2Cache(url, result);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same flow as PagerImageLoadTask, refreshing a BaseAdapter instead.
	 */
	class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
		String url;
		BaseAdapter adapter;

		@Override
		protected Bitmap doInBackground(Object... params) {
			url = (String) params[0];
			adapter = (BaseAdapter) params[1];
			return loadImageFromInternet(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			taskStack.remove(url);
			if (result != null) {
				addImage2Cache(url, result);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
