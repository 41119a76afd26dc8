/*
 * Keeps supply-offer rows in t_offer_info and saved copies in t_offer_info_store, using the shared
 * database handle from the app's DB manager. Cached rows are matched by s_id and type.
 * updateOfferInfo counts matches and then either inserts the full column set or updates with a
 * reduced set. Detail fields are later written onto a row by its local _id. For the list and
 * banner reads, a type of 0 means every type.
 */
package cn.ixritia.mmi.facade608.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.OfferInfo;

import java.util.ArrayList;
import java.util.List;

/**最新供货
 */
public class OfferDao {
	private SQLiteDatabase db;
	public OfferDao() {
		db=AppContext.getAppContext().getDBManager().db;
	}
	/**
	 * The insert uses toContentValues while the update uses toUpdateContentValues, so an existing
	 * row keeps any column that the update set leaves out.
	 */
	public void updateOfferInfo(OfferInfo offer){
		if(getOfferInfoCountById(offer.s_id,offer.type)<1){
			insertOfferInfo(offer);
		}else{
			db.update("t_offer_info", offer.toUpdateContentValues(), "s_id=? and type=?", new String[]{String.valueOf(offer.s_id),String.valueOf(offer.type)});
		}
	}
	
	public void insertOfferInfo(OfferInfo offer){
		db.insert("t_offer_info", null, offer.toContentValues());
	}
	
	/**
	 * The caller owns the cursor. A type of 0 drops the type filter; type 2, for example, reads
	 * the non-banner rows of type 2 in insertion (_id) order.
	 */
	public Cursor getListOfferInfoCursor(int type){
		Cursor c = null;
		if(type==0){
			c=db.rawQuery("select * from t_offer_info where is_banner=0 order by _id",null);
		}else{
			c=db.rawQuery("select * from t_offer_info where type="+type+" and is_banner=0 order by _id",null);
		}
		return c;
	}
	
	public int getOfferInfoCountById(long s_id,int type){
		Cursor c=db.rawQuery("select * from t_offer_info where s_id="+s_id+" and type="+type,null);
		int count=c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * Targets the row by its local _id, so offer._id must already hold the key of a stored row.
	 */
	public void updateOfferInfoForDetial(OfferInfo offer){
		db.update("t_offer_info", offer.toDetialContentValues(), "_id=?", new String[]{String.valueOf(offer._id)});
	}
	
	/**
	 * Matches by s_id alone, whatever the type, and fills the passed object in place from the
	 * first row. With no match, the object comes back unchanged.
	 */
	public OfferInfo getDetialOfferInfo(OfferInfo offer){
		Cursor c=db.rawQuery("select *from t_offer_info where s_id="+offer.s_id,null);
		if(c.moveToFirst()){
			offer.toDetialOfferInfo(c);
		}
		c.close();
		return offer;
	}

	/**
	 * Checks every type for this s_id.
	 */
	public boolean isRecordExist(int s_id) {
		Cursor c = db.rawQuery("SELECT s_id FROM t_offer_info WHERE s_id=" + s_id, null);
		boolean isExist = false;
		if (c.getCount() > 0) {
			isExist = true;
		}
		c.close();
		return isExist;
	}

	/**
	 * Largest s_id in the cache, or 0 when the cache is empty.
	 */
	public int getLatestId() {
		Cursor c=db.rawQuery("SELECT s_id FROM t_offer_info ORDER BY s_id DESC LIMIT 1", null);
		int max_id=0;
		if (c.moveToFirst()) {
			max_id=c.getInt(c.getColumnIndex("s_id"));
		}
		c.close();
		return max_id;
	}

	public void deleteAllOfferInfo() {
		db.execSQL("delete from t_offer_info");
	}

	/**
	 * Deleting the (s_id, type) pair first leaves exactly one saved row for it after the insert.
	 */
	public void storeOfferInfo(OfferInfo offer) {
		db.execSQL("delete from  t_offer_info_store where  s_id=" + offer.s_id + " and type=" + offer.type);
		db.insert("t_offer_info_store", null, offer.toStoreDetialContentValues());
	}
	public List<OfferInfo> getStoredOfferInfo() {
		List<OfferInfo> list=new ArrayList<OfferInfo>();
		Cursor c = db.rawQuery("select * from t_offer_info_store order by _id desc", null);
		// moveToFirst guards the do-while, so an empty store yields an empty list.
		if (c.moveToFirst()) {
			do {
				list.add(OfferInfo.toOfferInfo(c));
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}
	public void clearStoreBySid(long s_id) {
		db.execSQL("delete from t_offer_info_store where s_id=" + s_id);
	}
	public boolean isStoreBySid(long s_id) {
		Cursor c = db.rawQuery("SELECT s_id FROM t_offer_info_store WHERE s_id=" + s_id, null);
		int count = c.getCount();
		c.close();
		return count>0;
	}
	
	public List<OfferInfo> getBannerOffer(int type) {
		List<OfferInfo> list=new ArrayList<OfferInfo>();
		Cursor c;
		if(type==0){
			c=db.rawQuery("select * from t_offer_info where  is_banner=1 order by _id desc",null);
		}else{
			c=db.rawQuery("select * from t_offer_info where type="+type+" and is_banner=1 order by _id desc",null);
		}
		while(c.moveToNext()){
			list.add(OfferInfo.toOfferInfo(c));
		}
		c.close();
		return list;
	}
	/**
	 * Unlike the read methods, 0 is no wildcard here: it matches only rows whose type is 0.
	 */
	public void clearOfferInfoBanner(int type) {
		db.execSQL("update t_offer_info set is_banner=0 where is_banner=1 and type="+type);
	}
	/**
	 * A type of 0 deletes only the rows stored with type 0.
	 */
	public void deleteOfferInfo(int type) {
		db.execSQL("delete from t_offer_info where type="+type);
	}
}
