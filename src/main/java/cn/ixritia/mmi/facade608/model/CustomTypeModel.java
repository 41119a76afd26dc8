/*
 * Holds one entry of a custom template module and maps it between the customtype table, server
 * JSON, ContentValues and Parcels. The columns use different names from the fields: name is stored
 * as title, subhead as subtitle, is_banner as is_headline and index as sequence. moduleType and
 * subType are not read from the JSON; the caller passes them in, and they are stored with each
 * row.
 */
package cn.ixritia.mmi.facade608.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category Model 
 * @commond 自定义模板
 * 
 */
public class CustomTypeModel implements Parcelable {
	public static final String TABLE_NAME = "customtype";
	public int moduleType;
	public int subType;
	/**
	 * Server id, stored in a column literally named id rather than an _id column.
	 */
	public int id;
	/** 标题 **/
	public String name;
	/** 副标题 **/
	public String subhead;
	/** 列表页图片 **/
	public String img;
	/** 轮播图片 **/
	public String headline_img;
	/** 内容描述 **/
	public String content;
	/** 是否是头条 **/
	public int is_banner;
	/** 排序顺序 **/
	public int index;

	public CustomTypeModel() {
	}

	/**
	 * Reads the columns by their stored names (title, subtitle, is_headline, sequence); the cursor
	 * must already be positioned on a row.
	 */
	public CustomTypeModel(Cursor c) {
		this.moduleType = c.getInt(c.getColumnIndex("moduleType"));
		this.subType = c.getInt(c.getColumnIndex("subType"));
		this.name = c.getString(c.getColumnIndex("title"));
		this.subhead = c.getString(c.getColumnIndex("subtitle"));
		this.img = c.getString(c.getColumnIndex("img"));
		this.headline_img = c.getString(c.getColumnIndex("headline_img"));
		this.content = c.getString(c.getColumnIndex("content"));
		this.id = c.getInt(c.getColumnIndex("id"));
		this.is_banner = c.getInt(c.getColumnIndex("is_headline"));
		this.index = c.getInt(c.getColumnIndex("sequence"));
	}

	/**
	 * content is not read from JSON, so it stays null here and toContentValue stores null for it
	 * unless it is set afterwards. Each key that is read is required; a missing one throws
	 * JSONException.
	 */
	public CustomTypeModel(JSONObject data, int moduleType, int subType) throws JSONException {
		this.moduleType = moduleType;
		this.subType = subType;
		this.name = data.getString("name");
		this.subhead = data.getString("subhead");
		this.img = data.getString("img");
		this.headline_img = data.getString("headline_img");
		this.id = data.getInt("id");
		this.is_banner = data.getInt("is_headline");
		this.index = data.getInt("sequence");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<CustomTypeModel> CREATOR = new Parcelable.Creator<CustomTypeModel>() {
		public CustomTypeModel createFromParcel(Parcel source) {
			// Reads in the same order writeToParcel writes, with content last; both sides must
			// change together or every later field is read from the wrong slot.
			CustomTypeModel cus = new CustomTypeModel();
			cus.moduleType = source.readInt();
			cus.subType = source.readInt();
			cus.name = source.readString();
			cus.subhead = source.readString();
			cus.img = source.readString();
			cus.headline_img = source.readString();
			cus.id = source.readInt();
			cus.is_banner = source.readInt();
			cus.index = source.readInt();
			cus.content = source.readString();
			return cus;
		}

		public CustomTypeModel[] newArray(int size) {
			return new CustomTypeModel[size];
		}
	};

	/**
	 * Every field, including id and content, is put under its column name, so the values cover the
	 * whole row as the Cursor constructor reads it.
	 */
	public ContentValues toContentValue() {
		ContentValues cv = new ContentValues();
		cv.put("moduleType", moduleType);
		cv.put("subType", subType);
		cv.put("title", name);
		cv.put("subtitle", subhead);
		cv.put("img", img);
		cv.put("headline_img", headline_img);
		cv.put("content", content);
		cv.put("id", id);
		cv.put("is_headline", is_banner);
		cv.put("sequence", index);
		return cv;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(moduleType);
		dest.writeInt(subType);
		dest.writeString(name);
		dest.writeString(subhead);
		dest.writeString(img);
		dest.writeString(headline_img);
		dest.writeInt(id);
		dest.writeInt(is_banner);
		dest.writeInt(index);
		dest.writeString(content);
	}
}
