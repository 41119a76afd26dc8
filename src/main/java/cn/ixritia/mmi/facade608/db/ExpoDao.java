/*
 * Caches expo entries in t_expo, keyed by s_id and type_id and carrying a banner flag, and keeps
 * favourites in t_expo_store. updateExpo chooses between insert and update by counting matches
 * with getExpoCount, and storeExpo replaces an earlier favourite with the same key. The readers
 * turn rows into Expo objects through Expo's cursor helpers. Both constructors take the shared
 * handle from DataBaseManager, so it must already exist.
 */
package cn.ixritia.mmi.facade608.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.Expo;

import java.util.ArrayList;
import java.util.List;

public class ExpoDao {
	private SQLiteDatabase db;

	public ExpoDao(Context context) {
		db = AppContext.getAppContext().getDBManager().db;
	}

	public ExpoDao() {
		db = AppContext.getAppContext().getDBManager().db;
	}

	/**
	 * 清除焦点图标记
	 * @Title: clearBannerExpo
	 * @param type
	 * @return void
	 */
	public void clearBannerExpo(int type) {
		// Only resets the flag and keeps the rows: for type 4, every is_banner=1 row with
		// type_id=4 becomes a list row that getListExpoCursor(4) then returns.
		db.execSQL("update t_expo set is_banner=0 where is_banner=1 and type_id="
				+ type);
	}

	/**
	 * 清空收藏
	 * @Title: clearStoreBySid
	 * @param sid
	 * @return void
	 */
	public void clearStoreBySid(long sid) {
		StringBuffer sb = new StringBuffer();
		// Matches s_id alone, so the favourite is removed under every type_id.
		sb.append("delete from t_expo_store where s_id=");
		sb.append(sid);
		db.execSQL(sb.toString());
	}

	/**
	 * 删除缓存
	 * @Title: deleteExpo
	 * @param type
	 * @return void
	 */
	public void deleteExpo(int type) {
		// Deletes banner and list rows of this type alike.
		db.execSQL("delete from t_expo where  type_id=" + type);
	}

	/**
	 * 根据s_id删除数据
	 * @Title: deleteDataBySid
	 * @param sid
	 * @param type
	 * @return void
	 */
	public void deleteDataBySid(int sid, int type) {
		StringBuffer sb = new StringBuffer();
		sb.append("delete from t_expo where s_id=");
		sb.append(sid);
		sb.append(" and type_id=");
		sb.append(type);
		db.execSQL(sb.toString());
	}

	public List<Expo> getBannerExpo(int type) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_expo where  type_id=");
		sb.append(type);
		// Newest rows first, by descending _id.
		sb.append(" and is_banner=1 order by _id desc");
		Cursor cursor = db.rawQuery(sb.toString(), null);

		List<Expo> expos = new ArrayList<Expo>();
		Expo expo;
		while (cursor.moveToNext()) {
			expo = Expo.toExpo(cursor);
			expos.add(expo);
		}
		cursor.close();

