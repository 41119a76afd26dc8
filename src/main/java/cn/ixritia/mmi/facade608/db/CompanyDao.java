/*
 * Caches directory companies in t_company and keeps favourites in t_company_store, both keyed by
 * the server s_id plus a type value. updateCompany works as an upsert by checking
 * getCompanyCountById first, and storeCompany replaces any earlier favourite with the same s_id
 * and type. The list, banner and detail reads turn rows into Company objects through Company's
 * cursor helpers. All methods share the one writable handle from DataBaseManager.
 */
package cn.ixritia.mmi.facade608.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.Company;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业名录表操作类
 * @ClassName: CompanyDao 
 */
public class CompanyDao {
	private SQLiteDatabase db;

	public CompanyDao() {
		db = AppContext.getAppContext().getDBManager().db;
	}

	/**
	 * 清空缓存
	 * @Title: clearCompany
	 * @param type
	 * @return void
	 */
	public void clearCompany(int type) {
		StringBuffer sb = new StringBuffer();
		// Removes only cached rows of this type; favourites in t_company_store are left alone.
		sb.append("delete from t_company where  type=");
		sb.append(type);
		db.execSQL(sb.toString());
	}

	/**
	 * 清空收藏
	 * @Title: clearStoreBySid
	 * @param sid
	 * @return void
	 */
	public void clearStoreBySid(long sid) {
		StringBuffer sb = new StringBuffer();
		// Matches s_id alone, so the favourite is removed under every type it was stored with.
		sb.append("delete from t_company_store where s_id=");
		sb.append(sid);
		db.execSQL(sb.toString());
	}

	public void deleteAllCompany() {
		db.execSQL("delete from t_company");
	}

	public List<Company> getBannerCompany(int type) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_company where type=");
		sb.append(type);
		// Banner rows are those with is_banner=1, in ascending _id order; e.g. type 2 gives "...
		// where type=2 and is_banner=1 order by _id".
		sb.append(" and is_banner=1 order by _id");
		Cursor cursor = db.rawQuery(sb.toString(), null);

		List<Company> companys = new ArrayList<Company>();
		Company company;
		while (cursor.moveToNext()) {
			company = Company.cursorToListCompany(cursor);
			companys.add(company);
		}
		cursor.close();

