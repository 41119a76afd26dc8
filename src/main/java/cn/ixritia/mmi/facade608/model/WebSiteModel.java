/*
 * Maps one website entry between server JSON, a cursor row and ContentValues for the "website"
 * table, using literal column names that must match between the cursor constructor and
 * toContentValue.
 */
package cn.ixritia.mmi.facade608.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSiteModel {
	
	public int moduleType;
	public int subType;
	public String title;
	public String icon;
	public String content;
	public String website;
	/**
	 * Stored in the "sequence" column and read from the JSON key of the same name.
	 */
	public int index;
	
	public static final String TABLE_NAME = "website";
	
	/**
	 * Every column read here must be in the cursor's projection.
	 */
	public WebSiteModel(Cursor cursor){
		moduleType = cursor.getInt(cursor
				.getColumnIndex("moduleType"));
		subType = cursor.getInt(cursor
				.getColumnIndex("subType"));
		title = cursor.getString(cursor
				.getColumnIndex("title"));
		content = cursor.getString(cursor
				.getColumnIndex("content"));
		website = cursor.getString(cursor
				.getColumnIndex("website"));
		icon = cursor.getString(cursor
				.getColumnIndex("icon"));
		index = cursor.getInt(cursor
				.getColumnIndex("sequence"));
	}
	
	/**
	 * moduleType and subType come from the caller, not the JSON. The JSON keys name, subhead, url
	 * and img become title, content, website and icon.
	 */
	public WebSiteModel(JSONObject json, int moduleType, int subType) throws JSONException{
		this.moduleType = moduleType;
		this.subType = subType;
		this.title = json.getString("name");
		this.content = json.getString("subhead");
		this.website = json.getString("url");
		this.icon = json.getString("img");
		this.index = json.getInt("sequence");
	}
	
	public ContentValues toContentValue(){
		ContentValues contentValues = new ContentValues();
		contentValues.put("moduleType", moduleType);
		contentValues.put("subType", subType);
		contentValues.put("title", title);
		contentValues.put("content", content);
		contentValues.put("website", website);
		contentValues.put("icon", icon);
		contentValues.put("sequence", index);
		return contentValues;
	}
}
