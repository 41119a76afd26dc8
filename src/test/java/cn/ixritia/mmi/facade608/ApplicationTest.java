/*
 * Checks the state the app starts in under Robolectric: the Application class in use, the values
 * AppContext reads at start, the root and derived URLs, and an open database with no main menus.
 * The second test calls the database manager's onUpgrade directly, then inserts, renames and reads
 * back main menus through MainMenuDao. The third writes one usage record through UploadRecordStore
 * and reads the stored JSON back from SharedPreferences.
 */
package cn.ixritia.mmi.facade608;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.app.Application;
import cn.ixritia.mmi.facade608.db.DataBaseManager;
import cn.ixritia.mmi.facade608.db.MainMenuDao;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.framework.net.UrlHold;
import com.lorvoro.sdk.entry.UploadRecordStore;

/** The app starts from its shipped manifest, app.cfg and sdk.cfg; its database and the SDK's usage records. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@Test
	public void startsFromShippedFiles() {
		// RuntimeEnvironment.getApplication gives the instance Robolectric created from the
		// manifest's application class, so this checks that the manifest names Application.
		assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
		AppContext app = AppContext.getAppContext();
		assertEquals("608", app.getSITE_ID());
		assertEquals(1, app.getAppVersion());
		assertEquals(3, app.getGuideCount());
		assertEquals(false, app.needSubmitInfo);
		// The root points at a local port; NEWS_URL must be built under it with a slash after the
		// root.
		assertEquals("http://127.0.0.1:8608/mbox2", UrlHold.ROOT_URL);
		assertTrue(UrlHold.NEWS_URL.startsWith(UrlHold.ROOT_URL + "/"));
		assertTrue(UrlHold.UPDATE_URL.endsWith("/site/version.do"));
		assertTrue(app.getDBManager().db.isOpen());
		// A freshly started app has an empty main-menu table.
		assertEquals(0, new MainMenuDao().getMainMenus().size());
	}

	@Test
	public void upgradeRecreatesTheTablesAndAMenuUpdateTouchesOnlyThatMenu() {
		DataBaseManager manager = AppContext.getAppContext().getDBManager();
		// Because onUpgrade runs on the open database before the inserts, the inserts and update
		// below run against whatever tables the upgrade leaves.
		manager.onUpgrade(manager.db, 1, 2);
		MainMenuDao dao = new MainMenuDao();
		for (int id = 1; id <= 2; id++) {
			MainMenu m = new MainMenu();
			m.s_id = id;
			m.name = "menu" + id;
			dao.insertMainMenu(m);
		}
		// The assertions rely on getMainMenus returning the menus in insertion order: s_id 1
		// ("menu1") first, then s_id 2.
		MainMenu first = dao.getMainMenus().get(0);
		first.name = "renamed";
		// After the update only the first menu may change; the second must still read "menu2".
		dao.updateMainMenu(first);
		assertEquals("renamed", dao.getMainMenus().get(0).name);
		assertEquals("menu2", dao.getMainMenus().get(1).name);
	}

	@Test
	public void usageRecordStoresTheSecondsOfItsTime() throws Exception {
		// A time in milliseconds with a 123 ms remainder, so the test can check that the remainder
		// is dropped.
		long time = 1747100000123L;
		UploadRecordStore.appendRecord(RuntimeEnvironment.getApplication(), "u", time, 5000);
		// The record lives in the "sdkupload" preferences under the key passed as the first
		// argument; the empty default would make the JSONObject constructor throw if nothing had
		// been written.
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("sdkupload", 0).getString("u", "");
		JSONObject data = new JSONObject(stored).getJSONArray("REC_LIST").getJSONObject(0).getJSONObject("SDATA");
		// 1747100000123 ms divided by 1000 gives 1747100000 s with the fraction dropped, and the
		// 5000 ms duration becomes 5.
		assertEquals(1747100000L, data.getLong("STime"));
		assertEquals(5L, data.getLong("Duration"));
	}
}
