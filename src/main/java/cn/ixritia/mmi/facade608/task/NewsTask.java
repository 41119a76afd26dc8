/*
 * Pulls a page of news for one type, or for all types when typeId is -1, and stores it through
 * NewsDao. A refresh (loadMore false) requests the first page and replaces the stored rows of that
 * type. Load-more passes the last known id in params[0] and appends. Banner and list entries are
 * counted separately, and onPostExecute gives both counts to NewsActivity, with -1 for both
 * meaning an error.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.NewsDao;
import cn.ixritia.mmi.facade608.model.News;
import cn.ixritia.mmi.facade608.ui.activity.NewsActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONArray;

public class NewsTask extends AsyncTask<String, String, String> {

	private NewsActivity activity;
	private boolean loadMore = false;
	/**
	 * -1 drops type_id from the URL, and it is also the value stamped on stored rows.
	 */
	private int typeId = -1;
	private int bannerCount = 0;
	private int listCount = 0;

	public NewsTask(NewsActivity activity, boolean loadMore, int typeId) {
		this.activity = activity;
		this.loadMore = loadMore;
		this.typeId = typeId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			String url;
			// For example, a refresh with typeId 5 gives NEWS_URL + "site_id=<site>&type_id=5".
			// Load-more inserts "&id=" + params[0] before the type.
			if (!loadMore) {
				if (typeId != -1) {
					url = UrlHold.NEWS_URL + "site_id="
							+ AppContext.getAppContext().getSITE_ID() + "&type_id="
							+ typeId;
				} else {
					url = UrlHold.NEWS_URL + "site_id="
							+ AppContext.getAppContext().getSITE_ID();
				}
			} else {
				if(typeId != -1) {
					url = UrlHold.NEWS_MORE_URL + "site_id="
							+ AppContext.getAppContext().getSITE_ID() + "&id="
							+ params[0]+"&type_id="+typeId;
				} else {
					url = UrlHold.NEWS_MORE_URL + "site_id="
							+ AppContext.getAppContext().getSITE_ID() + "&id="
							+ params[0];
				}
			}
			HttpProxy proxy = new HttpProxy();
			String result = proxy.httpPostContent(url);
			if (StringUtil.notNullAndEmpty(result)) {
				JSONArray array = new JSONArray(result);
				int size = array.length();
				// Deletion waits for a non-empty response, so a failed or empty refresh keeps the
				// cached list.
				if (size > 0) {
					NewsDao dao = new NewsDao();
					// 下拉刷新(其实是重新请求首页数据)，需要先删掉所有数据，然后再插入拉取到的最新数据
					if (!loadMore) {
						dao.deleteNews(typeId);
					}
					News news;
					for (int i = 0; i < size; i++) {
						news = News.toNews(array.getJSONObject(i));
						// The requesting typeId overrides the parsed value so rows match the later
						// deleteNews(typeId) call for this type.
						news.typeId = typeId;
						if (!loadMore) {
							dao.updateNews(news);
						} else {
							dao.insertSimpleNews(news);
						}
						// Any ifBanner value other than 1 counts as a list item. For example, a
						// response with 2 banners and 8 plain items reports (2, 8).
						if(news.ifBanner == 1) {
							bannerCount++;
						} else {
							listCount++;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Counts gathered before the failure are discarded in favor of the error marker.
			bannerCount = -1;
			listCount = -1;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.taskCallBack(bannerCount,listCount);
	}

}
