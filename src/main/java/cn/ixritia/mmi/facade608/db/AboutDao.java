/*
 * Wraps the t_about table on the shared database handle taken from the app's DataBaseManager;
 * calling deleteAll before insertAbout keeps getAbout from reading older rows beside the new ones.
 */
package cn.ixritia.mmi.facade608.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.About;

import org.json.JSONException;

/**
 * 关于信息数据处理类
 * @ClassName: AboutDao 
 */
public class AboutDao {

	private SQLiteDatabase db;

	public AboutDao() {
		db = AppContext.getAppContext().getDBManager().db;
	}

	/**
	 * 清空数据库
	 * @Title: deleteAll
	 */
	public void deleteAll() {
		StringBuffer sb = new StringBuffer();
		sb.append("delete from t_about");
		db.execSQL(sb.toString());
	}

	/**
	 * 获取关于信息数据
	 * @Title: getAbout
	 */
	public About getAbout() {
		About about = null;
		// The whole result cursor goes to About.toAboutModel, which decides which rows to read; a
		// JSONException is printed and null is returned.
		Cursor cursor = db.rawQuery("select * from t_about", null);
		try {
			about = About.toAboutModel(cursor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return about;
	}

	/**
	 * 保存关于信息数据
	 * @Title: insertAbout
	 * @param about
	 */
	public void insertAbout(About about) {
		db.insert("t_about", null, about.toContentValues());
	}

}
