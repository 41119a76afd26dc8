/*
 * Base activity with empty hooks for subclasses to override, short toasts and a share action.
 * SingleImageLoader calls refreshSingleImage on this type once it has a bitmap. share builds one
 * ACTION_SEND intent that always carries the text, and also a file stream when an image path is
 * given and the copy succeeds.
 */
package cn.ixritia.mmi.facade608.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.framework.file.FileManager;
import cn.ixritia.mmi.framework.util.StringUtil;

import java.io.File;

public class BaseActivity extends Activity{
	
	/**
	 * 自定义的 CallBack , 默认不实现
	 */
	public void customeCallBack () {}
	
	/**
	 * 网站跳转CallBack , 默认不实现
	 */
	public void websiteCallBack() {}
	
	/**
	 * 自定义的 CallBack , 传递参数
	 */
	public void customeCallBack (int type,int position) {}
	
	/**
	 * Empty by default; SingleImageLoader calls it on the UI thread, and only with a non-null
	 * bitmap.
	 */
	public void refreshSingleImage(Bitmap bitmap){}
	
	/**
	 * 实现 Toast 功能
	 */
	public void showToast(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 实现 Toast 功能
	 */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 分享
	 * 
	 * @param shareStr
	 *            分享的内容
	 */
	public void share(String shareStr,String shareImageUrl) {
		Intent intent=new Intent(Intent.ACTION_SEND);
		File file = null ;
		// With no image path the intent gets no type and no stream, only EXTRA_TEXT below.
		if(StringUtil.notNullAndEmpty(shareImageUrl)){
			try {
				//copy文件
				File oldFile = new File(shareImageUrl) ;
				String name = oldFile.getName() ;
				// The copy's name is the source name from its first dot up to four characters
				// before its end. If that range is inverted, substring throws, the catch below
				// drops the image and only the text is shared.
				file = new File("/sdcard/Share"+name.substring(name.indexOf("."),name.length()-4)) ;
				// Any earlier copy at that path is deleted and recreated, so the copy starts from
				// an empty file.
				if(file.exists()){
					file.delete();
				}
				file.createNewFile() ;
				FileManager.getInstance().binaryFileCopy(oldFile, file) ;
				if (file != null && file.exists()) {
					intent.setType("image/*");
					Uri uri = Uri.fromFile(file);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				} 
			} catch (Exception e) {
			}
		} 
		intent.putExtra(Intent.EXTRA_TEXT, shareStr);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}
}
