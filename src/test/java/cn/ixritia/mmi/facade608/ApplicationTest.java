package cn.ixritia.mmi.facade608;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.app.Application;
import cn.ixritia.mmi.facade608.db.MainMenuDao;
import cn.ixritia.mmi.framework.net.UrlHold;

/** The app starts from its shipped manifest, app.cfg and sdk.cfg. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@Test
	public void startsFromShippedFiles() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
		AppContext app = AppContext.getAppContext();
		assertEquals("608", app.getSITE_ID());
		assertEquals(1, app.getAppVersion());
		assertEquals(3, app.getGuideCount());
		assertEquals(false, app.needSubmitInfo);
		assertEquals("http://127.0.0.1:8608/mbox2", UrlHold.ROOT_URL);
		assertTrue(UrlHold.NEWS_URL.startsWith(UrlHold.ROOT_URL + "/"));
		assertTrue(UrlHold.UPDATE_URL.endsWith("/site/version.do"));
		assertTrue(app.getDBManager().db.isOpen());
		assertEquals(0, new MainMenuDao().getMainMenus().size());
	}
}
