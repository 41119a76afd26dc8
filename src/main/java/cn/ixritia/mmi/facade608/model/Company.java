/*
 * Holds one company in two shapes: a short list form with images, names, summary, flags and type,
 * and a detail form that adds address, coordinates, contact fields and logos. Static readers build
 * it from server JSON or from a Cursor, and matching ContentValues builders write it back.
 * toDetialCompany instead fills detail fields into an object that already holds list data. Logos
 * go to storage as one comma-joined column and are split again by cursorToDetialCompany. The
 * Parcel form carries only the list fields and mail.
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
 * @category model 企业详情
 * @commond 企业详情
 * 
 */
public class Company implements Parcelable {

	public static final String TABLE_NAME = "t_company";
	/**
	 * A second table addressed with the same column constants as t_company.
	 */
	public static final String TABLE_NAME_STORE = "t_company_store";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SERVER_ID = "s_id";
	public static final String COLUMN_TYPE_NAME = "type_name";
	public static final String COLUMN_LIST_IMG = "list_img";
	public static final String COLUMN_BANNER_IMG = "banner_img";
	public static final String COLUMN_COMPANY_NAME = "company_name";
	public static final String COLUMN_COMPANY_SUMMARY = "company_summary";
	public static final String COLUMN_DESC = "desc";
	public static final String COLUMN_IF_BANNER = "is_banner";
	public static final String COLUMN_IS_VIP = "is_vip";
	public static final String COLUMN_TYPE_ID = "type";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_LAT = "lat";
	public static final String COLUMN_LNG = "lng";
	/**
	 * The column is named ling_man while the field and the JSON key read into it are link_man;
	 * queries must use this constant.
	 */
	public static final String COLUMN_LINK_MAN = "ling_man";
	public static final String COLUMN_LOGO = "logo";
	public static final String COLUMN_MOBILE = "mobile";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_WEB_URL = "web_url";
	public static final String COLUMN_MAIL = "mail";

	public int _id;
	/**
	 * Server id, read from the JSON key id; a long, unlike the int _id.
	 */
	public long s_id;
	/**
	 * 企业所在类型名称
	 */
	public String type_name;
	/**
	 * 企业在列表中的图片地址
	 */
	public String listImg;
	/**
	 * 企业在轮播中的图片地址
	 */
	public String bannerImg;
	/**
	 * 企业名称
	 */
	public String companyName;
	/**
	 * 企业摘要
	 */
	public String companySummary;
	/**
	 * 企业描述
	 */
	public String desc;
	/**
	 * 是否在轮播中展示，0：否，1:是
	 */
	public int ifBanner;
	/**
	 * 是否是vip企业，0:否，1:是
	 */
	public int isVip;
	/**
	 * 在本移动端的类型ID
	 */
	public int typeId = -1;
	/**
	 * Set only by toDetialCompany from the html5URL key. No ContentValues builder or the parcel
	 * carries it, so it is null again after a reload from the database or a parcel round trip.
	 */
	public String Html5UrlForShare;
	// 地址
	public String address;
	// 纬度
	public String lat;
	// 经度
	public String lng;
	// 联系人
	public String link_man;
	// logoary
	public String[] logos;
	// 移动电话
	public String mobile;
	// 固定电话
	public String phone;
	// url
	public String web_url;
	// 邮箱
	public String mail;

	/**
	 * Reads in the order writeToParcel writes: _id, s_id, type_name, listImg, bannerImg,
	 * companyName, companySummary, desc, ifBanner, isVip, typeId, mail. Address, lat, lng,
	 * link_man, logos, mobile, phone and web_url are not in the parcel and arrive null.
	 */
	public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
		public Company createFromParcel(Parcel source) {
			Company company = new Company();
			company._id = source.readInt();
			company.s_id = source.readLong();
			company.type_name = source.readString();
			company.listImg = source.readString();
			company.bannerImg = source.readString();
			company.companyName = source.readString();
			company.companySummary = source.readString();
			company.desc = source.readString();
			company.ifBanner = source.readInt();
			company.isVip = source.readInt();
			company.typeId = source.readInt();
			company.mail = source.readString();
			return company;
		}

