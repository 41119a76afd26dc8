/*
 * Fills an existing expo with its detail fields from the server, writes them back to the database
 * and returns the same object to ExpoDetialActivity.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.db.ExpoDao;
import cn.ixritia.mmi.facade608.model.Expo;
import cn.ixritia.mmi.facade608.ui.activity.ExpoDetialActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONObject;

public class ExpoDetialTask extends AsyncTask<String, String, String> {
	private Expo expo;
	private ExpoDetialActivity activity;
	public ExpoDetialTask(ExpoDetialActivity activity, Expo expo){
		this.activity = activity;
		this.expo = expo;
	}
	
	@Override
	protected String doInBackground(String... params) {
		try{
			// 获取数据
			String url = UrlHold.EXPO_DETIAL_URL+expo.s_id;
			HttpProxy process = new HttpProxy();
			String result = process.httpPostContent(url);
			// 解析
			if(StringUtil.notNullAndEmpty(result)){
				JSONObject json = new JSONObject(result);
				// The expo is changed in place before the database update, so even if the update
				// throws, the activity still gets the new fields.
				expo.toExpoForDetial(json);
				ExpoDao dao = new ExpoDao();
				// 更新数据库
				dao.updateExpoForDetial(expo);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.taskCallBack(expo);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
