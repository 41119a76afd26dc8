/*
 * Holds the single company profile record for the site and converts it between three forms: a row
 * of the t_about table read through a Cursor, a JSON object from the server, and ContentValues for
 * writing the row back. The logo list is held as a String array in memory but stored in one column
 * as JSON array text. toContentValues writes that text and the Cursor reader parses it again. Both
 * readers keep logo entries only up to the first one that fails StringUtil.notNullAndEmpty.
 */
package cn.ixritia.mmi.facade608.model;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixritia.mmi.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 * 
 * @category model
 * @commond 关于我们
 * 
 */
public class About {

    /** 表名 **/
    public static final String TABLE_NAME = "t_about";

    /** ID **/
    public static final String COLUMN_ID = "_id";
    /** site_id **/
    public static final String COLUMN_SITE_ID = "site_id";
    /** 企业名称 **/
    public static final String COLUMN_NAME = "company_name";
    /** 企业介绍 **/
    public static final String COLUMN_DESCRIPTION = "description";
    /** 地址 **/
    public static final String COLUMN_ADDRESS = "company_address";
    /** 电子邮箱 **/
    public static final String COLUMN_EMAIL = "email";
    /** lat **/
    public static final String COLUMN_LAT = "lat";
    /** lng **/
    public static final String COLUMN_LNG = "lng";
    /** logo **/
    public static final String COLUMN_LOGO = "logo";
    /** 电话 **/
    public static final String COLUMN_MOBILE = "mobile";
    /** 电话 **/
    public static final String COLUMN_TELEPHONE = "telephone";
    /** 手机网址 **/
    public static final String COLUMN_WAP = "wapurl";
    /** 电脑网址 **/
    public static final String COLUMN_WEB = "weburl";

    /** site_id **/
    public int site_id;
    /** 企业介绍 **/
    public String description;
    /** 电话 **/
    public String mobile;
    /** 企业名称 **/
    public String name;
    /** 电子邮箱 **/
    public String email;
    /** logo **/
    public String[] logos;
    /** address **/
    public String address;
    /** 电话 **/
    public String telephone;
    /** 手机网址 **/
    public String wap;
    /** 电脑网址 **/
    public String web;
    /** lat **/
    public String lat;
    /** lng **/
    public String lng;

    /**
     * 根据cursor得到About,需要移动cursor到第一行，否则只能得到默认About
     * 
     * @param cursor
     *            TABLE_NAME表
     * @return
     * @throws JSONException
     */
    public static About toAboutModel(Cursor cursor) throws JSONException {
        // Starts from a default About, so an empty cursor returns an object rather than null, with
        // site_id 0 and every string field and logos null.
        About about = new About();
        // Moves to the first row itself and reads only that row; any later rows are ignored.
        if (cursor.moveToFirst()) {
            about.site_id = cursor.getInt(cursor.getColumnIndex(COLUMN_SITE_ID));
            about.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            about.address = cursor.getString(cursor
                    .getColumnIndex(COLUMN_ADDRESS));
            about.description = cursor.getString(cursor
                    .getColumnIndex(COLUMN_DESCRIPTION));
            about.email = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL));
            about.lat = cursor.getString(cursor.getColumnIndex(COLUMN_LAT));
            about.lng = cursor.getString(cursor.getColumnIndex(COLUMN_LNG));

            // The column holds JSON array text as written by toContentValues. A value failing the
            // check leaves logos null, and text that is not a JSON array makes the JSONArray
            // constructor throw JSONException.
            String logo = cursor.getString(cursor.getColumnIndex(COLUMN_LOGO));
            if (StringUtil.notNullAndEmpty(logo)) {
                JSONArray logoJSON = new JSONArray(logo);
                // An empty array also leaves logos null instead of giving a zero-length array.
                if (logoJSON != null && logoJSON.length() > 0) {
                    List<String> logos = new ArrayList<String>();
                    for (int i = 0; i < logoJSON.length(); i++) {
                        String tmpLogo = logoJSON.getString(i);
                        if (StringUtil.notNullAndEmpty(tmpLogo)) {
                            logos.add(tmpLogo);
                        } else {
                            // Stops at the first entry that fails the check, so everything after
                            // it is dropped: if the second of three entries fails, logos holds
                            // only the first.
                            break;
                        }
                    }
                    about.logos = new String[logos.size()];
                    logos.toArray(about.logos);
                }
            }

            about.mobile = cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE));
            about.telephone = cursor.getString(cursor
                    .getColumnIndex(COLUMN_TELEPHONE));
            about.wap = cursor.getString(cursor.getColumnIndex(COLUMN_WAP));
            about.web = cursor.getString(cursor.getColumnIndex(COLUMN_WEB));
        }
        return about;
    }

    /**
     * 根据JSONObject得到关于About
     * 
     * @param object
     * @return
     * @throws JSONException
     */
    public static About toAboutModel(JSONObject object) throws JSONException {
        About about = new About();
        // Every key is required: getInt, getString and getJSONArray throw JSONException when a key
        // is missing, so one absent field aborts the whole conversion. The server's id becomes
        // site_id.
        about.site_id = object.getInt("id");
        about.name = object.getString("company_name");
        about.address = object.getString("company_address");
        about.description = object.getString("description");
        about.email = object.getString("email");
        about.lat = object.getString("lat");
        about.lng = object.getString("lng");

        // Same filtering as the Cursor reader: entries are kept up to the first one failing the
        // check, and an empty array leaves logos null.
        JSONArray logoJSON = object.getJSONArray("logo");
        if (logoJSON != null && logoJSON.length() > 0) {
            List<String> logos = new ArrayList<String>();
            for (int i = 0; i < logoJSON.length(); i++) {
                String logo = logoJSON.getString(i);
                if (StringUtil.notNullAndEmpty(logo)) {
                    logos.add(logo);
                } else {
                    break;
                }
            }
            about.logos = new String[logos.size()];
            logos.toArray(about.logos);
        }

        about.mobile = object.getString("mobile");
        // The server key is spelled telphone, unlike the telephone column the value is later
        // stored in.
        about.telephone = object.getString("telphone");
        about.wap = object.getString("wapurl");
        about.web = object.getString("weburl");
        return about;
    }

    /**
     * 得到ContentValues
     * 
     * @return
     */
    public ContentValues toContentValues() {
        // COLUMN_ID is never put, so the row's _id is not set from this object.
        ContentValues values = new ContentValues();
        values.put(COLUMN_SITE_ID, site_id);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_ADDRESS, address);
        values.put(COLUMN_DESCRIPTION, description);
        values.put(COLUMN_EMAIL, email);
        values.put(COLUMN_LAT, lat);
        values.put(COLUMN_LNG, lng);

        // With null or empty logos the logo column is left out of the values entirely, so an
        // update keeps whatever logo text is already stored.
        if (logos != null && logos.length > 0) {
            // Builds the JSON array text by hand: {"a","b"} becomes ["a","b"] and a single entry
            // {"a"} becomes ["a"]. Each entry is placed as-is between quotes, and the Cursor
            // reader parses this text back with JSONArray.
            StringBuilder sb = new StringBuilder("[\"");
            for (int i = 0; i < logos.length; i++) {
                sb.append(logos[i]);
                if (i == (logos.length - 1)) {
                    sb.append("\"]");
                } else {
                    sb.append("\",\"");
                }
            }
            values.put(COLUMN_LOGO, sb.toString());
        }

        values.put(COLUMN_MOBILE, mobile);
        values.put(COLUMN_TELEPHONE, telephone);
        values.put(COLUMN_WAP, wap);
        values.put(COLUMN_WEB, web);
        return values;
    }
}