		public Company[] newArray(int size) {
			return new Company[size];
		}
	};

	/**
	 * Reads every column, so the cursor must come from a query that selects all of them and must
	 * already be positioned on a row; this method does not move it.
	 */
	public static Company cursorToDetialCompany(Cursor c) {
		Company company = new Company();
		company._id = c.getInt(c.getColumnIndex(COLUMN_ID));
		company.s_id = c.getLong(c.getColumnIndex(COLUMN_SERVER_ID));
		company.type_name = c.getString(c.getColumnIndex(COLUMN_TYPE_NAME));
		company.listImg = c.getString(c.getColumnIndex(COLUMN_LIST_IMG));
		company.bannerImg = c.getString(c.getColumnIndex(COLUMN_BANNER_IMG));
		company.companyName = c.getString(c.getColumnIndex(COLUMN_COMPANY_NAME));
		company.companySummary = c.getString(c.getColumnIndex(COLUMN_COMPANY_SUMMARY));
		company.desc = c.getString(c.getColumnIndex(COLUMN_DESC));
		company.ifBanner = c.getInt(c.getColumnIndex(COLUMN_IF_BANNER));
		company.isVip = c.getInt(c.getColumnIndex(COLUMN_IS_VIP));
		company.typeId = c.getInt(c.getColumnIndex(COLUMN_TYPE_ID));

		company.address = c.getString(c.getColumnIndex(COLUMN_ADDRESS));
		company.lat = c.getString(c.getColumnIndex(COLUMN_LAT));
		company.lng = c.getString(c.getColumnIndex(COLUMN_LNG));
		company.link_man = c.getString(c.getColumnIndex(COLUMN_LINK_MAN));

		String logo = c.getString(c.getColumnIndex(COLUMN_LOGO));
		if (StringUtil.notNullAndEmpty(logo)) {
			// Splits the comma-joined text written by toDetialContentValues: a stored "a,b," gives
			// {"a","b"} because String.split drops trailing empty strings. A value failing the
			// check leaves logos null.
			company.logos = logo.split(",");
		}
		company.mobile = c.getString(c.getColumnIndex(COLUMN_MOBILE));
		company.phone = c.getString(c.getColumnIndex(COLUMN_PHONE));
		company.web_url = c.getString(c.getColumnIndex(COLUMN_WEB_URL));
		company.mail = c.getString(c.getColumnIndex(COLUMN_MAIL));

		return company;
	}

	/**
	 * Reads only the list columns plus mail; address, lat, lng, link_man, logos, mobile, phone and
	 * web_url stay null.
	 */
	public static Company cursorToListCompany(Cursor c) {
		Company company = new Company();
		company._id = c.getInt(c.getColumnIndex(COLUMN_ID));
		company.s_id = c.getLong(c.getColumnIndex(COLUMN_SERVER_ID));
		company.type_name = c.getString(c.getColumnIndex(COLUMN_TYPE_NAME));
		company.listImg = c.getString(c.getColumnIndex(COLUMN_LIST_IMG));
		company.bannerImg = c.getString(c.getColumnIndex(COLUMN_BANNER_IMG));
		company.companyName = c.getString(c.getColumnIndex(COLUMN_COMPANY_NAME));
		company.companySummary = c.getString(c.getColumnIndex(COLUMN_COMPANY_SUMMARY));
		company.desc = c.getString(c.getColumnIndex(COLUMN_DESC));
		company.ifBanner = c.getInt(c.getColumnIndex(COLUMN_IF_BANNER));
		company.isVip = c.getInt(c.getColumnIndex(COLUMN_IS_VIP));
		company.typeId = c.getInt(c.getColumnIndex(COLUMN_TYPE_ID));
		company.mail = c.getString(c.getColumnIndex(COLUMN_MAIL));
		return company;
	}

	/**
	 * Fills detail fields into this existing object instead of creating one, so s_id, listImg,
	 * bannerImg, ifBanner and typeId from the list form are kept. Every key is required: a missing
	 * one throws JSONException after the fields before it have already been overwritten.
	 */
	public void toDetialCompany(JSONObject data) throws JSONException {
		this.address = data.getString("address");
		this.companyName = data.getString("company_name");
		this.companySummary = data.getString("company_summary");
		this.desc = data.getString("description");
		this.type_name = data.getString("type_name");
		this.isVip = data.getInt("ifvip");
		this.lat = data.getString("lat");
		this.lng = data.getString("lng");
		this.link_man = data.getString("link_man");
		JSONArray arrLogo = data.getJSONArray("logo");

		// Logos are kept up to the first entry failing StringUtil.notNullAndEmpty. Because this
		// object is reused, an empty array leaves the previous logos in place.
		if (arrLogo != null && arrLogo.length() > 0) {
			List<String> ary = new ArrayList<String>();
			for (int i = 0; i < arrLogo.length(); i++) {
				String tmp = arrLogo.getString(i);
				if (StringUtil.notNullAndEmpty(tmp)) {
					ary.add(tmp);
				} else {
					break;
				}
			}
			this.logos = new String[ary.size()];
			ary.toArray(this.logos);
		}

		this.mobile = data.getString("mobile");
		this.phone = data.getString("phone");
		this.web_url = data.getString("web_url");
		this.Html5UrlForShare = data.getString("html5URL");
	}

	/**
	 * Builds a fresh object from the same detail keys as toDetialCompany plus the server id.
	 * listImg, bannerImg, ifBanner and Html5UrlForShare are not read, and typeId stays at its
	 * default of -1.
	 */
	public static Company toDetialNewCompany(JSONObject data)
			throws JSONException {
		Company company = new Company();
		company.s_id = data.getLong("id");
		company.address = data.getString("address");
		company.companyName = data.getString("company_name");
		company.companySummary = data.getString("company_summary");
		company.desc = data.getString("description");
		company.type_name = data.getString("type_name");
		company.isVip = data.getInt("ifvip");
		company.lat = data.getString("lat");
		company.lng = data.getString("lng");
		company.link_man = data.getString("link_man");
		JSONArray arrLogo = data.getJSONArray("logo");

		if (arrLogo != null && arrLogo.length() > 0) {
			List<String> ary = new ArrayList<String>();
			for (int i = 0; i < arrLogo.length(); i++) {
				String tmp = arrLogo.getString(i);
				if (StringUtil.notNullAndEmpty(tmp)) {
					ary.add(tmp);
				} else {
					break;
				}
			}
			company.logos = new String[ary.size()];
			ary.toArray(company.logos);
		}

		company.mobile = data.getString("mobile");
		company.phone = data.getString("phone");
		company.web_url = data.getString("web_url");
		return company;
	}

	/**
	 * Reads only the list-form keys. typeId stays -1 and _id 0, so a caller that stores the result
	 * through toListContentValues writes -1 as the type unless it sets typeId first.
	 */
	public static Company toListCompany(JSONObject data)
			throws JSONException {
		Company company = new Company();
		company.s_id = data.getLong("id");
		company.type_name = data.getString("type_name");
		company.listImg = data.getString("list_img");
		company.bannerImg = data.getString("banner_img");
		company.companyName = data.getString("company_name");
		company.companySummary = data.getString("company_summary");
		company.desc = data.getString("description");
		company.ifBanner = data.getInt("ifbanner");
		company.isVip = data.getInt("ifvip");

		return company;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes both list and detail columns, everything except _id. mail is written as held,
	 * although none of the JSON readers in this class sets it.
	 */
	public ContentValues toDetialContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_SERVER_ID, s_id);
		cv.put(COLUMN_LIST_IMG, listImg);
		cv.put(COLUMN_BANNER_IMG, bannerImg);
		cv.put(COLUMN_IF_BANNER, ifBanner);
		cv.put(COLUMN_TYPE_ID, typeId);

		// 地址
		cv.put(COLUMN_ADDRESS, address);
		cv.put(COLUMN_TYPE_NAME, type_name);
		cv.put(COLUMN_COMPANY_NAME, companyName);
		cv.put(COLUMN_COMPANY_SUMMARY, companySummary);
		cv.put(COLUMN_DESC, desc);
		cv.put(COLUMN_IS_VIP, isVip);

		cv.put(COLUMN_LAT, lat);
		cv.put(COLUMN_LNG, lng);
		cv.put(COLUMN_LINK_MAN, link_man);
		// Joins logos with a trailing comma: {"a","b"} becomes "a,b,", which cursorToDetialCompany
		// splits back into two entries. Without logos the column is left out, so an update keeps
		// the stored value.
		if (logos != null && logos.length > 0) {
			StringBuilder logoStr = new StringBuilder();
			for (String logo : logos) {
				logoStr.append(logo).append(",");
			}
			cv.put(COLUMN_LOGO, logoStr.toString());
		}
		cv.put(COLUMN_MOBILE, mobile);
		cv.put(COLUMN_WEB_URL, web_url);
		cv.put(COLUMN_PHONE, phone);
		cv.put(COLUMN_MAIL, mail);
		return cv;
	}

	/**
	 * Writes only list columns; detail columns are left out, so updating a row with these values
	 * keeps its address, contacts and logos.
	 */
	public ContentValues toListContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_SERVER_ID, s_id);
		cv.put(COLUMN_LIST_IMG, listImg);
		cv.put(COLUMN_BANNER_IMG, bannerImg);
		cv.put(COLUMN_TYPE_NAME, type_name);
		cv.put(COLUMN_COMPANY_NAME, companyName);
		cv.put(COLUMN_COMPANY_SUMMARY, companySummary);
		cv.put(COLUMN_DESC, desc);
		cv.put(COLUMN_IF_BANNER, ifBanner);
		cv.put(COLUMN_IS_VIP, isVip);
		cv.put(COLUMN_TYPE_ID, typeId);
		return cv;
	}

	/**
	 * Same as toDetialContentValues except that bannerImg and ifBanner are not written.
	 */
	public ContentValues toStoreDetialContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_SERVER_ID, s_id);
		cv.put(COLUMN_LIST_IMG, listImg);
		// 地址
		cv.put(COLUMN_ADDRESS, address);
		cv.put(COLUMN_TYPE_NAME, type_name);
		cv.put(COLUMN_COMPANY_NAME, companyName);
		cv.put(COLUMN_COMPANY_SUMMARY, companySummary);
		cv.put(COLUMN_DESC, desc);
		cv.put(COLUMN_IS_VIP, isVip);

		cv.put(COLUMN_LAT, lat);
		cv.put(COLUMN_LNG, lng);
		cv.put(COLUMN_LINK_MAN, link_man);
		if (logos != null && logos.length > 0) {
			StringBuilder logoStr = new StringBuilder();
			for (String logo : logos) {
				logoStr.append(logo).append(",");
			}
			cv.put(COLUMN_LOGO, logoStr.toString());
		}
		cv.put(COLUMN_MOBILE, mobile);
		cv.put(COLUMN_WEB_URL, web_url);
		cv.put(COLUMN_PHONE, phone);
		cv.put(COLUMN_MAIL, mail);
		cv.put(COLUMN_TYPE_ID, typeId);
		return cv;
	}

	/**
	 * Must match CREATOR.createFromParcel field for field, in the same order and with the same
	 * read and write types.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeLong(s_id);
		dest.writeString(type_name);
		dest.writeString(listImg);
		dest.writeString(bannerImg);
		dest.writeString(companyName);
		dest.writeString(companySummary);
		dest.writeString(desc);
		dest.writeInt(ifBanner);
		dest.writeInt(isVip);
		dest.writeInt(typeId);
		dest.writeString(mail);
	}

}
