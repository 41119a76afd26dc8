/*
 * Fetches a company's products and splits them into banner and list items for
 * CompanyProductListActivity. Both lists are built in doInBackground and read in onPostExecute,
 * which always calls back with them.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.model.Company;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.ui.activity.CompanyProductListActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CompanyProductListTask extends AsyncTask<String, String, String> {
	private CompanyProductListActivity activity;
	/**
	 * When true, params[0] is sent as the id to request the next page; otherwise no id is sent.
	 */
	private boolean loadMore;
	private Company company;
	private List<Product> banner;
	private List<Product> list;

	public CompanyProductListTask(CompanyProductListActivity activity,
			boolean loadMore, Company company) {
		this.activity = activity;
		this.loadMore = loadMore;
		this.company = company;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// 获取数据
			String url = loadMore ? UrlHold.COMPANY_PRODUCT_URL + company.s_id
					+ "&id=" + params[0] : UrlHold.COMPANY_PRODUCT_URL
					+ company.s_id;
			HttpProxy process = new HttpProxy();
			String result = process.httpPostContent(url);
			// 解析
			if (StringUtil.notNullAndEmpty(result)) {
				JSONArray array = new JSONArray(result);
				// The lists are created only here, so an empty reply, an empty array and a failure
				// all reach the callback as two nulls.
				if (array.length() > 0) {
					banner = new ArrayList<Product>();
					list = new ArrayList<Product>();
					Product product = null;
					for (int i = 0; i < array.length(); i++) {
						product = Product.toCompanyProduct(array
								.getJSONObject(i));
						// Each product carries the owning company's name and id into the activity.
						product.companyName = company.companyName;
						product.companyId = company.s_id;
						// An ifBanner of 0 means a list item, and any other value goes to banner.
						// For example, values 0, 1, 0 give a list of two and a banner of one.
						if (product.ifBanner == 0) {
							list.add(product);
						} else {
							banner.add(product);
						}
					}
				}
			}
		} catch (Exception e) {
			// Partly filled lists are dropped, so the activity never receives half a page after an
			// error.
			banner = null;
			list = null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.taskCallBack(banner, list);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
