/*
 * Represents one sub-menu entry and moves it between the child_menu table, server JSON,
 * ContentValues and Parcels. s_id carries the server's id, _id the local row id, and p_id is
 * stored in the column named by COLUMN_PARENT_ID.
 */
package cn.ixritia.mmi.facade608.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category model 子菜单栏目
 * @commond 子菜单类
 * 
 */
public class ChildMenu implements Parcelable {

    public static final String TABLE_NAME = "child_menu";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SERVER_ID = "s_id";
    public static final String COLUMN_PARENT_ID = "p_id";

    public int _id;
    public String name;

    public int s_id;
    public int p_id;

    public ChildMenu() {

    }

    public ChildMenu(Cursor c) {
        this._id = c.getInt(c.getColumnIndex(COLUMN_ID));
        this.s_id = c.getInt(c.getColumnIndex(COLUMN_SERVER_ID));
        this.p_id = c.getInt(c.getColumnIndex(COLUMN_PARENT_ID));

        this.name = c.getString(c.getColumnIndex(COLUMN_NAME));
    }

    /**
     * Only the server id and the name come from JSON; _id and p_id stay 0 until the caller sets
     * them, and toContentValues writes p_id exactly as held.
     */
    public ChildMenu(JSONObject data) throws JSONException {
        this.s_id = data.getInt("id");
        this.name = data.getString("name");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChildMenu> CREATOR = new Parcelable.Creator<ChildMenu>() {
        public ChildMenu createFromParcel(Parcel source) {
            // Reads fields in exactly the order writeToParcel writes them (_id, name, s_id, p_id);
            // changing one side without the other shifts every later value.
            ChildMenu menu = new ChildMenu();
            menu._id = source.readInt();
            menu.name = source.readString();
            menu.s_id = source.readInt();
            menu.p_id = source.readInt();
            return menu;
        }

        public ChildMenu[] newArray(int size) {
            return new ChildMenu[size];
        }
    };

    /**
     * _id is not put, so storing these values never sets the local row id from this object.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME, name);
        cv.put(COLUMN_SERVER_ID, s_id);
        cv.put(COLUMN_PARENT_ID, p_id);
        return cv;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(name);
        dest.writeInt(s_id);
        dest.writeInt(p_id);
    }

}
