/*
 * Searches companies for the current site. doInBackground builds a query URL from the optional
 * filters and posts it. It converts each element of the returned JSON array with
 * Company.toListCompany and returns either the list size or a CatchTask error code. onPostExecute
 * lets CatchTask show any error toast, then reports a network failure or hands the list to the
 * listener.
 */
package cn.ixritia.mmi.facade608.task.search;

import android.content.Context;
import android.os.Parcelable;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.Company;
import cn.ixritia.mmi.facade608.ui.listener.OnSearchResultListener;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanySearch extends CatchTask{
		
	private OnSearchResultListener listener;
	private long type_id;
	private long id;
	private String key;
	
	private ArrayList<Parcelable> data;
	
	public CompanySearch(Context mContext, OnSearchResultListener listener, long type_id, 
			long id, String key) {
		super();
		this.mContext = mContext;
		this.listener = listener;
		this.type_id = type_id;
		this.id = id;
		this.key = key;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		String url = null;
		String result = null;
		try {
			// Each filter is dropped when unset: a type_id of 0 or less, an id below 0, or an
			// empty key. Example: type_id 3, id -1 and key "a b" append
			// "&company_type_id=3&key=a+b" after the site id.
			url = new StringBuilder().append(UrlHold.SEARCH_COMPANY).
			append(AppContext.getAppContext().getSITE_ID()).
			append(type_id <= 0 ? "" : ("&company_type_id="+type_id)).
			append(id < 0 ? "" : ("&id=" + id)).
			append("".equals(key) ? "" : ("&key=" + URLEncoder.encode(key, "UTF-8"))).toString();
		} catch (UnsupportedEncodingException e) {
			return ENCODING_EXCEPTION;
		}
		if (StringUtil.notNullAndEmpty(url)) {
			try {
				result = new HttpProxy().httpPostContent(url);
				System.out.println(result);
			} catch (IOException e) {
				return TRANSFER_EXCEPTION;
			}
		}
		// An empty response skips parsing and yields an empty list with a count of 0.
		if (StringUtil.notNullAndEmpty(result)) {
			try {
				JSONArray jArr = new JSONArray(result);
				if (data == null) {
					data = new ArrayList<Parcelable>();
				}
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject jobj = jArr.getJSONObject(i);
					// One bad element returns JSON_EXCEPTION, and the partly filled list is never
					// delivered.
					data.add(Company.toListCompany(jobj));
				}
			} catch (JSONException e) {
				return JSON_EXCEPTION;
			}
		}
		// Makes sure the listener gets a list, never null.
		if (data == null) {
			data = new ArrayList<Parcelable>();
		}
		return data.size();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A network error gets both the toast from CatchTask and this callback. Encoding and JSON
		// errors get only the toast.
		if (result == TRANSFER_EXCEPTION) {// 连接网络错误
			listener.onConnectionFailed();
		} else if (result >= 0) {
			listener.refreshData(data, type_id, key);
		}
	}
}
