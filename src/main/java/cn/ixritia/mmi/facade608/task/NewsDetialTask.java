/*
 * Fetches the detail for one news item by its s_id and fills it into the News object passed in.
 * NewsDetialActivity then receives that object and a deleted flag on the UI thread.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.model.News;
import cn.ixritia.mmi.facade608.ui.activity.NewsDetialActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONObject;

public class NewsDetialTask extends AsyncTask<String, String, String> {

	private NewsDetialActivity activity;
	private News news;
	/**
	 * 服务器端数据有可能已删除本id对应的数据
	 */
	private boolean hasDeleted = false;

	public NewsDetialTask(NewsDetialActivity activity, News news) {
		this.activity = activity;
		this.news = news;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			String result = proxy.httpPostContent(UrlHold.NEWS_DETIAL_URL + news.s_id);
			if (StringUtil.notNullAndEmpty(result)) {
				JSONObject jobj = new JSONObject(result);
				// toDetial updates the same News instance the activity handed in, rather than
				// making a new one.
				news.toDetial(jobj);
			} else {
				// An empty response is read as the item having been removed on the server.
				hasDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the callback gets null with hasDeleted false. This lets the activity
			// tell a network or parse failure apart from a deleted item.
			news = null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.taskCallBack(news,hasDeleted);
	}

}
