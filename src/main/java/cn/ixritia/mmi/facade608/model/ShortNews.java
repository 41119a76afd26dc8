/*
 * Holds one short news item and converts it from server JSON or a cursor row into ContentValues
 * for the short-news table, storing the creation time as epoch milliseconds in a long column.
 */
package cn.ixritia.mmi.facade608.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortNews {

	public String content;
	
	public String title;
	
	public String img;
	
	public long time;
	
	/**
	 * Local row key, read from the cursor but not written by toContentValues.
	 */
	public int _id;
	
	public int newsId;
	
	public static final String TABLE_NAME = "t_short_news";
	
	public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_IMG = "img";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_NEWS_ID = "news_id";
    
    /**
     * Server times are parsed with this pattern in the default time zone, and the one static
     * instance is shared by every ShortNews.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ShortNews(Cursor cursor){
    	this.content = cursor.getString(cursor
				.getColumnIndex(COLUMN_CONTENT));
    	this.title = cursor.getString(cursor
				.getColumnIndex(COLUMN_TITLE));
    	this.img = cursor.getString(cursor
				.getColumnIndex(COLUMN_IMG));
    	this.time = cursor.getLong(cursor
				.getColumnIndex(COLUMN_CREATE_TIME));
    	this._id = cursor.getInt(cursor
				.getColumnIndex(COLUMN_ID));
    	this.newsId = cursor.getInt(cursor
				.getColumnIndex(COLUMN_NEWS_ID));
    }
    
    public ShortNews(JSONObject json) throws JSONException{
    	this.content = json.getString("content");
    	this.title = json.getString("title");
    	this.img = json.getString("img");
    	try {
			// If the text does not match DATE_FORMAT, the stack trace is printed and time stays 0.
			// The item is still built, with a zero timestamp, instead of the constructor failing.
			this.time = DATE_FORMAT.parse(json.getString("create_time")).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	this.newsId = json.getInt("id");
    }
    /**
	 * 对应类属性；
	 *@return
	 */
	public ContentValues toContentValues() {
		ContentValues o = new ContentValues();
		o.put(COLUMN_TITLE, title);
		o.put(COLUMN_CONTENT, content);
		o.put(COLUMN_IMG, img);
		o.put(COLUMN_CREATE_TIME, time);
		o.put(COLUMN_NEWS_ID, newsId);
		return o;
	}
}
