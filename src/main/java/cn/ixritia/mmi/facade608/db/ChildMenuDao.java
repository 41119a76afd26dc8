/*
 * Keeps child menu rows in child_menu grouped by p_id, the parent menu key, and clears, inserts
 * and reads them per parent through the database handle shared by AppContext.
 */
package cn.ixritia.mmi.facade608.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.ChildMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页子菜单表操作类
 * @ClassName: ChildMenuDao 
 */
public class ChildMenuDao {
	private SQLiteDatabase db;

	public ChildMenuDao() {
		db = AppContext.getAppContext().getDBManager().db;
	}

	public void deleteAllChildMenu() {
		db.execSQL("delete from child_menu");
	}

	public void deleteAllChildMenuByPid(int p_id) {
		StringBuffer sb = new StringBuffer();
		sb.append("delete from child_menu where p_id=");
		sb.append(p_id);
		db.execSQL(sb.toString());
	}

	public List<ChildMenu> getMenuChildByPid(int p_id) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from child_menu where p_id=");
		sb.append(p_id);
		// p_id is appended as an int, e.g. 5 gives "select * from child_menu where p_id=5"; no
		// match yields an empty list, never null.
		Cursor cursor = db.rawQuery(sb.toString(), null);

		List<ChildMenu> childMenus = new ArrayList<ChildMenu>();
		ChildMenu mMenu;
		while (cursor.moveToNext()) {
			mMenu = new ChildMenu(cursor);
			childMenus.add(mMenu);
		}
		cursor.close();

		return childMenus;
	}
    /**
     * Returns the open cursor without reading it; the caller owns it and must close it.
     */
    public Cursor getMenuChildCursorByPid(int p_id) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from child_menu where p_id=");
		sb.append(p_id);
		return db.rawQuery(sb.toString(), null);
	}

	public void insertChildMenu(ChildMenu childMenu) {
		db.insert("child_menu", null, childMenu.toContentValues());
	}

}
