/*
 * Downloads up to 50 content items for one website module and replaces the local database cache
 * for the page that pageModel describes, then tells the activity to refresh. Any exception is
 * printed and swallowed. So websiteCallBack runs after success and failure alike, and the activity
 * reads whatever the cache then holds.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.NewTpyeDao;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.model.WebSiteModel;
import cn.ixritia.mmi.facade608.ui.base.BaseActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONArray;

//异步加载网站模块内容
public class WebSiteTask extends AsyncTask<String, String, String> {

	//page 实例
	private BaseActivity activity;
	//传入一个 网页模板一个实例
	MainMenu pageModel;

	//实例化 WebSiteTask 传入当前的 BaseActivity实例  和一个网页模板的实例
	public WebSiteTask(BaseActivity activity, MainMenu m) {
		this.activity = activity;
		this.pageModel = m;
	}

	// 执行在UI线程之外，允许执行时间较长的操作。
	@Override
	protected String doInBackground(String... params) {
		try {
			//注意 传入参数的顺序: module_id, is_outside_link, sequence
			String url = UrlHold.GET_MODULE_CONTENT + AppContext.getAppContext().getSITE_ID() + "&sequence=" + params[2] + "&module_id=" + params[0]
					+ "&is_outside_link=" + params[1] + "&count=50";

			//调用httpProxy类的httpPostContent方法  参数是封装好的url 此方法返回Json格式的内容
			String json = new HttpProxy().httpPostContent(url);
			// On an empty response the old cache is left untouched.
			if (StringUtil.notNullAndEmpty(json)) {
				// Parsing comes before clearing, so malformed JSON throws before any cached rows
				// are deleted.
				JSONArray jsonArray = new JSONArray(json);
				//实例化 NewTpyeDao
				NewTpyeDao dao = new NewTpyeDao();
				//清空该页面在数据库中的缓存
				dao.clearWebSiteCache(pageModel.s_id, pageModel.templet_id);
				//将解析结果逐条存入数据库
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// Rows are keyed by the page's s_id and templet_id, the same pair used to
						// clear the cache. A failure partway through keeps the rows inserted so
						// far.
						dao.insertWebsite(new WebSiteModel(jsonArray.getJSONObject(i), pageModel.s_id, pageModel.templet_id));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The result is not used; onPostExecute only triggers the callback.
		return null;
	}

	// 后台任务结束后执行，回调页面
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.websiteCallBack();
	}

	// 任务执行前调用，运行在UI线程
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
