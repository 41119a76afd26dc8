/*
 * Loads a page of offers for one offer type into OfferDao, following the same refresh-or-append
 * pattern as the news list. A refresh deletes that type's rows first, while load-more passes the
 * last id in params[0]. The task counts banner and list entries, and -1 for both means an error.
 * When a refresh finishes, the activity's typeInited flag for that type is set before the counts
 * and type are passed back.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.OfferDao;
import cn.ixritia.mmi.facade608.model.OfferInfo;
import cn.ixritia.mmi.facade608.ui.activity.OfferInfoActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONArray;

public class OfferInfoTask extends AsyncTask<String, String, String> {

	private OfferInfoActivity activity;
	private boolean loadMore = false;
	/**
	 * type is both a URL parameter and an index into activity.typeInited, so it must lie within
	 * that array's bounds.
	 */
	private int type = 0;
	private int bannerCount = 0;
	private int listCount = 0;

	public OfferInfoTask(OfferInfoActivity activity, boolean loadMore, int type) {
		this.activity = activity;
		this.loadMore = loadMore;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			String url;
			if (!loadMore) {
				url = UrlHold.OFFER_URL + "site_id="
						+ AppContext.getAppContext().getSITE_ID() + "&type=" + type;
			} else {
				// Unlike the news URL, type is always sent here, and the id comes after it.
				url = UrlHold.OFFER_MORE_URL + "site_id="
						+ AppContext.getAppContext().getSITE_ID() + "&type=" + type
						+ "&id=" + params[0];
			}
			HttpProxy proxy = new HttpProxy();
			String result = proxy.httpPostContent(url);
			if (StringUtil.notNullAndEmpty(result)) {
				JSONArray array = new JSONArray(result);
				int size = array.length();
				if (size > 0) {
					OfferDao dao = new OfferDao();
					// 下拉刷新(其实是重新请求首页数据)，需要先删掉所有数据，然后再插入拉取到的最新数据
					if (!loadMore) {
						// Only rows of this type are removed, so other tabs keep their cached
						// offers.
						dao.deleteOfferInfo(type);
					}
					OfferInfo offer;
					for (int i = 0; i < size; i++) {
						offer = new OfferInfo(array.getJSONObject(i));
						if (!loadMore) {
							dao.updateOfferInfo(offer);
						} else {
							dao.insertOfferInfo(offer);
						}
						// Any ifBanner value other than 1 counts as a list item.
						if(offer.ifBanner == 1) {
							bannerCount++;
						} else {
							listCount++;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bannerCount = -1;
			listCount = -1;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The flag is set even when the refresh failed or returned nothing, so the tab counts as
		// loaded either way. Load-more never changes it.
		if(!loadMore) {
			activity.typeInited[type] = true;
		}
		// type is passed back so the activity can apply the counts to the matching tab.
		activity.taskCallBack(bannerCount,listCount,type);
	}

}
