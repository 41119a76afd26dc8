/*
 * Requests the detail of one custom module item and returns a new model with its content to
 * CustomeTypeDetialActivity. The item is identified by the given model's id, module and sequence
 * index, plus a type code. The type is passed back unchanged, letting the activity tell which
 * request answered.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.model.CustomTypeModel;
import cn.ixritia.mmi.facade608.ui.activity.custom.CustomeTypeDetialActivity;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONObject;

public class CustomeTypeDetialTask  extends AsyncTask<String, String, String> {
    CustomTypeModel ct;
    private CustomeTypeDetialActivity activity; 
    private int type = 0;
    private CustomTypeModel model = null;
    
    public CustomeTypeDetialTask(CustomeTypeDetialActivity activity, int type,CustomTypeModel model){
        this.activity = activity;
        this.type = type;
		this.model = model;
    }
    
	@Override
	protected String doInBackground(String... params) {
		try{
			// 获取数据
			String url = UrlHold.CUSTOMETYPE_DETIAL+"?id="+model.id+"&type="+type+"&module_id="+model.moduleType+"&sequence="+model.index;
			HttpProxy process = new HttpProxy();
			String json = process.httpPostContent(url);
			if(StringUtil.notNullAndEmpty(json)){
				JSONObject obj = new JSONObject(json);
				// The new model takes its module and sub type from the given model, not from the
				// reply.
				ct = new CustomTypeModel(obj,model.moduleType,model.subType);
				// getString throws when content is missing, which sends the task to the catch and
				// yields null.
				ct.content = obj.getString("content");
			}
		}catch (Exception e) {
			e.printStackTrace();
			ct = null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// ct is null after a failure and also when the reply was empty.
		activity.taskCallBack(ct,type);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
