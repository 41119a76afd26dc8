/*
 * Holds a news item and converts it between server JSON, SQLite rows and Parcels. The two cursor
 * readers differ in that only toDetialNews reads the description and source columns. This matches
 * the split between toDetialContentValues, which writes those columns, and toSimpleContentValues,
 * which does not. JSON arrives in three shapes: list items through toNews, neighbouring items
 * through toNextOrPreNews, and a full item merged into an existing instance by toDetial. The
 * Parcel methods carry every field, including isStroe and the share URL, which are never stored in
 * a row.
 */
package cn.ixritia.mmi.facade608.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻实体
 * 
 */
public class News implements Parcelable {
	
	public static final String TABLE_NAME = "t_news";
	public static final String TABLE_NAME_STORE = "t_news_store";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SERVER_ID = "s_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_SUB_TITLE = "sub_title";
	public static final String COLUMN_LIST_IMG = "list_img";
	public static final String COLUMN_BANNER_IMG = "banner_img";
	public static final String COLUMN_CREATE_TIME = "create_time";
	public static final String COLUMN_NEWS_DESC = "desc";
	public static final String COLUMN_NEWS_SOURCE = "source";
	public static final String COLUMN_IF_BANNER = "is_banner";
	public static final String COLUMN_TYPE_ID = "type_id";
	public static final String COLUMN_STATE = "state";
	
	public int _id;
	public long s_id;
	public String title;
	public String subTitle;
	public String listImg;
	public String bannerImg;
	public String createTime;
	public String desc;
	public String source;
	public int ifBanner;
	public int typeId = -1;
	/**
	 * Defaults to -1. The shown code sets it only when reading a Parcel and writes it only to a
	 * Parcel.
	 */
	public int isStroe = -1;
	/**
	 * Written to the state column by both ContentValues builders, but neither cursor reader reads
	 * it back, so it is 0 after loading from a row.
	 */
	public int state = 0;
	
	/**
	 * Set only by toDetial from html5URL and carried through the Parcel; no ContentValues builder
	 * stores it.
	 */
	public String html5ForShareUrl;
	
