/*
 * Fetches one page of a custom module's content, caches each item by module and template id, and
 * reports banner and list counts to the calling BaseActivity. params[0] is the sequence position
 * and params[1] the page size. A sequence of "0" marks a first page, which clears the module's
 * cached items before the new ones are inserted.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.NewTpyeDao;
import cn.ixritia.mmi.facade608.model.CustomTypeModel;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.ui.base.BaseActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONArray;

public class CustomTask extends AsyncTask<String, String, String> {

	private BaseActivity activity;
	MainMenu pageModel;
	/**
	 * Both counts start at 0 and become -1 together on any failure.
	 */
	private int bannerCount;
	private int listCount;

	public CustomTask(BaseActivity activity, MainMenu pageModel) {
		this.activity = activity;
		this.pageModel = pageModel;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// Both params must be present; a missing one throws inside the try and is reported as
			// -1, -1.
			String url = null;
			// 获取数据
			url = UrlHold.GET_MODULE_CONTENT
					+ AppContext.getAppContext().getSITE_ID() + "&module_id="
					+ pageModel.s_id + "&sequence=" + params[0]
					+ "&is_outside_link=" + pageModel.is_outside_link
					+ "&count=" + params[1];
			HttpProxy process = new HttpProxy();
			String result = process.httpPostContent(url);
			// 解析
			if (StringUtil.notNullAndEmpty(result)) {
				JSONArray array = new JSONArray(result);
				if (array.length() > 0) {
					NewTpyeDao dao = new NewTpyeDao();
					// The comparison is by string, so only exactly "0" triggers the clear, and
					// only after a non-empty array has parsed.
					if ("0".equals(params[0])) {
						// 清楚数据库中的数据
						dao.clearCustomeTypeCache(pageModel.s_id,
								pageModel.templet_id);
					}
					for (int i = 0; i < array.length(); i++) {
						CustomTypeModel customeTypeModel = new CustomTypeModel(
								array.getJSONObject(i), pageModel.s_id,
								pageModel.templet_id);
						// An is_banner of 1 counts as a banner and anything else as a list item;
						// every item is inserted either way.
						if (customeTypeModel.is_banner == 1) {
							bannerCount++;
						} else {
							listCount++;
						}
						dao.insertCustome(customeTypeModel);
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
		activity.customeCallBack(bannerCount, listCount);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
