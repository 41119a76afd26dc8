/*
 * Background loader for one image. It first reads a cached copy under savePath and otherwise
 * downloads the URL, caching the decoded result as a .tmp file. A non-null bitmap is passed to the
 * activity's refreshSingleImage on the UI thread.
 */
package cn.ixritia.mmi.facade608.ui.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.ixritia.mmi.framework.file.FileManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SingleImageLoader extends AsyncTask<Object, Void, Bitmap> {

	BaseActivity baseActivity;
	String savePath;
	String name;

	public SingleImageLoader(BaseActivity baseActivity, String savePath) {
		this.baseActivity = baseActivity;
		this.savePath = savePath;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		String url = (String) params[0];
		// Keeps the leading slash: a URL ending in /x.jpg with savePath /cache gives the cache
		// file /cache/x.jpg.tmp.
		name = url.substring(url.lastIndexOf("/"));
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(savePath + name + ".tmp");

			if (bitmap == null) {// 若原图不存在，则从网络上获取
				URL myURL = new URL(url);

				// The finally block below disconnects even if reading or decoding throws.
				HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
				try {
					conn.setDoInput(true);// 允许输入流
					conn.connect();
					InputStream is = conn.getInputStream();// 获得图片的数据流
					bitmap = BitmapFactory.decodeStream(is);// 读取图像数据
					is.close();
				} finally {
					conn.disconnect();
				}

				// Only a successfully decoded bitmap is cached, and only when a save path was
				// given.
				if (bitmap != null && savePath != null) {
					FileManager.saveBitmap2file(bitmap, savePath, name + ".tmp");
				}
			}
		} catch (Exception e) {
			// Any failure is logged, and whatever bitmap was obtained so far, possibly null, is
			// returned.
			e.printStackTrace();
		}

		return bitmap;
	}

	// 通过这个更新界面
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// A null result skips the callback, so the activity keeps its current image.
		if (result != null)
			baseActivity.refreshSingleImage(result);
	}

}
