/*
 * Reads and writes news rows in two SQLite tables: t_news caches list, banner and detail entries,
 * and t_news_store holds saved copies. Each constructor takes the shared database handle from the
 * app's DB manager. Rows are matched by the pair s_id and type_id. The two update methods count
 * matches and then insert or update. storeNews deletes before it inserts, which leaves one saved
 * row for that pair.
 */
package cn.ixritia.mmi.facade608.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.News;

import java.util.ArrayList;
import java.util.List;

public class NewsDao {
	private SQLiteDatabase db;
	public NewsDao() {
		db=AppContext.getAppContext().getDBManager().db;
	}

	public NewsDao(Context mContext) {
		db=AppContext.getAppContext().getDBManager().db;
	}
	/**
	 * Upsert on (s_id, type_id) using the short column set. With no match a new row is inserted;
	 * otherwise every matching row is overwritten with the same values.
	 */
	public void updateNews(News news){
		if(getNewsCount(news)<1){
			insertSimpleNews(news);
		}else{
			db.update("t_news", news.toSimpleContentValues(), "s_id=?  and type_id=?", new String[]{String.valueOf(news.s_id),String.valueOf(news.typeId)});
		}
	}
	
	/**
	 * The caller owns the returned cursor and must close it. The query has no ORDER BY, so row
	 * order is not defined.
	 */
	public Cursor getNewsCursor(int typeId) {
        return db.rawQuery("select *from t_news where type_id="+typeId, null);
    }
	
	/**
	 * Looks up a row by its local key _id and maps only the first row. Returns null when no row
	 * matches.
	 */
	public News getNewsById(int _id) {
        News news=null;
        Cursor c=db.rawQuery("select * from t_news where _id="+_id,null);
        if(c.moveToNext()){
        	news=News.toNews(c);
        }
        c.close();
        return news;
    }
	
	/**
	 * Counts by fetching every matching row and reading the cursor size. Callers compare the
	 * result with 1 to choose between insert and update.
	 */
	public int getNewsCount(News news){
		Cursor c=db.rawQuery("select * from t_news where s_id="+news.s_id+" and type_id="+news.typeId, null);
		int count=c.getCount();
		c.close();
		return count;
	}
	
	public void insertSimpleNews(News news){
		db.insert("t_news", null, news.toSimpleContentValues());
	}
	
	public void insertDetialNews(News news){
		db.insert("t_news",null, news.toDetialContentValues());
	}
	
	public Cursor getListNewsCursor(int type_id){
		return db.rawQuery("select *from t_news where  type_id="+type_id+" and is_banner=0 order by s_id desc", null);
	}
	
	/**
	 * Same upsert as updateNews but writes the detail column set, so an existing cached row gains
	 * its detail fields in place.
	 */
	public void updateModelWithDesc(News news){
		if(getNewsCount(news)<1){
			insertDetialNews(news);
		}else{
			db.update("t_news", news.toDetialContentValues(), "s_id=? and type_id=?", new String[]{String.valueOf(news.s_id),String.valueOf(news.typeId)});
		}
	}
	
	public News getDetialNewsBySid(long s_id, int typeId){
		News news=null;
		Cursor c=db.rawQuery("select * from t_news where s_id="+s_id+" and type_id="+typeId,null);
	    if(c.moveToNext()){
	      news=News.toDetialNews(c);
	    }
	    c.close();
	    return news;
	}

	/**查询新闻最后的id
	 */
	public long getLastNewsSid() {
		Cursor cu = db.rawQuery("select s_id from t_news order by s_id desc", null);
		long sid = 0;
		if (cu.moveToFirst()) {
			sid = cu.getLong(0);
		}
		cu.close();
		return sid;
	}

	public void storeNews(News news) {
		db.delete("t_news_store","s_id=? and type_id=?",new String[]{String.valueOf(news.s_id),String.valueOf(news.typeId)});
		db.insert("t_news_store", null, news.toDetialContentValues());
	}

	/**
	 * Matches the s_id under any type_id, so a saved row of another type with the same s_id also
	 * counts.
	 */
	public boolean isStoreBySid(long s_id) {
		Cursor c = db.rawQuery("select * from t_news_store where s_id=" + s_id, null);
		int count = c.getCount();
		c.close();
		return count > 0;
	}

	/**
	 * Removes saved rows with this s_id across all types.
	 */
	public void clearStoreBySid(long s_id) {
		db.execSQL("delete from t_news_store where s_id=" + s_id);
	}

	public List<News> getBannerNews(int typeId) {
		List<News> list = new ArrayList<News>();
		Cursor cu = db.rawQuery("select * from t_news where type_id="+typeId+" and is_banner=1 order by s_id desc" ,null);
		while(cu.moveToNext()){
			list.add(News.toNews(cu));
		}
		cu.close();
		return list;
	}

	public List<News> getStoredNews(int type) {
		// A type of -1 drops the filter and reads every type. For example, type 3 builds "select *
		// from t_news_store where type_id=3 order by s_id DESC".
		Cursor c = db.rawQuery("select * from t_news_store" + (type == -1 ? "" : " where type_id="+type) + " order by s_id DESC", null);
		List<News> list=new ArrayList<News>();
		while (c.moveToNext()){
			list.add(News.toNews(c));
		}
		c.close();
		return list;
	}

	public void clearBannerNews(int typeId) {
		// Turns the type's banner rows into list rows instead of deleting them, so they then show
		// up in getListNews and getListNewsCursor.
		db.execSQL("update t_news set is_banner=0 where is_banner=1 and type_id="+typeId);
	}

	public void clearCache() {
		db.execSQL("delete from t_news");
	}

	public List<News> getListNews(int typeId) {
		// Orders by the local _id, newest insert first, whereas getListNewsCursor orders by s_id.
		Cursor c=db.rawQuery("select * from t_news where type_id="+typeId+" and is_banner=0 order by _id desc",null);
		List<News> list=new ArrayList<News>();
		while(c.moveToNext()){
			News news=News.toNews(c);
			list.add(news);
		}
		c.close();
		return list;
	}

	public void deleteNews(int type) {
		db.execSQL("delete from  t_news where  type_id=" + type);
	}

	public void deleteData(int id) {
		db.execSQL("delete from t_news where _id="+id);
	}

	public void deleteDataBySid(int sid,int typeid) {
		db.execSQL("delete from t_news where s_id="+sid+" and type_id="+typeid);
	}

	/**
	 * Gives the same maximum as getLastNewsSid, but limits the query to one row and reads it as an
	 * int by column name. Returns 0 when the table is empty.
	 */
	public int getLatestId() {
		Cursor c=db.rawQuery("SELECT s_id FROM t_news ORDER BY s_id DESC LIMIT 1", null);
		int max_id=0;
		if (c.moveToFirst()) {
			max_id=c.getInt(c.getColumnIndex("s_id"));
		}
		c.close();
		return max_id;
	}

}
