/*
 * Loads the news item next to a given id, either the next or the previous one depending on isNext,
 * optionally limited to one type. The parsed News, or null, is passed to
 * NewsDetialActivity.preOrNextNewsCallBack together with the direction.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.News;
import cn.ixritia.mmi.facade608.ui.activity.NewsDetialActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONObject;

/**
 * 新闻上一条,下一条拉取
 * 
 */
public class NewsPreAndNextDetialTask extends AsyncTask<String, String, String> {

	private NewsDetialActivity activity;
	private boolean isNext = true;// true : next;false :pre
	/**
	 * A value of -1 means no type filter, and the type_id parameter is left out.
	 */
	private int currentType;
	private News news;

	public NewsPreAndNextDetialTask(NewsDetialActivity activity, boolean isNext,
			int currentType) {
		this.activity = activity;
		this.isNext = isNext;
		this.currentType = currentType;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			String url;
			// params[0] must be the current item's id. For example, next with id 42 and
			// currentType 3 gives NEXT_NEWS_DETIAL_URL + site + "&id=42&type_id=3".
			if (isNext) {
				url = UrlHold.NEXT_NEWS_DETIAL_URL
						+ AppContext.getAppContext().getSITE_ID() + "&id="
						+ params[0];
			} else {
				url = UrlHold.PRE_NEWS_DETIAL_URL
						+ AppContext.getAppContext().getSITE_ID() + "&id="
						+ params[0];
			}
			if (currentType != -1) {
				url += ("&type_id=" + currentType);
			}
			HttpProxy proxy = new HttpProxy();
			String result = proxy.httpPostContent(url);
			if (StringUtil.notNullAndEmpty(result)) {
				JSONObject jobj = new JSONObject(result);
				// news stays null when the response is empty or anything throws, so the callback
				// must handle null.
				news = News.toNextOrPreNews(jobj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.preOrNextNewsCallBack(news, isNext);
	}

}
