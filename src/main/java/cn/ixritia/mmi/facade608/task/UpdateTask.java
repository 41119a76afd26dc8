/*
 * Downloads an APK from the URL in params[0] to a temporary file, then opens the system package
 * installer on it. While it downloads, a horizontal progress dialog shows the kilobytes received.
 * onPreExecute must run first, because it creates the dialog that onProgressUpdate and
 * onPostExecute use. Its cancel listener also sets the flag that doInBackground checks between
 * chunks. doInBackground publishes each chunk's byte count, which onProgressUpdate adds to loaded;
 * it returns 0 on success, -1 on IOException and null on cancel, and onPostExecute launches the
 * installer only for 0.
 */
package cn.ixritia.mmi.facade608.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.ixritia.mmi.framework.file.FileManager;
import cn.ixritia.mmi.framework.net.HttpProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

public class UpdateTask extends AsyncTask<String, Integer, Integer> {

	ProgressDialog progress;

	/**
	 * The maximum is set on the first progress update, because doInBackground assigns length
	 * before it publishes any chunk.
	 */
	private boolean isSetMax = false;

	private long length;

	private long loaded;

	private File temp;

	/**
	 * Written by the dialog's cancel listener on the UI thread and read by the download loop on
	 * the worker thread.
	 */
	private boolean isCanceled = false;

	private Context main;

	public UpdateTask(Context main) {
		this.main = main;
	}

	@Override
	protected void onPreExecute() {
		progress = new ProgressDialog(main);
		progress.setTitle("downloading...");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isCanceled = true;
			}
		});
		progress.show();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (!isSetMax) {
			isSetMax = true;
			// The dialog counts in kilobytes: a length of 2,097,152 bytes gives a maximum of 2048.
			progress.setMax((int) length / 1024);
		}
		loaded += values[0];
		// Example: after reads of 1024 and 476 bytes, loaded is 1500 and the bar shows 1.
		progress.setProgress((int) (loaded / 1024));
	}

	@Override
	protected Integer doInBackground(String... params) {

		try {
			HttpProxy proxy = new HttpProxy();
			HttpEntity entity = proxy.httpPost(params[0]);
			InputStream in = entity.getContent();

			length = entity.getContentLength();
			temp = FileManager.getInstance().createTempApk();

			OutputStream os = new FileOutputStream(temp);

			byte[] bs = new byte[1024];
			int len = -1;
			while ((len = in.read(bs)) != -1) {
				// The flag is checked after a read but before the write, so the chunk just read is
				// dropped together with the partial file.
				if (isCanceled) {
					os.close();
					if (temp.exists()) {
						temp.delete();
					}
					return null;
				}
				os.write(bs, 0, len);
				this.publishProgress(Integer.valueOf(len));
			}
			os.flush();
			os.close();
			in.close();
			// Reached only when the stream ends with no cancel and no IOException.
			FileManager.getInstance().renameTempApk(temp);
		} catch (IOException e) {
			// temp is still null if the failure happened before createTempApk returned.
			if (temp != null && temp.exists()) {
				temp.delete();
			}
			return -1;
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (progress != null) {
			progress.dismiss();
		}
		// A cancel (null) and an I/O error (-1) both fall through to the failure toast.
		if (result != null && result == 0) {
			File file = FileManager.getInstance().checkApkExist();
			if (file != null) {
				Intent it = new Intent();
				// Needed when main is not an Activity, because starting an activity from any other
				// context requires a new task.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setAction(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				main.startActivity(it);
			} else {
				Toast.makeText(main, "更新失败...", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(main, "更新失败...", Toast.LENGTH_SHORT).show();
		}
	}
}
