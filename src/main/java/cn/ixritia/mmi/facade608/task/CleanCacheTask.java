/*
 * Deletes the app's saved-image directory and the "images" disk cache directory off the UI thread,
 * then toasts whether anything was removed.
 */
package cn.ixritia.mmi.facade608.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.framework.util.FileUtil;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageCache;

import java.io.File;

public class CleanCacheTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;
	
	public CleanCacheTask(Context mContext) {
		this.mContext = mContext;
	}
	
	private void showToast(int resId){
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File imagePath = new File(AppContext.getAppContext().getImageSavePath());
		File cachePath = ImageCache.getDiskCacheDir(mContext, "images");
		boolean imagesDeleted = false;
		boolean cacheDeleted = false;
		if (imagePath != null){
			imagesDeleted = FileUtil.deleteDirectory(imagePath);
		}
		if (cachePath != null){
			cacheDeleted = FileUtil.deleteDirectory(cachePath);
		}
		// Both deletions have run before this line, so success on the first does not skip the
		// second. The result is true if either directory was deleted.
		return imagesDeleted || cacheDeleted;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// A false result, where neither directory was deleted, shows the no-cache message.
		if (result){
			showToast(R.string.clean_cache_success);
		}else{
			showToast(R.string.no_cache);
		}
	}
	
}
