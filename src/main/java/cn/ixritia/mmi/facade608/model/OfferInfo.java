/*
 * Converts an offer between server JSON, SQLite rows (read from a Cursor, written as
 * ContentValues) and an Android Parcel. List fields (server id, title, company name, banner,
 * banner flag, type) come from the JSON constructor or toOfferInfo. Detail fields (company id,
 * content, time, images, html5URL) are filled into the same object later by toDetialInfo or
 * toDetialOfferInfo. The image list is kept in one column as a comma-joined string and split again
 * when read.
 */
package cn.ixritia.mmi.facade608.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cn.ixritia.mmi.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferInfo implements Parcelable {

	/**
	 * Local row key. It is read from the cursor and carried through the parcel, but no
	 * ContentValues method here writes it.
	 */
	public int _id;
	/** 服务器ID；*/

	public long s_id;
	/**信息标题；*/
	public String title;
	/** 公司名称;*/
	public String companyName;
	/**bannerImg；*/
	public String bannerImg;
	/** 是否banner展示；*/
	public int ifBanner;
	/** 信息类型；*/
	public int type;
	/**公司Id；*/
	public long companyId;
	/** 详细；*/
	public String content;
	/** 时间;*/
	public String createTime;
	/** 信息详情中使用,详情图片列表；*/
	public String[] imgs;
	/**
	 * Set only by toDetialInfo. No ContentValues or parcel method here carries it, so an object
	 * rebuilt from the database or a parcel has it null.
	 */
	public String html5URL;
	
	public static final String TABLE_NAME = "t_offer_info";
	public static final String TABLE_NAME_STORE = "t_offer_info_store";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SERVER_ID = "s_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_COMPANY_ID = "company_id";
	public static final String COLUMN_COMPANY_NAME = "company_name";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_BANNER_IMG = "banner_img";
	public static final String COLUMN_IF_BANNER = "is_banner";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_CREATE_TIME = "create_time";
	public static final String COLUMN_IMGS = "imgs";

	public OfferInfo() {
		super();
	}

	/**
	 * Every key read here must exist with a fitting type, or org.json throws JSONException and no
	 * object is built. Detail fields stay at their defaults.
	 */
	public OfferInfo(JSONObject json) throws JSONException {
		super();
		s_id = json.getLong("id");
		title = json.getString("title");
		companyName = json.getString("company_name");
		bannerImg = json.getString("banner_img");
		ifBanner = json.getInt("ifbanner");
		type = json.getInt("type");
	}
	
	/**
	 * The cursor must be on a row whose projection has all these columns. Only list columns are
	 * read; call toDetialOfferInfo on the result to add the detail columns.
	 */
	public static OfferInfo toOfferInfo(Cursor cursor){
		OfferInfo o = new OfferInfo();
		o._id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		o.s_id = cursor.getLong(cursor.getColumnIndex(COLUMN_SERVER_ID));
		o.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
		o.content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
		o.companyName = cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_NAME));
		o.bannerImg = cursor.getString(cursor.getColumnIndex(COLUMN_BANNER_IMG));
		o.ifBanner = cursor.getInt(cursor.getColumnIndex(COLUMN_IF_BANNER));
		o.type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
		return o;
	}

	/**
	 * 对应Model类属性
	 */
	public ContentValues toContentValues() {
		ContentValues o = new ContentValues();
		o.put(COLUMN_SERVER_ID, s_id);
		o.put(COLUMN_TITLE, title);
		o.put(COLUMN_COMPANY_NAME, companyName);
		o.put(COLUMN_BANNER_IMG, bannerImg);
		o.put(COLUMN_IF_BANNER, ifBanner);
		o.put(COLUMN_TYPE, type);
		return o;
	}
	
	/**
	 * 供更新使用的contentValues；
	 */
	public ContentValues toUpdateContentValues() {
		ContentValues o = new ContentValues();
		o.put(COLUMN_SERVER_ID, s_id);
		o.put(COLUMN_TITLE, title);
		o.put(COLUMN_COMPANY_NAME, companyName);
		o.put(COLUMN_BANNER_IMG, bannerImg);
		o.put(COLUMN_IF_BANNER, ifBanner);
		o.put(COLUMN_TYPE, type);
		return o;
	}
	
	/**
	 * 信息详情；对应contentValues；
	 */
	public ContentValues toDetialContentValues() {
		// Only detail columns are put here, so an update with these values leaves the row's list
		// columns as they were.
		ContentValues o = new ContentValues();
		o.put(COLUMN_COMPANY_ID, companyId);
		o.put(COLUMN_COMPANY_NAME, companyName);
		o.put(COLUMN_CONTENT, content);
		o.put(COLUMN_CREATE_TIME, createTime);
		// Images are joined with a trailing comma, so {"a.jpg","b.jpg"} becomes "a.jpg,b.jpg,",
		// and String.split drops the trailing empty piece when it is read back. If imgs is null or
		// empty the key is omitted, and an update keeps the stored list.
		if(imgs != null && imgs.length > 0){
			StringBuilder sb = new StringBuilder();
			for (String img : imgs) {
				sb.append(img).append(",");
			}
			o.put(COLUMN_IMGS, sb.toString());
		}
		return o;
	}
	
	/**
	 * 从服务器获取信息详情设置；
	 *@param json
	 */
	public void toDetialInfo(JSONObject json) throws JSONException{
		// Mutates this object, so list fields set earlier survive. If any key, including html5URL
		// or imgs, is missing, JSONException is thrown after the earlier fields have already
		// changed.
		companyId = json.getLong("company_id");
		companyName = json.getString("company_name");
		content = json.getString("content");
		createTime = json.getString("create_time");
		html5URL = json.getString("html5URL");
		JSONArray jsonArray = json.getJSONArray("imgs");
		if(jsonArray != null && jsonArray.length() > 0){
			List<String> imgList = new ArrayList<String>();
			// Collection stops at the first entry StringUtil.notNullAndEmpty rejects, so
			// ["a","","b"] yields {"a"}. If the first entry is rejected, imgs becomes an empty
			// array, not null.
			for(int i = 0; i < jsonArray.length(); i++){
				String str = jsonArray.getString(i);
				if(StringUtil.notNullAndEmpty(str)){
					imgList.add(str);
				}else{
					break;
				}
			}
			imgs = new String[imgList.size()];
			imgList.toArray(imgs);
		}
	}
	
	/**
	 * 详情;本地数据库中获取的详情，对应Model类属性；
	 *@param cursor
	 */
	public void toDetialOfferInfo(Cursor cursor){
		// Fills only the detail fields of an existing object from the current row; _id, s_id and
		// the list fields are not read.
		companyName = cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_NAME));
		companyId = cursor.getLong(cursor.getColumnIndex(COLUMN_COMPANY_ID));
		content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
		createTime = cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_TIME));
		String imgStr = cursor.getString(cursor.getColumnIndex(COLUMN_IMGS));
		// A null or empty column leaves imgs with whatever value it already had.
		if(StringUtil.notNullAndEmpty(imgStr)){
			imgs = imgStr.split(",");
		}
	}
	
	/**
	 * 收藏详情内容list信息和detial中所有的信息；
	 */
	public ContentValues toStoreDetialContentValues() {
		// Combines the list columns of toContentValues with the detail columns of
		// toDetialContentValues so one row holds the whole record. html5URL is not included.
		ContentValues o = new ContentValues();
		//info信息;
		o.put(COLUMN_SERVER_ID, s_id);
		o.put(COLUMN_TITLE, title);
		o.put(COLUMN_COMPANY_NAME, companyName);
		o.put(COLUMN_BANNER_IMG, bannerImg);
		o.put(COLUMN_IF_BANNER, ifBanner);
		o.put(COLUMN_TYPE, type);
		//detial信息；
		o.put(COLUMN_COMPANY_ID, companyId);
		o.put(COLUMN_CONTENT, content);
		o.put(COLUMN_CREATE_TIME, createTime);
		if(imgs != null && imgs.length > 0){
			StringBuilder sb = new StringBuilder();
			for (String img : imgs) {
				sb.append(img).append(",");
			}
			o.put(COLUMN_IMGS, sb.toString());
		}
		return o;
	}
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them, since a Parcel holds no
	 * field names. A new field must go at the same position in both.
	 */
	public static final Parcelable.Creator<OfferInfo> CREATOR = new Parcelable.Creator<OfferInfo>(){

		@Override
		public OfferInfo createFromParcel(Parcel source) {
			OfferInfo o = new OfferInfo();
			o._id = source.readInt();
			o.s_id = source.readLong();
			o.title = source.readString();
			o.companyName = source.readString();
			o.bannerImg = source.readString();
			o.ifBanner = source.readInt();
			o.type = source.readInt();
			o.companyId = source.readLong();
			o.content = source.readString();
			o.createTime = source.readString();
			// readArray返回Object[]，需复制为String[]
			Object[] imgArray = source.readArray(String.class.getClassLoader());
			if (imgArray != null) {
				o.imgs = new String[imgArray.length];
				System.arraycopy(imgArray, 0, o.imgs, 0, imgArray.length);
			}
			return o;
		}

		@Override
		public OfferInfo[] newArray(int size) {
			return new OfferInfo[size];
		}
		
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeLong(s_id);
		dest.writeString(title);
		dest.writeString(companyName);
		dest.writeString(bannerImg);
		dest.writeInt(ifBanner);
		dest.writeInt(type);
		dest.writeLong(companyId);
		dest.writeString(content);
		dest.writeString(createTime);
		dest.writeArray(imgs);
	}
}
