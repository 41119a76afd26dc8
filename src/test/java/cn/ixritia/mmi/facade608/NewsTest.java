/*
 * Checks the news list, its right-menu categories and the news detail against the server helper's
 * data, using Robolectric to click views and to build started activities. Expected values come
 * from the server's "news" array. served filters out banners and sorts ids newest first, and item
 * fetches one record by id. These are compared with what shown reads from the adapter and what
 * body reads from the detail's WebView. Each detail is built from the intent a row tap recorded
 * and is asserted on only after loaded sees its RedLoadingView removed; favourites are checked
 * through NewsDao, and messages through ShadowToast's latest text.
 */
package cn.ixritia.mmi.facade608;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ixritia.mmi.facade608.db.NewsDao;
import cn.ixritia.mmi.facade608.model.News;
import cn.ixritia.mmi.facade608.ui.activity.NewsActivity;
import cn.ixritia.mmi.facade608.ui.activity.NewsDetialActivity;
import cn.ixritia.mmi.facade608.ui.main.MainActivity;
import cn.ixritia.mmi.facade608.ui.view.InfiniteViewPager;
import cn.ixritia.mmi.framework.view.RedLoadingView;

/** J4, J5: the news list with its banner, paging and categories; the news detail. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends Site {

	/** The server's news item of that id. */
	private static JSONObject item(long id) throws Exception {
		// Linear search over the whole array; an unknown id fails the test with an AssertionError
		// instead of returning null.
		JSONArray all = server().getData().getJSONArray("news");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("id") == id) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no news " + id);
	}

	/**
	 * Waits for exactly count rows, so a count other than the one that loads never satisfies the
	 * condition.
	 */
	private static ListView list(final Activity page, final int count) {
		final ListView list = (ListView) page.findViewById(R.id.news_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	/** The ids of the server's list news (no banners) of that category (0: all), newest first. */
	private static List<Long> served(int type) throws Exception {
		JSONArray all = server().getData().getJSONArray("news");
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			// A record is kept when ifbanner is 0 and, unless type is 0, its type_id equals type;
			// the tests pair served(13) with the "市场行情" category.
			if (o.getInt("ifbanner") == 0 && (type == 0 || o.getInt("type_id") == type)) {
				ids.add(o.getLong("id"));
			}
		}
		// A larger id is treated as newer: ids 5, 9, 7 come out as 9, 7, 5.
		Collections.sort(ids, Collections.reverseOrder());
		return ids;
	}

	/** The ids the list shows. */
	private static List<Long> shown(ListView list) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// s_id holds the server id, so this list compares directly with served.
			ids.add(((News) list.getAdapter().getItem(i)).s_id);
		}
		return ids;
	}

	/** Opens the news page and picks a category in its right menu. */
	private static Activity category(MainActivity main, String name) {
		Activity page = open(main, "建材资讯");
		page.findViewById(R.id.show_right).performClick();
		// The entries are read from main's right_frame, and 5 is the number the news menu is
		// expected to hold once loaded.
		final ListView right = find(main.findViewById(R.id.right_frame), ListView.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return right.getCount() == 5;
			}
		});
		for (int i = 0; i < right.getCount(); i++) {
			if (name.equals(((cn.ixritia.mmi.facade608.model.ChildMenu) right.getItemAtPosition(i)).name)) {
				right.performItemClick(null, i, 0);
			}
		}
		idle(400);
		// Picking a category may bring up another activity, so main's current activity is returned
		// instead of page; callers check it is a NewsActivity.
		return main.getCurrentActivity();
	}

	/** Taps the row and opens the detail it starts, once its answer is in. */
	private static NewsDetialActivity detail(Activity page, ListView list, int i) {
		list.performItemClick(null, i, 0);
		// The click only records an intent on the shadow; the detail is built from that intent and
		// returned once loaded.
		return loaded(Robolectric.buildActivity(NewsDetialActivity.class, shadowOf(page).getNextStartedActivity()).setup().get());
	}

	private static <T extends Activity> T loaded(final T d) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only removal of the RedLoadingView counts as loaded here; a view that is merely
				// hidden keeps the wait going.
				return find(d.getWindow().getDecorView(), RedLoadingView.class) == null;
			}
		});
		return d;
	}

	/** Taps the view and waits for the answer. */
	private static void tap(Activity d, int id) {
		d.findViewById(id).performClick();
		// If the click does not put the RedLoadingView back, this returns at once.
		loaded(d);
	}

	private static String body(Activity d) {
		// Reads the HTML last passed to loadData on the news_detial WebView, through its shadow.
		return shadowOf((WebView) d.findViewById(R.id.news_detial)).getLastLoadData().data;
	}

	@Test
	public void listShowsBannerAndNewestTwentyThenTwentyMoreAtTheEnd() throws Exception {
		MainActivity main = startMain();
		Activity page = open(main, "建材资讯");
		assertTrue(page instanceof NewsActivity);
		ListView list = list(page, 20);
		assertEquals(served(0).subList(0, 20), shown(list));
		assertEquals(item(147).getString("title"), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
		View banner = page.findViewById(R.id.main_container);
		assertTrue(find(banner, InfiniteViewPager.class) != null);
		assertEquals(item(148).getString("title"), find(banner, TextView.class).getText().toString());

		ScrollView scroll = (ScrollView) page.findViewById(R.id.news_scroll);
		// Scrolls to the content's full height, then feeds a MOVE and an UP straight to the scroll
		// view's touch listener; after that pair the list is expected to grow to 40.
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
		View.OnTouchListener touch = shadowOf(scroll).getOnTouchListener();
		// MotionEvent.obtain arguments are down time, event time, action, x, y and meta state.
		touch.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		touch.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		list(page, 40);
		assertEquals(served(0).subList(0, 40), shown(list));
	}

	@Test
	public void rightMenuCategoryShowsOnlyItsNews() throws Exception {
		Activity page = category(startMain(), "市场行情");
		assertTrue(page instanceof NewsActivity);
		assertEquals("市场行情", text(page, R.id.text_title));
		ListView list = list(page, served(13).size());
		assertEquals(served(13), shown(list));
	}

	@Test
	public void detailShowsBodyThenPreviousAndNextWithinItsCategoryUpToEitherEnd() throws Exception {
		Activity page = category(startMain(), "市场行情");
		List<Long> ids = served(13);
		ListView list = list(page, ids.size());
		NewsDetialActivity newest = detail(page, list, 0);
		assertTrue(body(newest).contains(item(ids.get(0)).getString("description")));
		tap(newest, R.id.next);
		assertEquals("没有更新的新闻了", ShadowToast.getTextOfLatestToast());
		tap(newest, R.id.pre_text);
		assertTrue(body(newest).contains(item(ids.get(1)).getString("description")));

		// The list is still the category page's list, so its last row is that category's oldest
		// news.
		NewsDetialActivity oldest = detail(page, list, ids.size() - 1);
		tap(oldest, R.id.pre);
		assertEquals("没有更早的新闻了", ShadowToast.getTextOfLatestToast());
		tap(oldest, R.id.next_text);
		assertTrue(body(oldest).contains(item(ids.get(ids.size() - 2)).getString("description")));
	}

	@Test
	public void detailTextSizeAndFavouriteOnAndOff() throws Exception {
		Activity page = open(startMain(), "建材资讯");
		NewsDetialActivity d = detail(page, list(page, 20), 0);
		long id = served(0).get(0);

		d.findViewById(R.id.text_size).performClick();
		// The text-size menu is a PopupWindow, found through the application's shadow as the
		// latest one shown.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.size_3).performClick();
		assertFalse(menu.isShowing());
		// size_3 is expected to set LARGEST, and the body must still hold the same description
		// afterwards.
		assertEquals(WebSettings.TextSize.LARGEST, ((WebView) d.findViewById(R.id.news_detial)).getSettings().getTextSize());
		assertTrue(body(d).contains(item(id).getString("description")));

		d.findViewById(R.id.news_store).performClick();
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(id, new NewsDao().getStoredNews(-1).get(0).s_id);
		d.findViewById(R.id.news_store).performClick();
		assertEquals("已取消收藏!", ShadowToast.getTextOfLatestToast());
		assertTrue(new NewsDao().getStoredNews(-1).isEmpty());
	}

	@Test
	public void detailOpenedFromNotificationKeepsItsBodyAndDeletedNewsIsSaid() throws Exception {
		startMain();
		// A News with only s_id and title is what this notification intent carries. The assertion
		// expects the detail to fetch the rest and save it, so that NewsDao then holds the
		// server's description for 120.
		News n = new News();
		n.s_id = 120;
		n.title = item(120).getString("title");
		Intent notification = new Intent(RuntimeEnvironment.getApplication(), NewsDetialActivity.class).putExtra("news", n);
		loaded(Robolectric.buildActivity(NewsDetialActivity.class, notification).setup().get());
		assertEquals(item(120).getString("description"), new NewsDao().getDetialNewsBySid(120, -1).desc);

		// The same intent is reused with s_id 999, an id the test expects the server not to know,
		// and the news_has_deleted toast is expected.
		n.s_id = 999;
		notification.putExtra("news", n);
		loaded(Robolectric.buildActivity(NewsDetialActivity.class, notification).setup().get());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.news_has_deleted), ShadowToast.getTextOfLatestToast());
	}
}
