/*
 * Stores product categories in t_product_type, product rows in t_product_detial and saved copies
 * in t_product_detial_store, all through the shared database handle from the app's DB manager. A
 * product row is keyed by s_id together with either parent_id, for category listings, or
 * company_id, for a company's listing. Each upsert counts the rows for its pair and then inserts
 * or updates. Banner rows share the table with list rows and are told apart by is_banner.
 */
package cn.ixritia.mmi.facade608.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductDao {
	private SQLiteDatabase db;
	public ProductDao() {
		db=AppContext.getAppContext().getDBManager().db;
	}
	public void insertProductType(Product type){
		db.insert("t_product_type", null, type.toTypeContentValues());
	}
	
	public void insertProductDetial(Product bean){
		db.insert("t_product_detial", null, bean.toListContentValues());
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getProductTypeCursor(){
		return db.rawQuery("select * from t_product_type", null);
	}
	
	/**
	 * Non-banner rows of one category, highest s_id first. The caller closes the cursor.
	 */
	public Cursor getListProductCurosr(long p_id){
	    return db.rawQuery("select * from t_product_detial where parent_id="+p_id+" and is_banner=0 order by s_id desc", null);
	}
	
	/**
	 * Upsert on (s_id, parent_id) that writes the list column set in both branches.
	 */
	public void updateProduct(Product product){
		if(getProductCount(product)<1){
			insertProductDetial(product);
		}else{
			db.update("t_product_detial", product.toListContentValues(), "s_id=? and parent_id=?", new String[]{String.valueOf(product.s_id),String.valueOf(product.p_id)});
		}
	}
	public int getProductCount(Product product) {
	    Cursor c = db.rawQuery("select * from t_product_detial where parent_id=" + product.p_id + " and s_id=" + product.s_id, null);
	    int count = c.getCount();
	    c.close();
	    return count;
	}
	
	/**
	 * Returns a raw list holding whatever Product.toProductType builds for each row, in table
	 * order.
	 */
	public List<?> getProductTypeList(){
	    Cursor c = db.rawQuery("select * from t_product_type", null);
	    List list = new ArrayList();
	    while(c.moveToNext()){
	      list.add(Product.toProductType(c));
	    }
	    c.close();
	    return list;
	}
	
	/**
	 * Binds s_id as a query argument and maps only the first match, which may belong to any parent
	 * or company. Returns null when nothing matches.
	 */
	public Product getProductDetial(long s_id) {
		Product p = null;
		Cursor c = db.rawQuery("select *from t_product_detial where s_id=?",new String[]{String.valueOf(s_id)});
		if (c.moveToFirst()) {
		      p = Product.toProductDetial(c);
		    }
		c.close();
		return p;
	}
	
	public void insertCompanyProduct(Product p){
		db.insert("t_product_detial", null, p.toCompanyProductContentValues());
	}
	
	/**
	 * Same upsert pattern as updateProduct, but a row is found only when both s_id and company_id
	 * match, and the company column set is written.
	 */
	public void updateCompanyProduct(Product p) {
		Cursor c = db.rawQuery("select * from t_product_detial where company_id=" + p.companyId + " and s_id=" + p.s_id, null);
		int count = c.getCount();
		c.close();
		if(count<1){
			insertCompanyProduct(p);
		}else{
			db.update("t_product_detial",p.toCompanyProductContentValues(),"s_id=? and company_id=?",new String[]{String.valueOf(p.s_id),String.valueOf(p.companyId)});
		}
	}
	
	/**
	 * Writes only the columns from forUpdateContentValues onto the row with this local _id.
	 */
	public void updateProductForDetial(Product product){
		ContentValues cv = product.forUpdateContentValues();
		db.update("t_product_detial", cv, "_id=?", new String[]{String.valueOf(product._id)});
	}
	
	/**
	 * Any parent_id matches this s_id.
	 */
	public boolean isStoredBySid(long s_id) {
		Cursor c = db.rawQuery("select * from t_product_detial_store where s_id=" + s_id, null);
		int count = c.getCount();
		c.close();
		return count > 0;
	}
	public void clearStore(long s_id) {
		db.execSQL("delete from t_product_detial_store where s_id=" + s_id);
	}
	
	/**
	 * Orders by local _id ascending, unlike the category listing, which sorts by s_id descending.
	 */
	public Cursor getListProductCurosrByCompanyId(long company_id) {
	    return db.rawQuery("select * from t_product_detial where company_id="+company_id+" and is_banner=0 order by _id", null);
	}
	
	public List<Product> getStoredProduct(int p_id) {
		// A p_id of -1 reads every saved product; a p_id of 7, for example, adds "where
		// parent_id=7".
		Cursor c = db.rawQuery("select * from t_product_detial_store" + (p_id == -1 ? "" : " where parent_id=" + p_id) + " order by _id", null);
	    List<Product> list = new ArrayList<Product>();
	    while(c.moveToNext()){
	      Product bean=Product.toProductList(c);
	      list.add(bean);
	    }
	    c.close();
	    return list;
	}
	public List<Product> getBannerProduct(long parentId) {
		Cursor c = db.rawQuery("select * from t_product_detial where parent_id="+parentId+" and is_banner=1 order by _id", null);
		List<Product> list = new ArrayList<Product>();
		while (c.moveToNext()) {
			Product bean = Product.toProductList(c);
			list.add(bean);
		}
		c.close();
		return list;
	}

	public void deleteAllProductType() {
		db.execSQL("delete from t_product_type");
	}

	/**
	 * Removing the (s_id, parent_id) pair first keeps one saved copy after the insert, which is
	 * written with the full column set.
	 */
	public void storeProduct(Product product) {
		db.execSQL("delete from t_product_detial_store where s_id=" + product.s_id + " and parent_id="+product.p_id );
		db.insert("t_product_detial_store", null, product.toFullContentValue());
	}

	public void clearBannerByParentId(long parentId) {
		db.execSQL("update t_product_detial set is_banner=0 where parent_id="+parentId+" and is_banner=1");
	}

	/**
	 * Largest s_id in t_product_detial, or 0 when the table is empty.
	 */
	public int getLatestId() {
		Cursor c = db.rawQuery("SELECT s_id FROM t_product_detial ORDER BY s_id DESC LIMIT 1", null);
		int max_id = 0;
		if (c.moveToFirst()) {
			max_id = c.getInt(c.getColumnIndex("s_id"));
		}
		c.close();
		return max_id;
	}

	/**
	 * Clears is_banner on every row of the parent. The end state is the same as after
	 * clearBannerByParentId, which touches only rows already flagged.
	 */
	public void setBannerToList(int pid) {
		db.execSQL("update t_product_detial set is_banner=0 where parent_id=" + pid);
	}
}
