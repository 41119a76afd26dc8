/*
 * Maps an exhibition record between server JSON, SQLite rows and Android Parcels. List data
 * arrives through the static toExpo factories. Detail data is merged into an existing instance by
 * toExpoForDetial or toExpoDetial, so a full object is usually built in two steps. Three
 * ContentValues builders cover list rows, detail-only columns and a combined row. The image array
 * is flattened into one comma-joined column and split back on read, and the Parcel methods carry
 * every field, including the share URL that no database method stores.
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

/**
 * 展会实体
 *
 */
public class Expo implements Parcelable {
    public static final String TABLE_NAME = "t_expo";
    public static final String TABLE_NAME_STORE = "t_expo_store";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SERVER_ID = "s_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_LIST_IMG = "list_img";
    public static final String COLUMN_BANNER_IMG = "banner_img";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String COLUMN_END_TIME = "end_time";
    public static final String COLUMN_AREA_NAME = "area_name";
    public static final String COLUMN_IF_BANNER = "is_banner";
    public static final String COLUMN_TYPE_ID = "type_id";

    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LNG = "lng";
    public static final String COLUMN_OWNER = "owner";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_IMAGES = "imgs";/**数据库中添加一列数据，存储图片数组，这里多个图片以逗号隔开*/

    /**主键*/
    public int _id;
    /**服务器id*/
    public long s_id;
    /**标题*/
    public String title;
    /**列表页面图片*/
    public String listImg;
    /**详细页面图片*/
    public String bannerImg;
    /**开始时间*/
    public String startTime;
    /**结束时间*/
    public String endTime;
    /**城市名称*/
    public String areaName;
    /**
     * Share page URL, set from the detail JSON key html5URL. It travels through the Parcel, but no
     * ContentValues builder writes it, so it is lost after a database round trip.
     */
    public String html5ForShareUrl;
    /**是否是顶部banner*/
    public int ifBanner;
    /**数据类型*/
    public int typeId = -1;
    /**详细页字段，地址*/
    public String address;
    /**详细页字段，纬度*/
    public String lat;
    /**详细页字段，经度*/
    public String lng;
    /**详细页字段，主办方*/
    public String owner;
    /**详细页字段，描述*/
    public String description;
    /**详细页字段，图片组*/
    public String[] imgs;

    //解析JSON成Object
    public static Expo toExpo(JSONObject jsonObject) throws JSONException {
        // Every lookup uses a get method, so a missing or mistyped key throws JSONException and
        // the whole item fails. _id stays 0, typeId stays -1 and all detail fields stay null until
        // another method fills them.
        Expo expo = new Expo();
        expo.s_id = jsonObject.getLong("id");
        expo.title = jsonObject.getString("title");
        expo.listImg = jsonObject.getString("list_img");
        expo.bannerImg = jsonObject.getString("banner_img");
        expo.startTime = jsonObject.getString("start_time");
        expo.endTime = jsonObject.getString("end_time");
        expo.areaName = jsonObject.getString("area_name");
        expo.ifBanner = jsonObject.getInt("ifbanner");
        return expo;
    }