		return expos;
	}

	/**
	 * Fills the passed object in place from the first row with its s_id, ignoring type_id; when no
	 * row matches, e comes back unchanged.
	 */
	public Expo getDetialExpo(Expo e) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_expo where s_id=");
		sb.append(e.s_id);

		Cursor cursor = db.rawQuery(sb.toString(), null);

		if (cursor.moveToFirst()) {
			e.toExpoDetial(cursor);
		}
		cursor.close();

		return e;
	}

	public Expo getExpoBySid(int sid) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_expo where s_id=");
		sb.append(sid);

		Cursor cursor = db.rawQuery(sb.toString(), null);

		Expo e = null;
		// On a fresh cursor moveToNext lands on the first row; the method returns null when the
		// s_id is not cached.
		if (cursor.moveToNext()) {
			e = Expo.toExpo(cursor, 0);
		}
		cursor.close();

		return e;
	}

	/**
	 * 根据s_id和类型获取记录数
	 * @Title: getExpoCount
	 * @param expo
	 * @return int
	 */
	public int getExpoCount(Expo expo) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_expo where s_id=");
		sb.append(expo.s_id);
		sb.append(" and type_id=");
		sb.append(expo.typeId);
		Cursor cursor = db.rawQuery(sb.toString(), null);
		// A result of 0 makes updateExpo insert instead of update.
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	/**
	 * Returns the largest cached s_id, or 0 when the table is empty.
	 */
	public int getLatestId() {
		int latest_id = 0;
		Cursor cursor = db.rawQuery(
				"SELECT s_id FROM t_expo ORDER BY s_id DESC LIMIT 1", null);
		if (cursor.moveToFirst()) {
			latest_id = cursor.getInt(cursor.getColumnIndex("s_id"));
		}
		cursor.close();
		return latest_id;
	}

	public List<Expo> getListExpo() {
		StringBuffer sb = new StringBuffer();
		// Unlike getListExpoCursor there is no type_id filter, so this returns the non-banner rows
		// of every type, newest first.
		sb.append("select * from t_expo where is_banner=0 order by _id desc");
		Cursor cursor = db.rawQuery(sb.toString(), null);

		List<Expo> expos = new ArrayList<Expo>();
		Expo expo;
		while (cursor.moveToNext()) {
			expo = Expo.toExpo(cursor);
			expos.add(expo);
		}
		cursor.close();

		return expos;
	}

	/**
	 * list类型 展会信息列表数据cursor
	 * @Title: getListExpoCursor
	 * @param type
	 * @return Cursor
	 */
	public Cursor getListExpoCursor(int type) {
		StringBuffer sb = new StringBuffer();
		sb.append("select *from t_expo where  type_id=");
		sb.append(type);
		sb.append(" and is_banner=0");
		// The caller owns the returned cursor and must close it.
		return db.rawQuery(sb.toString(), null);
	}

	/**
	 * 获取收藏中的展会信息列表
	 * @Title: getStoredExpo
	 * @param typeId
	 *            模块ID，-1时获取全部
	 * @return List<Expo>
	 */
	public List<Expo> getStoredExpo(int typeId) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_expo_store");
		// -1 leaves out the filter; typeId 2 gives "select * from t_expo_store where  type_id=2
		// order by _id".
		sb.append(typeId == -1 ? "" : " where " + " type_id=" + typeId);
		sb.append(" order by _id");
		Cursor cursor = db.rawQuery(sb.toString(), null);

		List<Expo> expos = new ArrayList<Expo>();
		Expo expo;
		while (cursor.moveToNext()) {
			expo = Expo.toExpo(cursor);
			expos.add(expo);
		}
		cursor.close();

		return expos;
	}

	public void insertExpo(Expo expo) {
		db.insert("t_expo", null, expo.toContentValues());
	}

	/**
	 * 判断表中是否存在记录
	 * @Title: isRecordExist
	 * @param sId
	 * @return boolean
	 */
	public boolean isRecordExist(int sId) {
		int count = 0;
		// Ignores type_id; true when the s_id is cached under any type.
		String query = "SELECT s_id FROM t_expo WHERE s_id=" + sId;
		Cursor cursor = db.rawQuery(query, null);
		count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * 判断展会信息是否被收藏
	 * @Title: isStoredBySid
	 * @param sid
	 * @return boolean
	 */
	public boolean isStoredBySid(long sid) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_expo_store where s_id=");
		sb.append(sid);
		Cursor cursor = db.rawQuery(sb.toString(), null);
		int count = cursor.getCount();
		cursor.close();

		return count > 0;
	}

	/**
	 * 收藏展会信息
	 * @Title: storeExpo
	 * @param expo
	 * @return void
	 */
	public void storeExpo(Expo expo) {
		StringBuffer sb = new StringBuffer();
		// Removing the old row with this s_id and type_id first keeps one favourite per key,
		// holding the newest values.
		sb.append("delete from t_expo_store where s_id=");
		sb.append(expo.s_id);
		sb.append(" and type_id=");
		sb.append(expo.typeId);
		db.execSQL(sb.toString());

		db.insert("t_expo_store", null, expo.toStoreDetialContentValues());
	}

	/**
	 * 更新展会信息（如果数据存在，则更新，否则保存）
	 * @Title: updateExpo
	 * @param expo
	 * @return void
	 */
	public void updateExpo(Expo expo) {
		// Both branches write toContentValues, so the same columns are stored whether the row is
		// new or already there.
		if (getExpoCount(expo) < 1) {
			insertExpo(expo);
		} else {
			db.update("t_expo", expo.toContentValues(),
					"s_id=? and  type_id=?",
					new String[] { String.valueOf(expo.s_id),
							String.valueOf(expo.typeId) });
		}
	}

	/**
	 * 根据_id更新展会详情信息数据
	 * @Title: updateExpoForDetial
	 * @param expo
	 * @return void
	 */
	public void updateExpoForDetial(Expo expo) {
		// Matches the local _id, not s_id; if no row has that _id, nothing is written.
		db.update("t_expo", expo.toDetialContentValues(), "_id=?",
				new String[] { String.valueOf(expo._id) });
	}

}
