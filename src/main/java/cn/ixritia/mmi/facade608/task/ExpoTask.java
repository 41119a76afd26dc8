/*
 * Loads a page of expos for the site, optionally by type, stores them locally and tells
 * ExpoActivity how many banner and list entries arrived. A first load deletes the type's cached
 * expos and writes the new page, while a load-more inserts alongside the existing ones. Both
 * counts become -1 on any error.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.ExpoDao;
import cn.ixritia.mmi.facade608.model.Expo;
import cn.ixritia.mmi.facade608.ui.activity.ExpoActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONArray;

public class ExpoTask extends AsyncTask<String, String, String> {
	private ExpoActivity activity;
	private boolean loadMore;
	/**
	 * -1 drops type_id from the URL, but it is still written as each expo's typeId and passed to
	 * deleteExpo.
	 */
	private int type_id = -1;
	private int bannerCount = 0;
	private int listCount = 0;

	public ExpoTask(ExpoActivity activity, boolean loadMore, int type_id) {
		this.activity = activity;
		this.loadMore = loadMore;
		this.type_id = type_id;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			String url = null;
			// params[0] is read only when loading more, as the id to continue from.
			if (loadMore) {
				if (type_id != -1) {
					url = UrlHold.EXPO_MORE_URL + "site_id="
							+ AppContext.getAppContext().getSITE_ID() + "&id="
							+ params[0] + "&type_id=" + type_id;
				} else {
					url = UrlHold.EXPO_MORE_URL + "site_id="
							+ AppContext.getAppContext().getSITE_ID() + "&id="
							+ params[0];
				}
			} else {
				if (type_id != -1) {
					url = UrlHold.EXPO_URL + "site_id="
							+ AppContext.getAppContext().getSITE_ID()
							+ "&type_id=" + type_id; // 获取数据
				} else {
					url = UrlHold.EXPO_URL + "site_id="
							+ AppContext.getAppContext().getSITE_ID();
				}
			}
			HttpProxy process = new HttpProxy();
			String result = process.httpPostContent(url);
			// 解析
			if (StringUtil.notNullAndEmpty(result)) {
				JSONArray array = new JSONArray(result);

				if (array.length() > 0) {

					ExpoDao dao = new ExpoDao();
					// Deletion waits until a non-empty array has parsed, so an empty or unparsable
					// reply keeps the cached expos and reports 0 and 0.
					if (!loadMore) {
						dao.deleteExpo(type_id);
						// 清楚数据库中的数据
					}
					for (int i = 0; i < array.length(); i++) {
						Expo expo = Expo.toExpo(array.getJSONObject(i));
						expo.typeId = type_id;
						if (!loadMore) {
							dao.updateExpo(expo);
						} else {
							dao.insertExpo(expo);
						}
						// For ifBanner values 1, 1, 0 the activity receives (2, 1); any value
						// other than 1 counts as a list item.
						if (expo.ifBanner == 1) {
							bannerCount++;
						} else {
							listCount++;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Counts already gathered are replaced by -1, so the activity sees a single failure
			// state.
			bannerCount = -1;
			listCount = -1;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.taskCallBack(bannerCount, listCount);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
