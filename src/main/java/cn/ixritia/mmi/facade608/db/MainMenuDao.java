/*
 * Stores the main menu in t_main_menu and reads it back in _id order, either in full, by one
 * type_id, or without type_id 6 and 0. Each row becomes a MainMenu through MainMenu.cursorToMenu,
 * using the shared DataBaseManager handle.
 */
package cn.ixritia.mmi.facade608.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.MainMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 主菜单数据库处理类
 * @ClassName: MainMenuDao 
 */
public class MainMenuDao {
	private SQLiteDatabase db;

	public MainMenuDao() {
		db = AppContext.getAppContext().getDBManager().db;
	}

	public void deleteAllMainMenu() {
		db.execSQL("delete from t_main_menu");
	}

	public MainMenu getMainMenubyTypeId(int typeId) {
		// Only the first row with this type_id is returned; null when there is none.
		Cursor cursor = db.rawQuery(
				"select * from t_main_menu where type_id=" + typeId, null);
		MainMenu mainMenu = null;

		if (cursor.moveToFirst()) {
			mainMenu = MainMenu.cursorToMenu(cursor);
		}
		cursor.close();

		return mainMenu;
	}

	public List<MainMenu> getMainMenus() {
		Cursor cursor = db.rawQuery("select * from t_main_menu order by _id",
				null);

		List<MainMenu> mainMenus = new ArrayList<MainMenu>();
		MainMenu mMenu;

		while (cursor.moveToNext()) {
			mMenu = MainMenu.cursorToMenu(cursor);
			mainMenus.add(mMenu);
		}
		cursor.close();

		return mainMenus;
	}

	public List<MainMenu> getMainMenusWithOutShortNews() {

		// Leaves out rows whose type_id is 6 or 0 and keeps insertion order for all other values.
		Cursor cursor = db
				.rawQuery(
						"select * from t_main_menu where type_id<>6 and type_id<>0 order by _id",
						null);

		List<MainMenu> mainMenus = new ArrayList<MainMenu>();
		MainMenu mMenu;

		while (cursor.moveToNext()) {
			mMenu = MainMenu.cursorToMenu(cursor);
			mainMenus.add(mMenu);
		}
		cursor.close();

		return mainMenus;
	}

	public void insertMainMenu(MainMenu mainMenu) {
		db.insert("t_main_menu", null, mainMenu.toContentValues());
	}

	public void updateMainMenu(MainMenu mainMenu) {
		// Keyed on s_id; with no matching row nothing is written, so new menus have to go through
		// insertMainMenu.
		db.update("t_main_menu", mainMenu.toContentValues(), "s_id=?", new String[]{String.valueOf(mainMenu.s_id)});
	}
}
