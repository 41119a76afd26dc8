/*
 * Fetches the site's About record from the server in the background, stores it locally and hands
 * it to the AboutFragment on the UI thread. doInBackground fills mAbout and onPostExecute then
 * reads it, so that field is the only link between the two steps.
 */
package cn.ixritia.mmi.facade608.task;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.AboutDao;
import cn.ixritia.mmi.facade608.model.About;
import cn.ixritia.mmi.facade608.task.search.CatchTask;
import cn.ixritia.mmi.facade608.ui.activity.fragment.AboutFragment;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutTask extends CatchTask{

	private AboutFragment fragment;
	private About mAbout;
	
	/**
	 * mContext is inherited from CatchTask and is taken from the fragment's activity here.
	 */
	public AboutTask(AboutFragment fragment) {
		mContext = fragment.getActivity();
		this.fragment = fragment;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		String url = UrlHold.ABOUT + AppContext.getAppContext().getSITE_ID();
		String result = null;
		if (StringUtil.notNullAndEmpty(url)){
			try {
				HttpProxy proxy  = new HttpProxy();
				result = proxy.httpPostContent(url);
			} catch (IOException e) {
				e.printStackTrace();
				return TRANSFER_EXCEPTION;
			}
		}
		if (StringUtil.notNullAndEmpty(result)){
			try {
				JSONObject json = new JSONObject(result);
				mAbout = About.toAboutModel(json);
			} catch (JSONException e) {
				return JSON_EXCEPTION;
			}
		}
		// When the reply was empty, mAbout stays null, yet the method still returns 0 and the
		// fragment is refreshed with null.
		if (mAbout != null){
			AboutDao dao = new AboutDao();
			// Stored rows are deleted first so the table ends up holding only this record.
			dao.deleteAll();
			dao.insertAbout(mAbout);
		}
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Only a non-negative code refreshes the fragment, and the success path returns 0.
		if (result>=0){
			fragment.refreshData(mAbout,true);
		}
	}
}
