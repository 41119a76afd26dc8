/*
 * Fetches the product category list for the site and stores it through ProductDao. A refresh
 * replaces all stored categories, and load-more appends after the id in params[0]. Afterwards
 * either ProductTypeActivity gets the count of stored categories, or SearchFragment is told the
 * load has finished, depending on which constructor made the task.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.ProductDao;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.ui.activity.ProductTypeActivity;
import cn.ixritia.mmi.facade608.ui.activity.fragment.SearchFragment;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONArray;

public class ProductTypeTask extends AsyncTask<String, String, String> {

	private ProductTypeActivity activity;

	/**
	 * Only the second constructor sets this. onPostExecute checks activity first and uses search
	 * only when activity is null.
	 */
	private SearchFragment search;

	private boolean loadMore = false;

	/**
	 * Counts every inserted category; there is no banner split here. The value is -1 after an
	 * exception.
	 */
	private int listCount = 0;

	public ProductTypeTask(ProductTypeActivity activity, boolean loadMore) {
		this.activity = activity;
		this.loadMore = loadMore;
	}

	/**
	 * loadMore stays false, so a task built for search always refreshes, clearing and reinserting
	 * all categories.
	 */
	public ProductTypeTask(SearchFragment search) {
		this.search = search;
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
				url = UrlHold.PRODUCT_MENU_CHILD_URL
						+ AppContext.getAppContext().getSITE_ID();
			} else {
				// Both branches use PRODUCT_MENU_CHILD_URL; load-more only appends "&id=" +
				// params[0].
				url = UrlHold.PRODUCT_MENU_CHILD_URL
						+ AppContext.getAppContext().getSITE_ID() + "&id="
						+ params[0];
			}
			HttpProxy proxy = new HttpProxy();
			String result = proxy.httpPostContent(url);
			if (StringUtil.notNullAndEmpty(result)) {
				JSONArray array = new JSONArray(result);
				int size = array.length();
				if (size > 0) {
					ProductDao dao = new ProductDao();
					// 下拉刷新,需要先删除所有数据,重新插入
					if (!loadMore) {
						// All categories are deleted, but only when at least one new entry
						// arrived, so an empty response keeps the old list.
						dao.deleteAllProductType();
					}
					for (int i = 0; i < size; i++) {
						dao.insertProductType(Product.toProductType(array.getJSONObject(i)));
						listCount++;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			listCount = -1;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (activity != null) {
			activity.taskCallBack(listCount);
		} else if (search != null) {
			// The fragment gets no count, so it cannot tell a failure from success.
			search.taskCallBack();
		}
	}

}
