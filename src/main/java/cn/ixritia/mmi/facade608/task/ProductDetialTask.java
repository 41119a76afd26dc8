/*
 * Fetches the detail for one product by its s_id and merges it into the Product passed in. The
 * merged product is saved through ProductDao.updateProductForDetial, and the same object is
 * returned to ProductDetialActivity on the UI thread.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.db.ProductDao;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.ui.activity.ProductDetialActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONObject;

public class ProductDetialTask extends AsyncTask<String, String, String> {

	private ProductDetialActivity activity;
	private Product product;

	public ProductDetialTask(ProductDetialActivity activity, Product product) {
		this.activity = activity;
		this.product = product;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			String result = proxy.httpPostContent(UrlHold.PRODUCT_DETIAL_URL + product.s_id);
			// On an empty response or an exception the product is passed back unchanged, never
			// null, and nothing is written.
			if (StringUtil.notNullAndEmpty(result)) {
				JSONObject jobj = new JSONObject(result);
				// The detail is merged before the update so the DAO sees the new fields.
				product.toProductDetialForModel(jobj);
				ProductDao dao = new ProductDao();
				dao.updateProductForDetial(product);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.taskCallBack(product);
	}

}
