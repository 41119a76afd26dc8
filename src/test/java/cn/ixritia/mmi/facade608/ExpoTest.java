/*
 * Tests the exhibition screen opened from its menu. expos() walks the server's exhibitions in
 * reverse array order, filtered by category and banner flag, giving the order the list and banner
 * are expected to show. listOf waits for an exact row count, assertRows compares rows by server
 * id, and drag sends a four-event upward finger drag to a ScrollView. Tests cover the row fields
 * and the time tip, the banner and its progress bar, paging twenty at a time, the category menu,
 * the detail's fields, the favourite toggle, the map intent, an unknown id and a Parcel round
 * trip.
 */
package cn.ixritia.mmi.facade608;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ixritia.mmi.facade608.db.ExpoDao;
import cn.ixritia.mmi.facade608.model.Expo;
import cn.ixritia.mmi.facade608.ui.activity.ExpoActivity;
import cn.ixritia.mmi.facade608.ui.activity.ExpoDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.MyMapActivity;
import cn.ixritia.mmi.facade608.ui.main.MainActivity;

/** J11: the exhibitions from the menu item "展会信息": banner, list, paging, categories; the detail, favourite and map. */
@RunWith(RobolectricTestRunner.class)
public class ExpoTest extends Site {

	/** The server's exhibitions (id DESC) of a category (-1: all), banners or not. */
	private static List<JSONObject> expos(int type, int banner) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = server().getData().getJSONArray("exhibitions");
		// The walk runs from the last element to the first. Unlike CompanyTest, ifbanner is read
		// with getInt, so an exhibition missing it makes this throw.
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.getJSONObject(i);
			if ((type < 0 || o.getInt("type_id") == type) && o.getInt("ifbanner") == banner) {
				out.add(o);
			}
		}
		return out;
	}

	private static ListView listOf(Activity page, final int count) {
		final ListView list = (ListView) page.findViewById(R.id.expo_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	private static void assertRows(ListView list, List<JSONObject> expected) throws Exception {
		assertEquals(expected.size(), list.getAdapter().getCount());
		for (int i = 0; i < expected.size(); i++) {
			// The rows are matched by server id, which checks both membership and order.
			assertEquals(expected.get(i).getLong("id"), ((Expo) list.getAdapter().getItem(i)).s_id);
		}
	}

	/** A finger drag on the page's ScrollView, as the user scrolls it. */
	private static void drag(ScrollView sv) {
		long t = SystemClock.uptimeMillis();
		// Four events 10 ms apart move the finger from y 400 up to 100 at x 100: down, two moves,
		// then up.
		int[] ys = { 400, 300, 200, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			sv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
		}
	}

	@Test
	public void bannerAndListFromServerEachWithItsTip() throws Exception {
		Activity page = open(startMain(), "展会信息");
		assertEquals("展会信息", text(page, R.id.text_title));
		ListView list = listOf(page, 20);
		List<JSONObject> rows = expos(-1, 0);
		assertRows(list, rows.subList(0, 20));
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		for (int i = 0; i < 20; i++) {
			JSONObject o = rows.get(i);
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(o.getString("title"), ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertEquals(o.getString("start_time").substring(0, 10) + "至" + o.getString("end_time").substring(0, 10),
					((TextView) row.findViewById(R.id.time)).getText().toString());
			assertEquals(o.getString("area_name"), ((TextView) row.findViewById(R.id.area)).getText().toString());
			// now has minute precision and is compared as a string with the start and end times.
			// It is pending before start, finished after end, and in progress otherwise. A
			// start_time carrying seconds compares greater than the same minute, so an exhibition
			// starting this minute still counts as pending.
			int tip = now.compareTo(o.getString("start_time")) < 0 ? R.drawable.ex_pending
					: now.compareTo(o.getString("end_time")) > 0 ? R.drawable.ex_finished : R.drawable.ex_processing;
			// start_time is the failure message, so a failure names the row.
			assertEquals(o.getString("start_time"), tip, shadowOf(row.findViewById(R.id.tip).getBackground()).getCreatedFromResId());
		}

		// the banner: 916, 932, 948 in turn, the bar under it at page i of 3
		ViewGroup banner = (ViewGroup) page.findViewById(R.id.main_container);
		final ProgressBar bar = find(banner, ProgressBar.class);
		TextView name = find(banner, TextView.class);
		List<JSONObject> banners = expos(-1, 1);
		// The banner first shows banners.get(2), the first in array order, and the bar stands at
		// 333 for the first of three pages.
		assertEquals(banners.get(2).getString("title"), name.getText().toString());
		assertEquals(333, bar.getProgress());
		ViewPager pager = find(banner, ViewPager.class);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertEquals(banners.get(1).getString("title"), name.getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The bar is polled after the swipe instead of being read at once; one page
				// further it must reach 666.
				return bar.getProgress() == 666;
			}
		});
	}

	@Test
	public void twentyMoreAtTheEndOfTheListOnlyWhilePagesAreFull() throws Exception {
		Activity page = open(startMain(), "展会信息");
		ScrollView sv = (ScrollView) page.findViewById(R.id.scroll_view);
		listOf(page, 20);
		// A drag before the list is scrolled to its end must not start loading.
		drag(sv);
		assertFalse(((ExpoActivity) page).isLoading);

		sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight());
		drag(sv);
		// Scrolled to the end, one drag brings 20 more, matching the first 40 by id.
		assertRows(listOf(page, 40), expos(-1, 0).subList(0, 40));
		idle(100);
		sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight());
		drag(sv);
		// The third page brings only 5 rows, 45 in all. isLoading stays true after a page shorter
		// than 20, which the test takes to mean no further paging.
		assertRows(listOf(page, 45), expos(-1, 0));
		assertTrue(((ExpoActivity) page).isLoading);
	}

	@Test
	public void categoryChosenInRightMenuReloadsTheList() throws Exception {
		MainActivity main = startMain();
		Activity page = open(main, "展会信息");
		listOf(page, 20);
		page.findViewById(R.id.show_right).performClick();
		idle(400);
		final ListView menu = find(main.findViewById(R.id.right_frame), ListView.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The right menu has four entries: "全部" and three categories.
				return menu.getCount() == 4;
			}
		});
		assertEquals(View.VISIBLE, main.findViewById(R.id.right_frame).getVisibility());
		// Page position 1 means the main page is slid aside for the right menu; choosing a
		// category must bring it back to 0.
		assertEquals(1, sliding(main).getMainPagePosition());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++) {
			names.add(((cn.ixritia.mmi.facade608.model.ChildMenu) menu.getItemAtPosition(i)).name);
		}
		assertEquals("[全部, 建材展, 陶瓷卫浴展, 家居装饰展]", names.toString());

		// Position 2 is "陶瓷卫浴展", whose rows are the 12 list exhibitions with type_id 32.
		menu.performItemClick(null, 2, 0);
		idle(400);
		assertEquals(0, sliding(main).getMainPagePosition());
		Activity chosen = main.getCurrentActivity();
		assertEquals("陶瓷卫浴展", text(chosen, R.id.text_title));
		assertRows(listOf(chosen, 12), expos(32, 0));
	}

	@Test
	public void detailWithFieldsFavouriteAndMap() throws Exception {
		Activity page = open(startMain(), "展会信息");
		listOf(page, 20).performItemClick(null, 0, 0);
		Intent intent = shadowOf(page).getNextStartedActivity();
		final ExpoDetialActivity detail = Robolectric.buildActivity(ExpoDetialActivity.class, intent).setup().get();
		final ViewGroup fields = (ViewGroup) detail.findViewById(R.id.detial_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fields.getChildCount() > 0;
			}
		});
		JSONObject o = expos(-1, 0).get(0);
		List<String> texts = new ArrayList<String>();
		// Gathers every TextView text in the detail depth first, so the fields are checked without
		// depending on where they sit.
		collectTexts(fields, texts);
		for (String key : new String[] { "title", "owner", "start_time", "end_time", "address", "description" }) {
			// The key is the failure message, naming the field that is missing.
			assertTrue(key, texts.contains(o.getString(key)));
		}

		ExpoDao dao = new ExpoDao();
		View store = detail.findViewById(R.id.store);
		store.performClick();
		assertTrue(dao.isStoredBySid(o.getLong("id")));
		// The store button's background switches between the stored and not-stored selectors with
		// each toggle.
		assertEquals(R.drawable.product_has_stored_selector, shadowOf(store.getBackground()).getCreatedFromResId());
		store.performClick();
		assertFalse(dao.isStoredBySid(o.getLong("id")));
		assertEquals(R.drawable.product_store_selector, shadowOf(store.getBackground()).getCreatedFromResId());

		// Child id 8 of the detail container holds a view with id 2 that opens the map.
		fields.findViewById(8).findViewById(2).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(o.getString("title"), map.getStringExtra("name"));
		assertEquals(o.getString("lat"), map.getStringExtra("lat"));
		assertEquals(o.getString("lng"), map.getStringExtra("lng"));
		// The map activity must not finish itself when started with these extras.
		assertFalse(Robolectric.buildActivity(MyMapActivity.class, map).setup().get().isFinishing());
	}

	@Test
	public void detailTheServerDoesNotKnowSaysNoData() {
		Expo gone = new Expo();
		// The id 999 is not one the server knows.
		gone.s_id = 999;
		final ExpoDetialActivity detail = Robolectric.buildActivity(ExpoDetialActivity.class,
				new Intent().putExtra("expoModel", gone)).setup().get();
		final ViewGroup fields = (ViewGroup) detail.findViewById(R.id.detial_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fields.getChildCount() > 0;
			}
		});
		// For an unknown exhibition the container's first child is the "暂无数据" text.
		assertEquals("暂无数据", ((TextView) fields.getChildAt(0)).getText().toString());
	}

	@Test
	public void detailKeepsItsShareUrlThroughAParcel() throws Exception {
		Expo expo = new Expo();
		expo.toExpoForDetial(expos(-1, 0).get(0));
		// The round trip writes the Parcel, rewinds it with setDataPosition(0) and reads it back
		// through CREATOR, as Android does when passing the model in an intent.
		Parcel p = Parcel.obtain();
		expo.writeToParcel(p, 0);
		p.setDataPosition(0);
		// The html5URL filled in by toExpoForDetial must come back through the Parcel as
		// html5ForShareUrl.
		assertEquals(expos(-1, 0).get(0).getString("html5URL"), Expo.CREATOR.createFromParcel(p).html5ForShareUrl);
	}

	private static void collectTexts(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collectTexts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
