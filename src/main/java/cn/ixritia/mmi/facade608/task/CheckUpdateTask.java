/*
 * Asks the server whether a newer app package exists and, if so, offers a confirm dialog that
 * starts UpdateTask with the package URL. onPreExecute may show a progress dialog. doInBackground
 * returns the package path or null, and records in failed whether an I/O error caused the null.
 * onPostExecute dismisses the progress and then either prompts or, for checks that show progress,
 * toasts the outcome.
 */
package cn.ixritia.mmi.facade608.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.HttpUtil;

import java.io.IOException;

import org.json.JSONObject;

public class CheckUpdateTask extends AsyncTask<String, String, String> {

	Context activity;
	/**
	 * When false, the check runs silently, with no progress dialog and no toast when no update is
	 * found.
	 */
	private boolean isShowProgress = false;
	private ProgressDialog progress;
	/**
	 * Set only in doInBackground and true only for an IOException, so a malformed reply or a
	 * missing package_url reads as already being on the latest version.
	 */
	private boolean failed;
	public String updateurl;
	public CheckUpdateTask(Context activity,boolean isShowProgress){
		this.activity = activity;
		this.isShowProgress = isShowProgress;
	}
	@Override
	protected String doInBackground(String... params) {
		String packae_url = null;
		try {
			HttpProxy process = new HttpProxy();
			// The query carries the site id, a fixed type of 0, the current app version and the
			// build type.
			String json = process.httpPostContent(
					UrlHold.UPDATE_URL + "?site="
							+ AppContext.getAppContext().getSITE_ID()
							+ "&type=" + 0 + "&version="
							+ AppContext.getAppContext().getAppVersion() +"&test="+AppContext.getAppContext().getBuildType());
			JSONObject object = new JSONObject(json);
			packae_url = object.getString("package_url");
		} catch (Exception e) {
			e.printStackTrace();
			failed = e instanceof IOException;
			packae_url = null;
		}
		return packae_url;
	}

	@Override
	protected void onPostExecute(String result) {
		if(isShowProgress && progress != null)
			progress.dismiss();
		// The returned path is joined to the image prefix. The null check below is made before
		// this string is used, so a null result never reaches the dialog.
		String url = AppContext.getAppContext().getImagePrefix()+ result;
		if(result!= null && HttpUtil.isUrl(url)){
			updateurl = url;
			AlertDialog.Builder builder=new AlertDialog.Builder(activity);
			builder.setTitle(activity.getResources().getString(R.string.tip));
			builder.setMessage(activity.getResources().getString(R.string.update_dialog_content));
			builder.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
			builder.setPositiveButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// updateurl is read when the button is pressed and holds the URL assigned just
					// above.
					new UpdateTask(activity).execute(updateurl);
					dialog.dismiss();
				}
			});
			builder.create().show();
		}else
		 if(isShowProgress)
			 Toast.makeText(activity, activity.getString(failed ? R.string.network_unavailable : R.string.lastest_version), Toast.LENGTH_LONG).show();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(isShowProgress){
			progress = new ProgressDialog(activity);
			progress.setMessage("正在检查更新...");
			progress.show();
		}
		
	}
}