	public static News toDetialNews(Cursor dataCursor) {
		// Reads every stored column except state. The cursor must sit on a row that includes the
		// desc and source columns.
		News news = new News();
		news._id = dataCursor.getInt(dataCursor.getColumnIndex(COLUMN_ID));
		news.s_id = dataCursor.getLong(dataCursor.getColumnIndex(COLUMN_SERVER_ID));
		news.title = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_TITLE));
		news.subTitle = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_SUB_TITLE));
		news.listImg = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_LIST_IMG));
		news.bannerImg = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_BANNER_IMG));
		news.createTime = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_CREATE_TIME));
		news.desc = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_NEWS_DESC));
		news.source = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_NEWS_SOURCE));
		news.ifBanner = dataCursor.getInt(dataCursor.getColumnIndex(COLUMN_IF_BANNER));
		news.typeId = dataCursor.getInt(dataCursor.getColumnIndex(COLUMN_TYPE_ID));
		return news;
	}
	
	public static News toNews(Cursor dataCursor) {
		// Skips desc and source, leaving them null, but is otherwise the same as toDetialNews.
		News news = new News();
		news._id = dataCursor.getInt(dataCursor.getColumnIndex(COLUMN_ID));
		news.s_id = dataCursor.getLong(dataCursor.getColumnIndex(COLUMN_SERVER_ID));
		news.title = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_TITLE));
		news.subTitle = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_SUB_TITLE));
		news.listImg = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_LIST_IMG));
		news.bannerImg = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_BANNER_IMG));
		news.createTime = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_CREATE_TIME));
		news.ifBanner = dataCursor.getInt(dataCursor.getColumnIndex(COLUMN_IF_BANNER));
		news.typeId = dataCursor.getInt(dataCursor.getColumnIndex(COLUMN_TYPE_ID));
		return news;
	}

	public static News toNews(JSONObject jsonObject) throws JSONException {
		// Key subtitle maps to subTitle, and ifbanner maps to ifBanner. typeId stays -1 because
		// the list JSON is not read for it, and any missing key throws JSONException.
		News news = new News();
		news.s_id = jsonObject.getLong("id");
		news.title = jsonObject.getString("title");
		news.subTitle = jsonObject.getString("subtitle");
		news.listImg = jsonObject.getString("list_img");
		news.bannerImg = jsonObject.getString("banner_img");
		news.createTime = jsonObject.getString("create_time");
		news.ifBanner = jsonObject.getInt("ifbanner");
		return news;
	}
	
	public static News toNextOrPreNews(JSONObject jsonObject) throws JSONException {
		// Reads description, source and type_id but no image or banner fields, so those stay null
		// or 0.
		News news = new News();
		news.s_id = jsonObject.getLong("id");
		news.title = jsonObject.getString("title");
		news.subTitle = jsonObject.getString("subtitle");
		news.createTime = jsonObject.getString("create_time");
		news.desc = jsonObject.getString("description");
		news.source = jsonObject.getString("source");
		news.typeId = jsonObject.getInt("type_id");
		return news;
	}

	public void toDetial(JSONObject entityItem) throws JSONException {
		// Fills this instance in place, and bannerImg, ifBanner and typeId keep their prior
		// values. Calling it on an object from toNews therefore keeps the banner fields it already
		// has. A missing key throws partway through, and the assignments made before it remain.
		createTime = entityItem.getString("create_time");
		desc = entityItem.getString("description");
		s_id = entityItem.getLong("id");
		source = entityItem.getString("source");
		title = entityItem.getString("title");
		
		listImg = entityItem.getString("list_img");
		subTitle = entityItem.getString("subtitle");
		html5ForShareUrl = entityItem.getString("html5URL");
	}

	public ContentValues toDetialContentValues() {
		// _id is omitted; every other stored column is written, including desc and source.
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_SERVER_ID, s_id);
		contentValues.put(COLUMN_TITLE, title);
		contentValues.put(COLUMN_SUB_TITLE, subTitle);
		contentValues.put(COLUMN_LIST_IMG, listImg);
		contentValues.put(COLUMN_BANNER_IMG, bannerImg);
		contentValues.put(COLUMN_CREATE_TIME, createTime);
		contentValues.put(COLUMN_NEWS_DESC, desc);
		contentValues.put(COLUMN_NEWS_SOURCE, source);
		contentValues.put(COLUMN_IF_BANNER, ifBanner);
		contentValues.put(COLUMN_TYPE_ID, typeId);
		contentValues.put(COLUMN_STATE, state);
		return contentValues;
	}
	
	public ContentValues toSimpleContentValues() {
		// Writes the same columns as toDetialContentValues minus desc and source, so those columns
		// are not set by this row.
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_SERVER_ID, s_id);
		contentValues.put(COLUMN_TITLE, title);
		contentValues.put(COLUMN_SUB_TITLE, subTitle);
		contentValues.put(COLUMN_LIST_IMG, listImg);
		contentValues.put(COLUMN_BANNER_IMG, bannerImg);
		contentValues.put(COLUMN_CREATE_TIME, createTime);
		contentValues.put(COLUMN_IF_BANNER, ifBanner);
		contentValues.put(COLUMN_TYPE_ID, typeId);
		contentValues.put(COLUMN_STATE, state);
		return contentValues;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads back in this exact order, so a field added here must be added at
		// the same position there.
		dest.writeInt(_id);
		dest.writeLong(s_id);
		dest.writeString(title);
		dest.writeString(subTitle);
		dest.writeString(listImg);
		dest.writeString(bannerImg);
		dest.writeString(createTime);
		dest.writeString(desc);
		dest.writeString(source);
		dest.writeInt(ifBanner);
		dest.writeInt(typeId);
		dest.writeInt(isStroe);
		dest.writeInt(state);
		dest.writeString(html5ForShareUrl);
	}
	
	public static final Creator<News> CREATOR = new Creator<News>() {

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}

		@Override
		public News createFromParcel(Parcel source) {
			News news = new News();
			news._id = source.readInt();
			news.s_id = source.readLong();
			news.title = source.readString();
			news.subTitle = source.readString();
			news.listImg = source.readString();
			news.bannerImg = source.readString();
			news.createTime = source.readString();
			news.desc = source.readString();
			news.source = source.readString();
			news.ifBanner = source.readInt();
			news.typeId = source.readInt();
			news.isStroe = source.readInt();
			news.state = source.readInt();
			news.html5ForShareUrl = source.readString();
			return news;
		}
	
	};

}
