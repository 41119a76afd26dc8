/*
 * One-shot AsyncTask that downloads the image at the URL passed to execute and sets it as the
 * ImageView's background. When a save path was given, it also writes the image to a file and
 * stores the returned file name in the view's tag. A download error is printed and leaves the view
 * unchanged.
 */
package cn.ixritia.mmi.framework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.ixritia.mmi.framework.file.FileManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步下载图片并设置为ImageView的背景，指定了保存路径时同时保存到本地
 */

public class SimlpeImageLoader extends AsyncTask<Object, Void, Bitmap>{

	ImageView img;
	String savePath;
	String name;

	public SimlpeImageLoader(ImageView img,String savePath){
		this.img = img;
		this.savePath = savePath;
	}
	
	@Override
	protected Bitmap doInBackground(Object... params) {
		String urlStr = (String) params[0];
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlStr);
			// The name keeps its leading slash, so a URL ending in "/a.jpg" passes "/a.jpg.tmp" as
			// the file name.
			name = urlStr.substring(urlStr.lastIndexOf("/"));
			connection = (HttpURLConnection)url.openConnection();  
            connection.setDoInput(true);  
            connection.connect();  
  
            InputStream inputStream = connection.getInputStream();  
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if(result != null) {
		    BitmapDrawable bd = new BitmapDrawable(img.getContext().getResources(),result);
			img.setBackgroundDrawable(bd);
		}
		if(result != null && savePath != null) {
			// The file is written here in onPostExecute, on the UI thread; a null file name leaves
			// the tag unchanged.
			String filename = FileManager.saveBitmap2file(result, savePath, name+".tmp");
			if(filename != null)
				img.setTag(filename);
		}
	}
}
