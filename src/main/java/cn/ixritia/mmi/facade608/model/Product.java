/*
 * Converts product data between server JSON, SQLite rows and an Android Parcel at three levels. A
 * type holds server id, name and icon. A list entry adds company name, banner, summary, flags and
 * parent id. A detail adds company id, description, price, images and html5URL. Static factories
 * build a new Product from one source, while toProductDetialForModel fills detail fields into an
 * existing object so its list fields survive. Images are stored in one column as a comma-joined
 * string and split when read back.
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

public class Product implements Parcelable {
	// 产品类型
	public int _id;
	/**
	 * Server id, taken from the JSON key "id" by toProductType, toCompanyProduct and
	 * toProductList(JSONObject), but not by toProductDetial or toProductDetialForModel.
	 */
	public long s_id; // 服务器ID；
	public String name; // 产品名称；
	public String listImg; // 列表图；
	/**
	 * No JSON method here sets it, so it comes only from a cursor, the parcel or direct
	 * assignment.
	 */
	public long p_id; // 父级ID
	
	// 产品列表；
	public String companyName; // 列表中使用，公司名称;
	public String bannerImg; // 列表中使用,banner图片；
	public String summary; // 列表中使用,摘要；
	public int ifBanner; // 列表中使用,是否使用banner图片显示；
	public int isVip;//list中使用是否是vip展示
	
	// 产品详情；
	public String[] imgs; // 详情图片；
	public long companyId; // 详情中使用，公司信息ID；
	public String description; // 详情中使用，描述；
	public String price; // 详情中使用，价格
	
	/**
	 * Set only by toProductDetialForModel; no ContentValues method and not the parcel writes it.
	 */
	public String html5URL;

	/* 数据表名 */
	// 数据库表一：关于产品类型的数据库表
	public static final String TABLE_NAME = "t_product_type";
	// 数据库表二：关于具体的类型下的信息的详细内容的表；
	public static final String TABLE_NAME_DETIAL = "t_product_detial";
	public static final String TABLE_NAME_DETIAL_STORE = "t_product_detial_store";

	// 关于产品类型的属性列名；
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SERVER_ID = "s_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_LIST_IMG = "list_img";
	public static final String COLUMN_IS_STORE = "is_store";
	public static final String COLUMN_PARENT_ID = "parent_id";
	// 关于产品列表;
	public static final String COLUMN_COMPANY_NAME = "company_name";
	public static final String COLUMN_BANNER_IMG = "banner_img";
	public static final String COLUMN_SUMMARY = "summary";
	public static final String COLUMN_IF_BANNER = "is_banner";
	// 产品详情；
	public static final String COLUMN_COMPANY_ID = "company_id";
	public static final String COLUMN_DESC = "desc";
	public static final String COLUMN_IS_VIP = "is_vip";
	public static final String COLUMN_IMGS = "imgs";
	public static final String COLUMN_PRICE = "price";

	public Product() {
	}
	
	/**
	 * 供产品类型的列表使用；从服务器获得的信息；
	 *@param json
	 *@return
	 *@throws JSONException
	 */
	public static Product toProductType(JSONObject json) throws JSONException {
		// The server's "icon" key lands in listImg, the same field that the list and company forms
		// fill from "list_img".
		Product o = new Product();
		o.s_id= json.getLong("id");
		o.name = json.getString("name");
		o.listImg = json.getString("icon");
		return o;
	}

	/**
	 * list列表使用；供产品类型的列表使用
	 *@param cursor
	 *@return
	 */
	public static Product toProductType(Cursor cursor) {
		// The cursor must be on a row whose projection has these four columns; every other field
		// stays at its default.
		Product o = new Product();
		o._id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		o.s_id = cursor.getLong(cursor.getColumnIndex(COLUMN_SERVER_ID));
		o.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		o.listImg = cursor.getString(cursor.getColumnIndex(COLUMN_LIST_IMG));
		return o;
	}

	/**
	 * 对应类属性；
	 *@return
	 */
	public ContentValues toTypeContentValues() {
		ContentValues o = new ContentValues();
		o.put(COLUMN_SERVER_ID, s_id);
		o.put(COLUMN_NAME, name);
		o.put(COLUMN_LIST_IMG, listImg);
		return o;
	}

	
	/**
	 * 解析公司产品信息；
	 *@param json
	 *@return
	 */
	public static Product toCompanyProduct(JSONObject json) throws JSONException{
		// Company name, banner and flags are not read here and stay null or 0.
		// toCompanyProductContentValues then writes companyName as null unless the caller sets it
		// first.
		Product o = new Product();
		o.s_id = json.getLong("id");
		o.name = json.getString("name");
		o.listImg = json.getString("list_img");

		o.summary = json.getString("summary");
		o.price = json.getString("price");
		return o;
	} 
	
	/**
	 * form《公司产品列表的对应数据库表及产品的信息列表》的属性；
	 *@return
	 */
	public ContentValues toCompanyProductContentValues(){
		// Unlike toListContentValues, this omits banner, flags and parent id. The price parsed by
		// toCompanyProduct is not stored either.
		ContentValues o = new ContentValues();
		o.put(COLUMN_SERVER_ID, s_id);
		o.put(COLUMN_NAME, name);
		o.put(COLUMN_COMPANY_NAME, companyName);
		o.put(COLUMN_LIST_IMG, listImg);
		o.put(COLUMN_SUMMARY, summary);
		return o;
	}

	/**
	 * 列表使用；供产品列表使用
	 *@param cursor
	 *@return
	 */
	public static Product toProductList(Cursor cursor) {
		// Reads the list columns plus is_vip and parent_id, and all of them must be in the
		// projection. Detail fields stay unset.
		Product o = new Product();
		o._id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		o.s_id = cursor.getLong(cursor.getColumnIndex(COLUMN_SERVER_ID));
		o.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		o.companyName = cursor.getString(cursor
				.getColumnIndex(COLUMN_COMPANY_NAME));
		o.listImg = cursor.getString(cursor.getColumnIndex(COLUMN_LIST_IMG));
		o.bannerImg = cursor.getString(cursor.getColumnIndex(COLUMN_BANNER_IMG));
		o.summary = cursor.getString(cursor.getColumnIndex(COLUMN_SUMMARY));
		o.ifBanner = cursor.getInt(cursor.getColumnIndex(COLUMN_IF_BANNER));
		o.isVip = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_VIP));
		o.p_id = cursor.getLong(cursor.getColumnIndex(COLUMN_PARENT_ID));
		return o;
	}

	/**
	 * 对应类属性；
	 *@return
	 */
	public ContentValues toListContentValues() {
		ContentValues o = new ContentValues();
		o.put(COLUMN_SERVER_ID, s_id);
		o.put(COLUMN_NAME, name);
		o.put(COLUMN_COMPANY_NAME, companyName);
		o.put(COLUMN_LIST_IMG, listImg);
		o.put(COLUMN_BANNER_IMG, bannerImg);
		o.put(COLUMN_SUMMARY, summary);
		o.put(COLUMN_IF_BANNER, ifBanner);
		o.put(COLUMN_IS_VIP, isVip);
		o.put(COLUMN_PARENT_ID, p_id);
		return o;
	}

	/**
	 * 对应类属性； 包含了list中所有的信息和detial信息的全部；
	 *@return
	 */
	public ContentValues toFullContentValue() {
		// Writes every list column and every detail column, giving one complete row. imgs is
		// omitted when null or empty, and html5URL is never written.
		ContentValues o = new ContentValues();
		o.put(COLUMN_SERVER_ID, s_id);
		o.put(COLUMN_NAME, name);
		o.put(COLUMN_LIST_IMG, listImg);
		o.put(COLUMN_BANNER_IMG, bannerImg);
		o.put(COLUMN_SUMMARY, summary);
		o.put(COLUMN_IF_BANNER, ifBanner);
		o.put(COLUMN_PARENT_ID, p_id);

		// 下面是详情信息
		o.put(COLUMN_COMPANY_NAME, companyName);
		o.put(COLUMN_COMPANY_ID, companyId);
		o.put(COLUMN_DESC, description);
		o.put(COLUMN_IS_VIP, isVip);
		o.put(COLUMN_PRICE, price);
		// Joined with a trailing comma, so {"a.jpg","b.jpg"} gives "a.jpg,b.jpg,".
		// String.split(",") in toProductDetial(Cursor) turns that back into the two names because
		// split drops trailing empty strings.
		if (imgs != null && imgs.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (String img : imgs) {
				sb.append(img).append(",");
			}
			o.put(COLUMN_IMGS, sb.toString());
		}
		return o;
	}
	
	/**
	 * Maps "ifbanner" to ifBanner and "ifvip" to isVip. p_id and all detail fields are left unset.
	 */
	public static Product toProductList(JSONObject json) throws JSONException {
		Product o = new Product();
		o.s_id = json.getLong("id");
		o.name = json.getString("name");
		o.companyName = json.getString("company_name");
		o.listImg = json.getString("list_img");
		o.bannerImg = json.getString("banner_img");
		o.summary = json.getString("summary");
		o.ifBanner = json.getInt("ifbanner");
		o.isVip = json.getInt("ifvip");
		return o;
	}
	

	/**
	 * 具体的产品详细信息；仅针对该model对象属性的解析；
	 *@param json
	 *@return
	 *@throws JSONException
	 */
	public static Product toProductDetial(JSONObject json) throws JSONException {
		// Builds a fresh object, so s_id, the list fields and html5URL stay at defaults.
		// toProductDetialForModel adds detail data to an object that already holds them.
		Product o = new Product();
		o.companyId = json.getLong("company_id");
		o.companyName = json.getString("company_name");
		o.description = json.getString("description");
		o.isVip = json.getInt("ifvip");
		o.name = json.getString("name");
		o.price = json.getString("price");
		JSONArray jsonArray = json.getJSONArray("imgs");
		if (jsonArray != null && jsonArray.length() > 0) {
			List<String> imgList = new ArrayList<String>();
			// Stops at the first entry StringUtil.notNullAndEmpty rejects, so ["a","","b"] yields
			// {"a"}. A rejected first entry gives an empty array, not null.
			for (int i = 0; i < jsonArray.length(); i++) {
				String str = jsonArray.getString(i);
				if (StringUtil.notNullAndEmpty(str))
					imgList.add(str);
				else
					break;
			}
			o.imgs = new String[imgList.size()];
			imgList.toArray(o.imgs);
		}
		return o;
	}

	/**
	 * 仅供详情使用；
	 *@param cursor
	 *@return
	 */
	public static Product toProductDetial(Cursor cursor) {
		// Also reads list_img and parent_id, but not banner_img or is_banner, so bannerImg and
		// ifBanner stay at their defaults.
		Product o = new Product();
		o._id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		o.s_id = cursor.getLong(cursor.getColumnIndex(COLUMN_SERVER_ID));
		o.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		o.companyName = cursor.getString(cursor
				.getColumnIndex(COLUMN_COMPANY_NAME));
		o.companyId = cursor.getLong(cursor.getColumnIndex(COLUMN_COMPANY_ID));
		o.description = cursor.getString(cursor.getColumnIndex(COLUMN_DESC));
		o.summary = cursor.getString(cursor.getColumnIndex(COLUMN_SUMMARY));
		o.isVip = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_VIP));
		o.price = cursor.getString(cursor.getColumnIndex(COLUMN_PRICE));

		String imgStr = cursor.getString(cursor.getColumnIndex(COLUMN_IMGS));
		// A null or empty column leaves imgs null.
		if (StringUtil.notNullAndEmpty(imgStr)) {
			o.imgs = imgStr.split(",");
		}

		o.listImg = cursor.getString(cursor.getColumnIndex(COLUMN_LIST_IMG));
		o.p_id = cursor.getLong(cursor.getColumnIndex(COLUMN_PARENT_ID));
		
		return o;
	}
	
	/**
	 * 仅针对model 对象；
	 *@param json
	 *@throws JSONException
	 */
	public void toProductDetialForModel(JSONObject json) throws JSONException{
		// Overwrites this object's detail fields and html5URL while keeping s_id and the list
		// fields. A missing key throws JSONException after the earlier fields have already
		// changed.
		companyId = json.getLong("company_id");
		companyName = json.getString("company_name");
		description = json.getString("description");
		isVip = json.getInt("ifvip");
		name = json.getString("name");
		price = json.getString("price");
		html5URL = json.getString("html5URL");
		JSONArray jsonArray = json.getJSONArray("imgs");
		if (jsonArray != null && jsonArray.length() > 0) {
			List<String> imgList = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				String str = jsonArray.getString(i);
				if (StringUtil.notNullAndEmpty(str))
					imgList.add(str);
				else
					break;
			}
			imgs = new String[imgList.size()];
			imgList.toArray(imgs);
		}
	}
	
	/**
	 * 供修改更新使用；
	 *@return
	 */
	public ContentValues forUpdateContentValues() {
		// Leaves out s_id and every list-only column, so only name and detail columns change. imgs
		// is omitted when null or empty, and the stored image list is then kept.
		ContentValues o = new ContentValues();
		o.put(COLUMN_NAME, name);
		o.put(COLUMN_COMPANY_NAME, companyName);
		o.put(COLUMN_COMPANY_ID, companyId);
		o.put(COLUMN_DESC, description);
		o.put(COLUMN_IS_VIP, isVip);
		o.put(COLUMN_PRICE, price);
		if (imgs != null && imgs.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (String img : imgs) {
				sb.append(img).append(",");
			}
			o.put(COLUMN_IMGS, sb.toString());
		}
		return o;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. Only type and list fields travel, so the
	 * result's detail fields and html5URL are at defaults.
	 */
	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>(){

		@Override
		public Product createFromParcel(Parcel source) {
			Product o = new Product();
			o._id = source.readInt();
			o.s_id = source.readLong();
			o.name = source.readString();
			o.companyName = source.readString();
			o.listImg = source.readString();
			o.bannerImg = source.readString();
			o.summary = source.readString();
			o.ifBanner = source.readInt();
			o.isVip = source.readInt();
			o.p_id = source.readLong();
			return o;
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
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
		dest.writeString(name);
		dest.writeString(companyName);
		dest.writeString(listImg);
		dest.writeString(bannerImg);
		dest.writeString(summary);
		dest.writeInt(ifBanner);
		dest.writeInt(isVip);
		dest.writeLong(p_id);
	}
}
