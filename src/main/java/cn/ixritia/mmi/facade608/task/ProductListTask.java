/*
 * Loads the products under one parent category into ProductDao and reports banner and list counts
 * to ProductListActivity. A refresh requests the first page and clears the parent's banner rows
 * before updating. Load-more sends the last id from params[0] and inserts. If anything throws,
 * both counts are -1.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.db.ProductDao;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.ui.activity.ProductListActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONArray;

public class ProductListTask extends AsyncTask<String, String, String> {

	private ProductListActivity activity;
	private boolean loadMore = false;
	/**
	 * The parent id is placed in the URL and copied into each product's p_id before storage.
	 */
	private long parentId;
	private int bannerCount = 0;
	private int listCount = 0;

	public ProductListTask(ProductListActivity activity, boolean loadMore, long p_id) {
		this.activity = activity;
		this.loadMore = loadMore;
		this.parentId = p_id;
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
				// These URLs carry only the parent id, not the site id. For example, parentId 12
				// with load-more after id 30 gives PRODUCT_MORE_URL + "12&id=30".
				url = UrlHold.PRODUCT_URL + parentId;
			} else {
				url = UrlHold.PRODUCT_MORE_URL + parentId + "&id=" + params[0];
			}
			HttpProxy proxy = new HttpProxy();
			String result = proxy.httpPostContent(url);
			if (StringUtil.notNullAndEmpty(result)) {
				JSONArray array = new JSONArray(result);
				int size = array.length();
				if (size > 0) {
					ProductDao dao = new ProductDao();
					if (!loadMore) {
						// A refresh clears only this parent's banners, unlike the news and offer
						// tasks, which delete every row of the type. List rows go through
						// updateProduct.
						dao.clearBannerByParentId(parentId);
					}
					for (int i = 0; i < size; i++) {
						Product product = Product.toProductList(array.getJSONObject(i));
						product.p_id = parentId;
						if (!loadMore) {
							dao.updateProduct(product);
						} else {
							dao.insertProductDetial(product);
						}
						// Here 0 means list and any other value means banner, the reverse of the
						// news and offer test. So a value of 2 is counted as a banner.
						if(product.ifBanner == 0) {
							listCount++;
						} else {
							bannerCount++;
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
		activity.taskCallBack(bannerCount,listCount);
	}
}