    //解析库表中Cursor成Object
    public static Expo toExpo(Cursor dataCursor) {
        Expo expo = new Expo();
        // The cursor must already sit on a row whose columns carry the names in the constants
        // above. Only list-level columns are read here; the detail columns are filled separately
        // by toExpoDetial.
        expo._id = dataCursor.getInt(dataCursor.getColumnIndex(COLUMN_ID));
        expo.s_id = dataCursor.getLong(dataCursor.getColumnIndex(COLUMN_SERVER_ID));
        expo.title = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_TITLE));
        expo.listImg = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_LIST_IMG));
        expo.bannerImg = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_BANNER_IMG));
        expo.startTime = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_START_TIME));
        expo.endTime = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_END_TIME));
        expo.areaName = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_AREA_NAME));
        expo.ifBanner = dataCursor.getInt(dataCursor.getColumnIndex(COLUMN_IF_BANNER));
        expo.typeId = dataCursor.getInt(dataCursor.getColumnIndex(COLUMN_TYPE_ID));
        return expo;
    }

    public static Expo toExpo(Cursor dataCursor, int typeId) {
        // Same mapping as the single-argument form, except that typeId comes from the caller, so
        // the type_id column is never read and need not be in the query.
        Expo expo = new Expo();
        expo._id = dataCursor.getInt(dataCursor.getColumnIndex(COLUMN_ID));
        expo.s_id = dataCursor.getLong(dataCursor.getColumnIndex(COLUMN_SERVER_ID));
        expo.title = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_TITLE));
        expo.listImg = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_LIST_IMG));
        expo.bannerImg = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_BANNER_IMG));
        expo.startTime = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_START_TIME));
        expo.endTime = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_END_TIME));
        expo.areaName = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_AREA_NAME));
        expo.ifBanner = dataCursor.getInt(dataCursor.getColumnIndex(COLUMN_IF_BANNER));
        expo.typeId = typeId;
        return expo;
    }

    //组成ContentValues库表缓存
    public ContentValues toContentValues(){
        // _id and all detail fields are left out, so the row holds only what the list JSON
        // supplies. A typeId still at its default is stored as -1.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_SERVER_ID, s_id);
        contentValues.put(COLUMN_TITLE, title);
        contentValues.put(COLUMN_LIST_IMG, listImg);
        contentValues.put(COLUMN_BANNER_IMG, bannerImg);
        contentValues.put(COLUMN_START_TIME, startTime);
        contentValues.put(COLUMN_END_TIME, endTime);
        contentValues.put(COLUMN_AREA_NAME, areaName);
        contentValues.put(COLUMN_IF_BANNER, ifBanner);
        contentValues.put(COLUMN_TYPE_ID, typeId);
        return contentValues;
    }

    public ContentValues toDetialContentValues(){
        // Writes the detail columns plus title, times and area name. It carries no s_id, _id or
        // list image columns, so by itself it does not say which record the row belongs to.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ADDRESS, address);
        contentValues.put(COLUMN_TITLE, title);
        contentValues.put(COLUMN_START_TIME, startTime);
        contentValues.put(COLUMN_END_TIME, endTime);
        contentValues.put(COLUMN_AREA_NAME, areaName);
        contentValues.put(COLUMN_LAT, lat);
        contentValues.put(COLUMN_LNG, lng);
        contentValues.put(COLUMN_OWNER, owner);
        contentValues.put(COLUMN_DESC, description);
        // Each URL is followed by a comma, so an array of a and b becomes "a,b,". A null or empty
        // array leaves the images column out of the values altogether.
        if(imgs != null && imgs.length > 0){
            StringBuilder builder = new StringBuilder();
            for(String str : imgs){
                builder.append(str).append(",");
            }
            contentValues.put(COLUMN_IMAGES, builder.toString());
        }
        return contentValues;
    }

    public void toExpoDetial(Cursor dataCursor){
        // Fills detail fields into this instance from a row the caller has positioned; list fields
        // such as title and s_id are not touched.
        address = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_ADDRESS));
        lat = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_LAT));
        lng = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_LNG));
        description = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_DESC));
        owner = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_OWNER));
        String images = dataCursor.getString(dataCursor.getColumnIndex(COLUMN_IMAGES));
        // Only a value that StringUtil.notNullAndEmpty accepts is split; otherwise imgs keeps
        // whatever it held before. String.split drops trailing empty strings, so the stored "a,b,"
        // comes back as two entries, not three.
        if(StringUtil.notNullAndEmpty(images)){
            imgs = images.split(",");
        }
    }

    public void toExpoForDetial(JSONObject jsonObject) throws JSONException {
        // Overwrites title, times and area name as well as the detail fields, while s_id, listImg,
        // bannerImg, ifBanner and typeId keep their values. Any missing key, html5URL included,
        // throws JSONException, and the fields assigned before it stay changed.
        address = jsonObject.getString("address");
        areaName = jsonObject.getString("area_name");
        startTime = jsonObject.getString("start_time");
        description = jsonObject.getString("description");
        endTime = jsonObject.getString("end_time");
        lat = jsonObject.getString("lat");
        lng = jsonObject.getString("lng");
        owner = jsonObject.getString("owner");
        title = jsonObject.getString("title");
        html5ForShareUrl = jsonObject.getString("html5URL");

        // getJSONArray throws JSONException when imgs is absent or is not an array.
        JSONArray array = jsonObject.getJSONArray("imgs");
        if(array != null && array.length() > 0){
            List<String> list = new ArrayList<String>();
            // Copying stops at the first entry StringUtil.notNullAndEmpty rejects, so later
            // entries are dropped even if they are usable. An empty array skips this block and
            // leaves imgs unchanged.
            for(int i=0; i<array.length(); i++){
                String img = array.getString(i);
                if(StringUtil.notNullAndEmpty(img)){
                    list.add(img);
                }else{
                    break;
                }
            }
            // The array is sized from the kept entries, so it can be shorter than the JSON array.
            imgs = new String[list.size()];
            list.toArray(imgs);
        }
    }

    public ContentValues toStoreDetialContentValues(){
        // Combines the columns of toContentValues and toDetialContentValues into one row, so a
        // single insert holds both list and detail data. _id and html5ForShareUrl are still left
        // out.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_SERVER_ID, s_id);
        contentValues.put(COLUMN_TITLE, title);
        contentValues.put(COLUMN_LIST_IMG, listImg);
        contentValues.put(COLUMN_BANNER_IMG, bannerImg);
        contentValues.put(COLUMN_IF_BANNER, ifBanner);
        contentValues.put(COLUMN_TYPE_ID, typeId);

        contentValues.put(COLUMN_ADDRESS, address);
        contentValues.put(COLUMN_START_TIME, startTime);
        contentValues.put(COLUMN_END_TIME, endTime);
        contentValues.put(COLUMN_AREA_NAME, areaName);
        contentValues.put(COLUMN_LAT, lat);
        contentValues.put(COLUMN_LNG, lng);
        contentValues.put(COLUMN_OWNER, owner);
        contentValues.put(COLUMN_DESC, description);
        // Uses the same trailing-comma join as toDetialContentValues, which toExpoDetial splits
        // back into an array.
        if(imgs != null && imgs.length > 0){
            StringBuilder builder = new StringBuilder();
            for(String str : imgs){
                builder.append(str).append(",");
            }
            contentValues.put(COLUMN_IMAGES, builder.toString());
        }
        return contentValues;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that createFromParcel reads back one for one. A
        // field added here must be read at the same position there, or every later value shifts.
        dest.writeInt(_id);
        dest.writeLong(s_id);
        dest.writeString(title);
        dest.writeString(listImg);
        dest.writeString(bannerImg);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(areaName);
        dest.writeInt(ifBanner);
        dest.writeInt(typeId);

        dest.writeString(address);
        dest.writeString(description);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(owner);
        // A null imgs is written as a null marker, which readArray turns back into null.
        dest.writeArray(imgs);
        dest.writeString(html5ForShareUrl);
    }

    /**
     * Parcelable requires this static field to rebuild Expo instances from a Parcel.
     */
    public static final Creator<Expo> CREATOR = new Creator<Expo>() {
        @Override
        public Expo createFromParcel(Parcel source) {
            Expo expo = new Expo();
            expo._id = source.readInt();
            expo.s_id = source.readLong();
            expo.title = source.readString();
            expo.listImg = source.readString();
            expo.bannerImg = source.readString();
            expo.startTime = source.readString();
            expo.endTime = source.readString();
            expo.areaName = source.readString();
            expo.ifBanner = source.readInt();
            expo.typeId = source.readInt();

            expo.address = source.readString();
            expo.description = source.readString();
            expo.lat = source.readString();
            expo.lng = source.readString();
            expo.owner = source.readString();
            // readArray always yields an Object[], so copy into a String[]
            Object[] images = source.readArray(String.class.getClassLoader());
            // The check keeps imgs null, rather than an empty array, when no array was written.
            if (images != null) {
                expo.imgs = new String[images.length];
                System.arraycopy(images, 0, expo.imgs, 0, images.length);
            }
            expo.html5ForShareUrl = source.readString();
            return expo;
        }

        @Override
        public Expo[] newArray(int size) {
            return new Expo[size];
        }
    };

}
