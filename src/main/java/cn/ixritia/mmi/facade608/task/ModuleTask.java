/*
 * Refreshes the welcome screen's data and then hands control back to the Welcome activity. The
 * main menu is loaded into MainMenuDao, the image prefix goes into PropertyManager, and device
 * details may then be reported once, all on a worker thread in doInBackground. onPostExecute then
 * calls initDataCallBack on the UI thread. An exception at any step skips the steps after it, but
 * the callback still runs, so the activity works from whatever is already stored locally.
 */
package cn.ixritia.mmi.facade608.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.app.PropertyManager;
import cn.ixritia.mmi.facade608.db.MainMenuDao;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.ui.Welcome;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class ModuleTask extends AsyncTask<String, String, String> {

	private Welcome activity;

	public ModuleTask(Welcome activity) {
		this.activity = activity;
	}

	/**
	 * Wi-Fi is checked first, so it wins when both report CONNECTED. The result is "WLAN" or
	 * "GPRS", or an empty string when neither network is connected or both NetworkInfo objects are
	 * null.
	 */
	public static String getCurrentNetType(Context context) {

		String type = "";

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {

			type = "WLAN";

		} else if (mobileInfo != null
				&& mobileInfo.getState() == NetworkInfo.State.CONNECTED) {

			type = "GPRS";

		}

		return type;
	}

	// 提交用户终端信息
	private void submitInfo() {
		// A report is sent only when the app-wide flag is set and the "hasSubmited" preference is
		// still false.
		if (AppContext.getAppContext().needSubmitInfo) {
			// Activity.getPreferences gives preferences private to the Welcome activity, so the
			// sent flag lives there.
			SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
			boolean hassubmit = preferences.getBoolean("hasSubmited", false);
			if (!hassubmit) {
				HttpProxy proxy = new HttpProxy();
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				param.add(new BasicNameValuePair("site_id", AppContext.getAppContext().getSITE_ID()));
				param.add(new BasicNameValuePair("imsi", telephonyManager.getSubscriberId()));
				param.add(new BasicNameValuePair("imei", telephonyManager.getDeviceId()));
				param.add(new BasicNameValuePair("phone_brand", Build.BRAND));
				// getCellLocation can return null. In that case the ternary yields the text
				// "null", so cell_id is sent as that literal. Otherwise it is sent as the digits
				// of the cell id.
				GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
				param.add(new BasicNameValuePair("cell_id", String.valueOf(location != null ? location.getCid() : "null")));// 基站id
				param.add(new BasicNameValuePair("sms_no", "..."));
				// net_way is empty when the device reports no connected network.
				param.add(new BasicNameValuePair("net_way", getCurrentNetType(activity)));
				param.add(new BasicNameValuePair("ua_head", ""));
				param.add(new BasicNameValuePair("operate_system", "ANDROID"));
				param.add(new BasicNameValuePair("system_version", Build.VERSION.RELEASE));
				try {
					proxy.requestReturnContent(param, UrlHold.SUBMIT_CLIENT_INFO_URL);
					// The flag is written only after requestReturnContent returns without
					// throwing, so a failed request is tried again the next time this task runs.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("hasSubmited", true);
					editor.commit();
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		HttpProxy proxy = new HttpProxy();
		try {
			// The menu URL is the base MODULE_URL followed directly by the site id.
			String result = proxy.httpPostContent(UrlHold.MODULE_URL
					+ AppContext.getAppContext().getSITE_ID());
			if (StringUtil.notNullAndEmpty(result)) {
				JSONArray array = new JSONArray(result);
				int size = array.length();
				// Old rows are deleted only when the new array has at least one entry, so an empty
				// or missing response keeps the previous menu.
				if (size > 0) {
					MainMenuDao dao = new MainMenuDao();
					dao.deleteAllMainMenu();
					for (int i = 0; i < size; i++) {
						dao.insertMainMenu(new MainMenu(array.getJSONObject(i)));
					}
				}
			}
			// This request runs only if the menu step did not throw. A parse failure there also
			// skips submitInfo.
			result = proxy.httpPostContent(UrlHold.IMAGE_PREFIX_URL
					+ AppContext.getAppContext().getSITE_ID());
			if (StringUtil.notNullAndEmpty(result)) {
				// The response is trimmed so surrounding whitespace or a trailing newline does not
				// end up in image URLs built from the prefix.
				PropertyManager.getInstance().setImagePrefix(result.trim());
			}
			submitInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The return value is always null. The caller learns the outcome only through the stored
		// data.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// This callback runs after failures too, so the activity must not assume fresh data.
		activity.initDataCallBack();
	}

}
