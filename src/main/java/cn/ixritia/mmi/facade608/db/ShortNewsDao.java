/*
 * Writes short-news rows into t_short_news and reads them back as a cursor sorted by news_id,
 * highest first; the caller must close that cursor. deleteAllShortNews empties the table. The
 * database handle comes from the app's DB manager.
 */
package cn.ixritia.mmi.facade608.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.ShortNews;

/**新闻快递
 */
public class ShortNewsDao {
	private SQLiteDatabase db;
	public ShortNewsDao() {
		db=AppContext.getAppContext().getDBManager().db;
	}
	
	public void insertShortNews(ShortNews shorts){
		db.insert("t_short_news", null, shorts.toContentValues());
	}
	
	public Cursor getShortNews() {
		return db.rawQuery("select * from t_short_news order by news_id desc", null);
	}

	public void deleteAllShortNews() {
		db.execSQL("delete from t_short_news");
	}
}