		return companys;
	}

	/**
	 * 根据s_id和类型获取记录数
	 * @Title: getCompanyCountById
	 * @param sid
	 * @param type
	 * @return int
	 */
	public int getCompanyCountById(long sid, int type) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_company where s_id=");
		sb.append(sid);
		sb.append(" and type=");
		sb.append(type);
		Cursor cursor = db.rawQuery(sb.toString(), null);
		// getCount walks the result; 0 means no cached row for this s_id and type pair, which is
		// what updateCompany uses to choose insert.
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	/**
	 * Looks up by the local autoincrement _id, not the server s_id; returns null when no row
	 * matches.
	 */
	public Company getDetialCompanyById(int _id) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_company where _id=");
		sb.append(_id);
		Cursor cursor = db.rawQuery(sb.toString(), null);
		Company company = null;
		if (cursor.moveToFirst()) {
			company = Company.cursorToDetialCompany(cursor);
		}
		cursor.close();

		return company;
	}

	/**
	 * 根据s_id获取企业名录信息
	 * @Title: getDetialCompanyBySid
	 * @param sid
	 * @return Company
	 */
	public Company getDetialCompanyBySid(long sid) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_company where s_id=");
		sb.append(sid);
		Cursor cursor = db.rawQuery(sb.toString(), null);
		Company company = null;
		// Only the first match is read and type is ignored, so if the same s_id is cached under
		// several types, whichever row SQLite returns first wins.
		if (cursor.moveToFirst()) {
			company = Company.cursorToDetialCompany(cursor);
		}
		cursor.close();

		return company;
	}

	/**
	 * Returns the largest cached s_id, or 0 when t_company is empty.
	 */
	public int getLatestId() {
		int latest_id = 0;
		Cursor cursor = db.rawQuery(
				"SELECT s_id FROM t_company ORDER BY s_id DESC LIMIT 1", null);
		if (cursor.moveToFirst()) {
			latest_id = cursor.getInt(cursor.getColumnIndex("s_id"));
		}
		cursor.close();
		return latest_id;
	}

	/**
	 * Non-banner rows of one type; the caller owns the returned cursor and must close it.
	 */
	public Cursor getListCompanyCursor(int type) {
		StringBuffer sb = new StringBuffer();
		sb.append("select *from t_company where  type=");
		sb.append(type);
		sb.append(" and is_banner=0");
		return db.rawQuery(sb.toString(), null);
	}

	/**
	 * 根据类型获取收藏条目List，type为-1时获取全部
	 * @Title: getStoredCompany
	 * @param type
	 * @return List<Company>
	 */
	public List<Company> getStoredCompany(int type) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_company_store");
		// -1 drops the filter: type 3 builds "select * from t_company_store where type=3 order by
		// _id", while -1 builds "select * from t_company_store order by _id".
		sb.append(type == -1 ? "" : " where type=" + type);
		sb.append(" order by _id");
		Cursor cursor = db.rawQuery(sb.toString(), null);

		List<Company> companys = new ArrayList<Company>();
		Company company;
		while (cursor.moveToNext()) {
			company = Company.cursorToListCompany(cursor);
			companys.add(company);
		}
		cursor.close();

		return companys;
	}

	public void insertCompany(Company company) {
		db.insert("t_company", null, company.toDetialContentValues());
	}

	/**
	 * 判断表中是否存在记录
	 * @Title: isRecordExist
	 * @param sId
	 * @return boolean
	 */
	public boolean isRecordExist(int sId) {
		// Checks s_id under any type; true if at least one cached row has it.
		int count = 0;
		String query = "SELECT s_id FROM t_company WHERE s_id=" + sId;
		Cursor cursor = db.rawQuery(query, null);
		count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * 判断企业是否被收藏
	 * @Title: isStoredBySid
	 * @param sid
	 * @return boolean
	 */
	public boolean isStoredBySid(long sid) {
		// Ignores type, so this is true if the company was stored under any type.
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_company_store where s_id=");
		sb.append(sid);
		Cursor cursor = db.rawQuery(sb.toString(), null);
		int count = cursor.getCount();
		cursor.close();

		return count > 0;
	}

	/**
	 * 收藏企业
	 * @Title: storeCompany
	 * @param company
	 * @return void
	 */
	public void storeCompany(Company company) {
		StringBuffer sb = new StringBuffer();
		// Deleting the same s_id and type first means storing twice leaves a single favourite row
		// holding the latest values.
		sb.append("delete from t_company_store where s_id=");
		sb.append(company.s_id);
		sb.append(" and type=");
		sb.append(company.typeId);
		db.execSQL(sb.toString());

		db.insert("t_company_store", null, company.toStoreDetialContentValues());
	}

	public void updateCompany(Company company) {
		// A new row is written with toDetialContentValues, but an existing row gets only
		// toListContentValues, so detail fields stored earlier stay unless the list values also
		// carry them.
		if (getCompanyCountById(company.s_id, company.typeId) < 1) {
			insertCompany(company);
		} else {
			db.update("t_company", company.toListContentValues(),
					"s_id=? and type=?",
					new String[] { String.valueOf(company.s_id),
							String.valueOf(company.typeId) });
		}
	}

	public void updateCompanyForDetial(Company company) {
		// Never inserts; if no row has this s_id and type, nothing changes.
		db.update("t_company", company.toDetialContentValues(),
				"s_id=? and type=?",
				new String[] { String.valueOf(company.s_id),
						String.valueOf(company.typeId) });
	}

}
