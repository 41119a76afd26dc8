/*
 * Loads a batch of short news for the site into ShortNewsDao and reports the number received to
 * ShortNewsActivity. params[0] is the starting id and params[1] goes into the count parameter. A
 * starting id of "0" means the first batch, which replaces the stored items.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.ShortNewsDao;
import cn.ixritia.mmi.facade608.model.ShortNews;
import cn.ixritia.mmi.facade608.ui.activity.ShortNewsActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONArray;

public class ShortNewsTask extends AsyncTask<String, String, String> {

	private ShortNewsActivity activity;

	/**
	 * This holds the array length: it stays 0 when the response is empty and is -1 after an
	 * exception.
	 */
	private int count;

	public ShortNewsTask(ShortNewsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			String url;

			// Both params are required. For example, ("0", "20") gives SHORTNEWS_URL + site +
			// "&id=0&count=20".
			url = UrlHold.SHORTNEWS_URL + AppContext.getAppContext().getSITE_ID() + "&id=" + params[0] + "&count=" + params[1];

			HttpProxy proxy = new HttpProxy();
			String result = proxy.httpPostContent(url);
			if (StringUtil.notNullAndEmpty(result)) {
				JSONArray array = new JSONArray(result);
				count = array.length();
				if (count > 0) {
					ShortNewsDao dao = new ShortNewsDao();

					// Only the exact string "0" clears the table, and only when at least one item
					// came back. Any other id appends.
					if ("0".equals(params[0])) {
						dao.deleteAllShortNews();
					}

					for (int i = 0; i < count; i++) {
						dao.insertShortNews(new ShortNews(array.getJSONObject(i)));
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			count = -1;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.taskCallBack(count);
	}

}
