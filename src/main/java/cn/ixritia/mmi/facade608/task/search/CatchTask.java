/*
 * Base for the search tasks: doInBackground returns either one of the negative error codes below
 * or a result count of zero or more. onPostExecute shows a toast for each error code using
 * mContext, which subclasses must set.
 */
package cn.ixritia.mmi.facade608.task.search;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.ixritia.mmi.facade608.R;

public abstract class CatchTask extends AsyncTask<Void, Void, Integer> {

	//context
	public Context mContext;

	/**
	 * Negative so they cannot clash with a result count.
	 */
	public static final int ENCODING_EXCEPTION = -1;
	public static final int TRANSFER_EXCEPTION = -2;
	public static final int JSON_EXCEPTION = -3;

	//抽出来弹出异常的方法
	private void showToast(int resid) {
		Toast.makeText(mContext, mContext.getResources().getString(resid),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPostExecute(Integer result) {
		switch (result) {
		case ENCODING_EXCEPTION:
			showToast(R.string.error_encode);
			break;
		case TRANSFER_EXCEPTION:
			showToast(R.string.error_transfer);
			break;
		case JSON_EXCEPTION:
			showToast(R.string.error_json);
			break;
		default:
			break;
		}
	}

}
