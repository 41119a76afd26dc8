/*
 * Loads a company's detail from the server, saves it, then passes the company back to
 * CompanyDetialActivity. With no company given, one is built from the reply for the id in
 * params[0] and inserted. With a company given, its own s_id is requested, and that same object is
 * filled in and updated in the database.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.db.CompanyDao;
import cn.ixritia.mmi.facade608.model.Company;
import cn.ixritia.mmi.facade608.ui.activity.CompanyDetialActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONObject;

public class CompanyDetialTask extends AsyncTask<String, String, String> {
	private Company company;
	private CompanyDetialActivity activity;
	public CompanyDetialTask(CompanyDetialActivity activity, Company company){
		this.activity = activity;
		this.company = company;
	}
	
	@Override
	protected String doInBackground(String... params) {
		try{
			String url = null;
			JSONObject json = null;
			HttpProxy process;
			String result;
			// On this branch params[0] must hold the company id; it is read nowhere else.
			if(company == null){
				// 获取数据
				url = UrlHold.COMPANY_DETIAL_URL+params[0];
				process = new HttpProxy();
				result = process.httpPostContent(url);
				// 解析
				if(StringUtil.notNullAndEmpty(result)){
					CompanyDao dao = new CompanyDao();
					json = new JSONObject(result);
					company = Company.toDetialNewCompany(json);
					// 插入数据库
					dao.insertCompany(company);
				}
			}else{
				url = UrlHold.COMPANY_DETIAL_URL+company.s_id;
				process = new HttpProxy();
				result = process.httpPostContent(url);
				if(StringUtil.notNullAndEmpty(result)){
					CompanyDao dao = new CompanyDao();
					json = new JSONObject(result);
					company.toDetialCompany(json);
					// 更新数据库
					dao.updateCompanyForDetial(company);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The return value is unused; the result travels in the company field.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.taskCallBack(company);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
