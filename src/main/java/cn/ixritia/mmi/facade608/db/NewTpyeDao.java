/*
 * Handles the customtype and website tables, whose rows are split by moduleType and subType.
 * Clearing a pair removes only that pair's rows, so the caches of other modules survive. List and
 * banner reads are ordered by sequence, and single items are found by their id column together
 * with the pair. The queries bind values as selection arguments, while the delete statements
 * append the numbers into the SQL text. Both constructors take the shared DataBaseManager handle.
 */
package cn.ixritia.mmi.facade608.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.CustomTypeModel;
import cn.ixritia.mmi.facade608.model.WebSiteModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用自定菜单表操作类
 * @ClassName: NewTpyeDao 
 */
public class NewTpyeDao {
	private SQLiteDatabase db;

	public NewTpyeDao(Context context) {
		db = AppContext.getAppContext().getDBManager().db;
	}

	public NewTpyeDao() {
		db = AppContext.getAppContext().getDBManager().db;
	}

	/**
	 * 根据模块类型清空缓存
	 * @Title: clearCustomeTypeCache
	 * @param moduleType
	 * @param subType
	 * @return void
	 */
	public void clearCustomeTypeCache(int moduleType, int subType) {
		StringBuffer sb = new StringBuffer();
		// moduleType 3 with subType 1 gives "delete from customtype where moduleType=3 and
		// subType=1"; website rows are not touched.
		sb.append("delete from customtype where moduleType=");
		sb.append(moduleType);
		sb.append(" and subType=");
		sb.append(subType);
		db.execSQL(sb.toString());
	}

	/**
	 * 根据模块类型清空缓存
	 * @Title: clearWebSiteCache
	 * @param moduleType
	 * @param subType
	 * @return void
	 */
	public void clearWebSiteCache(int moduleType, int subType) {
		StringBuffer sb = new StringBuffer();
		sb.append("delete from website where moduleType=");
		sb.append(moduleType);
		sb.append(" and subType=");
		sb.append(subType);
		db.execSQL(sb.toString());
	}

	public void deleteCustomeModel(int _id, int moduleType, int subType) {
		StringBuffer sb = new StringBuffer();
		// Matches the id column, not the local _id, and only inside the given moduleType and
		// subType.
		sb.append("delete  from customtype where id=");
		sb.append(_id);
		sb.append(" and moduleType=");
		sb.append(moduleType);
		sb.append(" and subType=");
		sb.append(subType);
		db.execSQL(sb.toString());
	}

	/**
	 * 获取焦点图
	 * @Title: getBannerCustomeModel
	 * @param moduleType
	 * @param subType
	 * @return List<CustomTypeModel>
	 */
	public List<CustomTypeModel> getBannerCustomeModel(int moduleType,
			int subType) {
		// Headline rows (is_headline=1) sorted by ascending sequence; the list is empty when the
		// pair has none.
		Cursor cursor = db
				.rawQuery(
						"select * from customtype where  moduleType=?  and subType=? and is_headline=1 order by sequence ",
						new String[] { String.valueOf(moduleType),
								String.valueOf(subType) });

		List<CustomTypeModel> models = new ArrayList<CustomTypeModel>();
		CustomTypeModel model;
		while (cursor.moveToNext()) {
			model = new CustomTypeModel(cursor);
			models.add(model);
		}
		cursor.close();
		return models;
	}

	/**
	 * 根据id获取内容
	 * @Title: getContent
	 * @param id
	 * @param moduleType
	 * @param subType
	 * @return String
	 */
	public String getContent(int id, int moduleType, int subType) {
		String sql = "select content from customtype where id=? and moduleType=? and subType=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id),
				String.valueOf(moduleType), String.valueOf(subType) });
		String content = null;
		if (cursor.moveToFirst()) {
			// Column 0 is content, the only column selected; the result is null when no row
			// matches or the stored value is null.
			content = cursor.getString(0);
		}
		cursor.close();
		return content;
	}

	/**
	 * Returns every row of the pair, headline or not, in sequence order; the caller must close the
	 * cursor.
	 */
	public Cursor getCustomTypes(int moduleType, int subType) {
		StringBuffer sb = new StringBuffer();
		sb.append("select *from customtype where moduleType=? and subType=? order by sequence ");
		return db.rawQuery(sb.toString(), new String[] {
				String.valueOf(moduleType), String.valueOf(subType) });
	}

	/**
	 * is_headline=0 非焦点图
	 * @Title: getListCustomeModel
	 * @param moduleType
	 * @param subType
	 * @return Cursor
	 */
	public Cursor getListCustomeModel(int moduleType, int subType) {
		// The caller owns the returned cursor and must close it.
		return db
				.rawQuery(
						"select * from customtype where  moduleType=?  and subType=? and is_headline=0 order by sequence ",
						new String[] { String.valueOf(moduleType),
								String.valueOf(subType) });

	}

	public Cursor getWebsites(int moduleType, int subType) {
		StringBuffer sb = new StringBuffer();
		sb.append("select *from website where moduleType=? and subType=? order by sequence ");
		return db.rawQuery(sb.toString(), new String[] {
				String.valueOf(moduleType), String.valueOf(subType) });
	}

	public void insertCustome(CustomTypeModel customType) {
		db.insert("customtype", null, customType.toContentValue());
	}

	public void insertWebsite(WebSiteModel site) {
		db.insert("website", null, site.toContentValue());
	}

	/**
	 * 修改自定义菜单内容
	 * @Title: updateCustomeTypeModel
	 * @param model
	 * @param moduleType
	 * @param subType
	 * @return void
	 */
	public void updateCustomeTypeModel(CustomTypeModel model, int moduleType,
			int subType) {
		// The where clause takes moduleType and subType from the arguments, not from the model,
		// together with model.id.
		db.update("customtype", model.toContentValue(),
				"moduleType=? and subType=? and id=?", new String[] {
						String.valueOf(moduleType), String.valueOf(subType),
						String.valueOf(model.id) });
	}
}
