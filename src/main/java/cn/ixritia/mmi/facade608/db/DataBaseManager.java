/*
 * Owns the app's single SQLite file and its schema. The constructor opens the writable database at
 * once, which makes SQLiteOpenHelper run onCreate on first use. The public db field is the handle
 * every DAO reads through AppContext. onCreate lays out seventeen tables: cached content tables,
 * favourite tables under a _store name that repeat their source table's columns, and the about,
 * website and customtype tables. onUpgrade drops all of them and rebuilds them empty, so raising
 * VERSION loses every cached row and favourite.
 */
package cn.ixritia.mmi.facade608.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库处理
 * @ClassName: DataBaseManager 
 */
public class DataBaseManager extends SQLiteOpenHelper {

	/**
	 * File name in the app's database directory; changing it opens a new empty database instead of
	 * migrating the old one.
	 */
	public static final String NAME = "mydb.db";
	/**
	 * Raising this number makes the next open call onUpgrade, which wipes every table.
	 */
	public static final int VERSION = 1;
	/**
	 * The DAOs copy this field in their constructors, so a DataBaseManager must be built before
	 * any DAO.
	 */
	public SQLiteDatabase db;

	public DataBaseManager(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, NAME, factory, VERSION);
		// getWritableDatabase creates the file and runs onCreate when it does not exist yet, or
		// runs onUpgrade when its stored version is lower than VERSION.
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE t_main_menu ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "name varchar(20)," + "icon varchar(10)," + "s_id integer,"
				+ "is_outside_link integer," + "templet_id integer,"
				+ "type_id integer)");

		// p_id links each child row to its parent menu; ChildMenuDao filters and deletes by it.
		db.execSQL("CREATE TABLE child_menu ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "name varchar(20)," + "s_id integer," + "p_id integer)");

		db.execSQL("CREATE TABLE t_short_news ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "title varchar," + "content varchar," + "img varchar,"
				+ "create_time varchar," + "news_id integer)");

		db.execSQL("CREATE TABLE t_news ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "s_id integer, " + "title varchar," + "sub_title varchar,"
				+ "list_img varchar," + "banner_img varchar," + "create_time varchar,"
				+ "desc text," + "source varchar," + "type_id integer,"
				+ "state integer," + "is_banner integer)");

		// Column for column the same as t_news, following the pattern of the other _store tables
		// that hold favourites.
		db.execSQL("CREATE TABLE t_news_store ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "s_id integer, " + "title varchar," + "sub_title varchar,"
				+ "list_img varchar," + "banner_img varchar,"
				+ "create_time varchar," + "desc text," + "source varchar,"
				+ "type_id integer," + "state integer," + "is_banner integer)");

		db.execSQL("CREATE TABLE t_expo ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, " + "s_id integer, "
				+ "title varchar," + "list_img varchar," + "banner_img varchar,"
				+ "start_time varchar, " + "end_time varchar, "
				+ "area_name varchar, " + "address varchar, " + "desc varchar, "
				+ "imgs varchar, " + "lat varchar, " + "lng varchar, "
				+ "owner varchar, " + "type_id integer, " + "is_banner integer)");

		// Same columns as t_expo; ExpoDao.storeExpo fills it with toStoreDetialContentValues, so
		// both definitions and that mapping have to agree.
		db.execSQL("CREATE TABLE t_expo_store ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "s_id integer, " + "title varchar," + "list_img varchar,"
				+ "banner_img varchar," + "start_time varchar, "
				+ "end_time varchar, " + "area_name varchar, "
				+ "address varchar, " + "desc varchar, " + "imgs varchar, "
				+ "lat varchar, " + "lng varchar, " + "owner varchar, "
				+ "type_id integer, " + "is_banner integer)");

		db.execSQL("CREATE TABLE t_product_type ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, " + "s_id integer, "
				+ "name varchar," + "list_img varchar)");

		db.execSQL("CREATE TABLE t_product_detial ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, " + "s_id integer, "
				+ "name varchar," + "company_name varchar,"
				+ "company_id integer," + "price varchar," + "imgs varchar,"
				+ "list_img varchar," + "banner_img varchar,"
				+ "summary varchar, " + "desc varchar, " + "parent_id integer, "
				+ "is_vip integer, " + "is_banner integer)");

		db.execSQL("CREATE TABLE t_product_detial_store ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, " + "s_id integer, "
				+ "name varchar," + "company_name varchar,"
				+ "company_id integer," + "price varchar," + "imgs varchar,"
				+ "list_img varchar," + "banner_img varchar,"
				+ "summary varchar, " + "desc varchar, " + "parent_id integer, "
				+ "is_vip integer, " + "is_banner integer)");

		// The DAOs treat s_id plus type as the row key, but no unique constraint enforces it;
		// CompanyDao.updateCompany counts matches first so it does not add a duplicate.
		db.execSQL("CREATE TABLE t_company ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, " + "s_id integer, "
				+ "type_name varchar," + "company_name varchar,"
				+ "company_summary varchar," + "list_img varchar,"
				+ "banner_img varchar," + "desc varchar, " + "address varchar, "
				+ "lat varchar, " + "lng varchar, " + "ling_man varchar, "
				+ "logo varchar, " + "mobile varchar, " + "phone varchar, "
				+ "mail varchar, " + "web_url varchar, " + "type integer, "
				+ "is_vip integer, " + "is_banner integer)");

		// Repeats the t_company columns for favourites; CompanyDao.storeCompany writes here.
		db.execSQL("CREATE TABLE t_company_store ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, " + "s_id integer, "
				+ "type_name varchar," + "company_name varchar,"
				+ "company_summary varchar," + "list_img varchar,"
				+ "banner_img varchar," + "desc varchar, " + "address varchar, "
				+ "lat varchar, " + "lng varchar, " + "ling_man varchar, "
				+ "logo varchar, " + "mobile varchar, " + "phone varchar, "
				+ "mail varchar, " + "web_url varchar, " + "type integer, "
				+ "is_vip integer, " + "is_banner integer)");

		db.execSQL("CREATE TABLE t_offer_info ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, " + "s_id integer, "
				+ "title varchar," + "company_name varchar,"
				+ "company_id integer," + "content varchar,"
				+ "create_time varchar," + "imgs varchar,"
				+ "banner_img varchar," + "type integer, " + "is_banner integer)");

		db.execSQL("CREATE TABLE t_offer_info_store ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, " + "s_id integer, "
				+ "title varchar," + "company_name varchar,"
				+ "company_id integer," + "content varchar,"
				+ "create_time varchar," + "imgs varchar,"
				+ "banner_img varchar," + "type integer, " + "is_banner integer)");
		db.execSQL("CREATE TABLE t_about("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, " + "site_id integer, "
				+ "company_name varchar," + "company_address varchar,"
				+ "description varchar," + "email varchar," + "lat varchar,"
				+ "lng varchar," + "logo varchar, " + "mobile varchar, "
				+ "telephone varchar, " + "wapurl varchar, "
				+ "weburl varchar)");
		// website and customtype both split their rows by moduleType and subType, and NewTpyeDao
		// sorts them by sequence for display.
		db.execSQL("CREATE TABLE website("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, " + "moduleType integer, "
				+ "subType integer," + "title varchar," + "content varchar,"
				+ "website varchar," + "icon varchar,"
				+ "sequence integer)");

		// id holds the item's own key, separate from the local _id; NewTpyeDao deletes, reads and
		// updates customtype rows by id.
		db.execSQL("CREATE TABLE customtype ("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "moduleType integer, "
				+ "subType integer, "
				+ "title varchar,"
				+ "subtitle varchar,"
				+ "img varchar," + "headline_img varchar," + "content text,"
				+ "id integer," + "is_headline integer,"
				+ "sequence integer)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table from onCreate is dropped here; a table added to onCreate but left out of
		// this list would make the onCreate call below fail with "table already exists".
		db.execSQL("DROP TABLE IF EXISTS t_main_menu");
		db.execSQL("DROP TABLE IF EXISTS child_menu");
		db.execSQL("DROP TABLE IF EXISTS t_short_news");
		db.execSQL("DROP TABLE IF EXISTS t_news");
		db.execSQL("DROP TABLE IF EXISTS t_news_store");
		db.execSQL("DROP TABLE IF EXISTS t_expo");
		db.execSQL("DROP TABLE IF EXISTS t_expo_store");
		db.execSQL("DROP TABLE IF EXISTS t_product_type");
		db.execSQL("DROP TABLE IF EXISTS t_product_detial");
		db.execSQL("DROP TABLE IF EXISTS t_product_detial_store");
		db.execSQL("DROP TABLE IF EXISTS t_offer_info");
		db.execSQL("DROP TABLE IF EXISTS t_offer_info_store");
		db.execSQL("DROP TABLE IF EXISTS t_company");
		db.execSQL("DROP TABLE IF EXISTS t_company_store");
		db.execSQL("DROP TABLE IF EXISTS t_about");
		db.execSQL("DROP TABLE IF EXISTS website");
		db.execSQL("DROP TABLE IF EXISTS customtype");
		// Rebuilds the schema empty; no rows are carried over.
		this.onCreate(db);
	}
}
