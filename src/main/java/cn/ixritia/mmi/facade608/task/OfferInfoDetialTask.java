/*
 * Fetches the detail for one offer by its s_id and merges it into the OfferInfo passed in. The
 * merged object is saved through OfferDao.updateOfferInfoForDetial, and the same object is
 * returned to OfferInfoDetialActivity on the UI thread.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.db.OfferDao;
import cn.ixritia.mmi.facade608.model.OfferInfo;
import cn.ixritia.mmi.facade608.ui.activity.OfferInfoDetialActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONObject;

/**
 * 优惠信息拉取详情
 * 
 */
public class OfferInfoDetialTask extends AsyncTask<String, String, String> {

	private OfferInfoDetialActivity activity;
	private OfferInfo offerInfo;

	public OfferInfoDetialTask(OfferInfoDetialActivity activity, OfferInfo offerInfo) {
		this.activity = activity;
		this.offerInfo = offerInfo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			String result = proxy.httpPostContent(UrlHold.OFFER_DETIAL_URL + offerInfo.s_id);
			// On an empty response or an exception the object is left as it was and nothing is
			// written. The callback then gets the unchanged object, never null.
			if (StringUtil.notNullAndEmpty(result)) {
				JSONObject jobj = new JSONObject(result);
				// The detail is merged before the update so the DAO writes the new fields.
				offerInfo.toDetialInfo(jobj);
				OfferDao dao = new OfferDao();
				dao.updateOfferInfoForDetial(offerInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.taskCallBack(offerInfo);
	}

}
