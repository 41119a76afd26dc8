/*
 * Holds one main menu entry and converts it between server JSON, a database row and a Parcel. The
 * JSON constructor and cursorToMenu fill the same fields, and toContentValues writes them back for
 * storage. The Parcel pair copies all seven fields in one fixed order.
 */
package cn.ixritia.mmi.facade608.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>主菜单表</p>
 */
public class MainMenu implements Parcelable {
	public static final String TABLE_NAME = "t_main_menu";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_SERVER_ID = "s_id";
	public static final String COLUMN_TYPE_ID = "type_id";
	
	/**
	 * Local row key. It is set only from the cursor or the Parcel, never from JSON, and
	 * toContentValues does not include it.
	 */
	public int _id;
	/**菜单名称*/
	public String name;
	/**菜单图标*/
	public String icon;
	/**服务器ID*/
	public int s_id;
	/**模块类型*/
	public int type_id;
	/**是否是跳转网页*/
	public int is_outside_link = 0;

	public int templet_id;
	
	public MainMenu(){}
	
	public MainMenu(JSONObject jsonObject) throws JSONException{
		// JSON key id maps to s_id, and module_type_id maps to type_id. Each get call throws
		// JSONException on a missing key, so one bad entry fails the whole constructor.
		name = jsonObject.getString("name");
		icon = jsonObject.getString("icon");
		s_id= jsonObject.getInt("id");
		type_id = jsonObject.getInt("module_type_id");
		is_outside_link = jsonObject.getInt("is_outside_link");
		templet_id = jsonObject.getInt("templet_id");
	}
	
	public static MainMenu cursorToMenu(Cursor cursor){
		MainMenu menu = new MainMenu();
		menu._id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		menu.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		menu.icon = cursor.getString(cursor.getColumnIndex(COLUMN_ICON));
		menu.s_id = cursor.getInt(cursor.getColumnIndex(COLUMN_SERVER_ID));
		menu.type_id = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE_ID));
		// These two columns are named by string literals instead of constants. The same strings
		// appear in toContentValues, and the two places must stay in step.
		menu.is_outside_link = cursor.getInt(cursor.getColumnIndex("is_outside_link"));
		menu.templet_id = cursor.getInt(cursor.getColumnIndex("templet_id"));
		return menu;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads in this exact order, so reordering either side corrupts every
		// later field.
		dest.writeInt(_id);
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeInt(s_id);
		dest.writeInt(type_id);
		dest.writeInt(is_outside_link);
		dest.writeInt(templet_id);
	}
	
	public static final Creator<MainMenu> CREATOR = new Creator<MainMenu>() {

		@Override
		public MainMenu[] newArray(int size) {
			return new MainMenu[size];
		}

		@Override
		public MainMenu createFromParcel(Parcel source) {
			MainMenu menu = new MainMenu();
			menu._id = source.readInt();
			menu.name = source.readString();
			menu.icon = source.readString();
			menu.s_id = source.readInt();
			menu.type_id = source.readInt();
			menu.is_outside_link = source.readInt();
			menu.templet_id = source.readInt();
			return menu;
		}
	
	};

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_ICON, icon);
		values.put(COLUMN_SERVER_ID, s_id);
		values.put(COLUMN_TYPE_ID, type_id);
		values.put("is_outside_link", is_outside_link);
		values.put("templet_id", templet_id);
		return values;
	}

}
