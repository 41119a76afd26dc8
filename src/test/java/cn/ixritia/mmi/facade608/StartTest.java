package cn.ixritia.mmi.facade608;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.ui.Welcome;
import cn.ixritia.mmi.facade608.ui.activity.NewsActivity;
import cn.ixritia.mmi.facade608.ui.activity.ShortNewsActivity;
import cn.ixritia.mmi.facade608.ui.main.MainActivity;
import cn.ixritia.mmi.framework.view.lib.SlidingMenu;

/** J1-J3, J12: the splash, the guide on the first start only, the main frame and the flash news. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Site {

	private static Activity welcome() {
		final Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return welcome.isFinishing()
						|| welcome.findViewById(R.id.guide_gallery).getVisibility() == View.VISIBLE;
			}
		});
		return welcome;
	}

	@Test
	public void startsWithGuideOnceThenServerMenusAndFirstPage() throws Exception {
		server();
		Activity first = welcome();
		ViewPager guide = (ViewPager) first.findViewById(R.id.guide_gallery);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(3, guide.getAdapter().getCount());
		guide.getChildAt(0).findViewById(R.id.skip).performClick();
		assertTrue(first.isFinishing());
		Intent main = shadowOf(first).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		idle(400);
		List<String> expected = new ArrayList<String>();
		JSONArray menus = server().getData().getJSONArray("menus");
		for (int i = 0; i < menus.length(); i++) {
			expected.add(menus.getJSONObject(i).getString("name"));
		}
		expected.add("搜索");
		expected.add("我的收藏");
		expected.add("关于我们");
		expected.add("设置");
		assertEquals(expected, menuNames(activity));
		// the flash news row's "new" tip does not follow a recycled row
		ListView menu = find(activity.findViewById(R.id.left_frame), ListView.class);
		View row = menu.getAdapter().getView(0, null, menu);
		assertEquals(View.VISIBLE, row.findViewById(R.id.menu_tip).getVisibility());
		assertEquals(View.GONE, menu.getAdapter().getView(1, row, menu).findViewById(R.id.menu_tip).getVisibility());
		Activity page = activity.getCurrentActivity();
		assertTrue(page instanceof ShortNewsActivity);
		assertEquals(expected.get(0), text(page, R.id.text_title));

		// the second start goes straight to the main screen
		Activity second = welcome();
		assertTrue(second.isFinishing());
		assertEquals(View.GONE, second.findViewById(R.id.guide_gallery).getVisibility());
		assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opensOnFirstPageWithMenusShutAndMenuShutsOnChoice() {
		MainActivity main = startMain();
		SlidingMenu sliding = sliding(main);
		assertTrue(main.getCurrentActivity() instanceof ShortNewsActivity);
		assertEquals(0, sliding.getMainPagePosition());
		// the page's button opens the menu and shuts it again, and back shuts it too
		main.getCurrentActivity().findViewById(R.id.show_left).performClick();
		idle(400);
		assertEquals(-1, sliding.getMainPagePosition());
		main.getCurrentActivity().findViewById(R.id.show_left).performClick();
		idle(400);
		assertEquals(0, sliding.getMainPagePosition());
		main.getCurrentActivity().findViewById(R.id.show_left).performClick();
		idle(400);
		main.onBackPressed();
		idle(400);
		assertEquals(0, sliding.getMainPagePosition());
		// choosing another entry shows it with the menu shut, and so does choosing it again
		Activity news = open(main, "建材资讯");
		assertTrue(news instanceof NewsActivity);
		assertEquals(0, sliding.getMainPagePosition());
		assertTrue(open(main, "建材资讯") instanceof NewsActivity);
		assertEquals(0, sliding.getMainPagePosition());
		assertFalse(main.isFinishing());
	}

	@Test
	public void deviceInfoReachesServerOnce() {
		server().getSubmissions().clear();
		AppContext.getAppContext().needSubmitInfo = true;
		welcome();
		List<Map<String, String>> sent = server().getSubmissions();
		assertEquals(1, sent.size());
		assertEquals("608", sent.get(0).get("site_id"));
		assertEquals("ANDROID", sent.get(0).get("operate_system"));
		welcome();
		assertEquals(1, sent.size());
	}

	@Test
	public void flashNewsShowsNewestFortyThenMoreAtTheEnd() {
		MainActivity main = startMain();
		final ShortNewsActivity page = (ShortNewsActivity) main.getCurrentActivity();
		final ListView list = (ListView) page.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 40;
			}
		});
		list.setSelection(39);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 60;
			}
		});
		assertFalse(main.isFinishing());
	}
}
