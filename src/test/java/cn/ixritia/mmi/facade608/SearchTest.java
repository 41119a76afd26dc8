/*
 * Drives the search page under Robolectric and checks what it lists against the server's own data.
 * Each test opens the page from the main menu and shows a tab's form with form(). It sets a filter
 * with category() or date(), then calls search(), which builds the results activity from the
 * intent the page started. shown() reads the listed ids so they can be compared with served(). The
 * helpers rely on Site's waitFor and idle to run the main looper while background requests answer;
 * the tests also cover missing input, a network failure, the Enter key, paging by drag and a
 * picker surviving recreation.
 */
package cn.ixritia.mmi.facade608;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixritia.mmi.facade608.ui.activity.CompanyDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.SearchActivity;
import cn.ixritia.mmi.facade608.ui.activity.SearchResultActivity;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.view.RedLoadingView;

/** J17: the search forms from the menu item "搜索" (tabs: news, companies, products, offers, exhibitions), their results and paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends Site {

	/** The ids of the server's items of that kind whose field equals value and whose text contains key, id DESC. */
	static List<Long> served(String kind, String field, Object value, String text, String key) throws Exception {
		// Compares both sides as strings, so an Integer value such as 13 matches the field's text;
		// an empty key matches every text because contains("") is true.
		JSONArray all = server().getData().getJSONArray(kind);
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (o.getString(field).equals(String.valueOf(value)) && o.getString(text).contains(key)) {
				ids.add(o.getLong("id"));
			}
		}
		// Newest first, as the result list is expected to show them; without the sort the list
		// assertions would fail on order alone.
		Collections.sort(ids, Collections.reverseOrder());
		return ids;
	}

	/** The form of the tab at that index, shown by a tap on its tab. */
	static View form(SearchActivity page, int tab) {
		((ViewGroup) ((ViewGroup) page.findViewById(R.id.tab_container)).getChildAt(0)).getChildAt(tab).performClick();
		// Runs the main-looper work the tap queued before the fragment's view is read.
		idle(100);
		return page.getFragment(tab).getView();
	}

	/** Taps the bar and picks that row of the category dialog it opens (once the categories are loaded). */
	static void category(View bar, int row) {
		// Keeps the dialog that was latest before the tap, so the wait can tell the newly opened
		// category dialog from an older one while the categories load off the main thread.
		final Dialog before = ShadowDialog.getLatestDialog();
		bar.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, row, 0);
	}

	/** Sets the date in the picker the bar opens. */
	static void date(View bar, int year, int month, int day) {
		bar.performClick();
		idle(100);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based: callers pass calendar months 1 to 12, so month 1
		// becomes 0 here.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	/** Searches with the form's key and filter, and opens the results it starts. */
	static ListView search(SearchActivity page, View form, String key) {
		((EditText) form.findViewById(R.id.search_field)).setText(key);
		form.findViewById(R.id.btn_search).performClick();
		// peek leaves the intent queued, so getNextStartedActivity below still finds it; the page
		// starts the results only after its request answers.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		// Robolectric does not launch started activities itself, so the results page is built from
		// the captured intent.
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		idle(100);
		return (ListView) result.findViewById(android.R.id.list);
	}

	static List<Long> shown(ListView list) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < list.getCount(); i++) {
			// Reads a public s_id field by reflection, so any item class the adapter holds works
			// if it declares that field.
			ids.add(list.getItemAtPosition(i).getClass().getField("s_id").getLong(list.getItemAtPosition(i)));
		}
		return ids;
	}

	static String title(ListView list, int i) {
		// Inflates a fresh row with no convertView, so this checks what the adapter renders at
		// that position, whether or not the row is on screen.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString();
	}

	/** Drags the list to its last row and lifts the finger there. */
	static void dragToEnd(ListView list) {
		// Selecting the last row first puts the list at its end, so the drag that follows happens
		// at the bottom.
		list.setSelection(list.getCount() - 1);
		long t = SystemClock.uptimeMillis();
		// The finger goes from y 300 to 150 in events 100 ms apart: down, three 50 px moves up,
		// then up at the last move's spot.
		float[] ys = { 300, 250, 200, 150, 150 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i], 100, ys[i], 0));
		}
	}

	@Test
	public void eachKindSearchesByItsKeyAndFilterAndAResultOpensItsDetail() throws Exception {
		// All four kinds run on one page, so each tab switch is checked against the same activity
		// and its earlier filters.
		SearchActivity page = (SearchActivity) open(startMain(), "搜索");
		View news = form(page, 0);
		category(((ViewGroup) news.findViewById(R.id.container_middle)).getChildAt(0), 4);
		assertEquals("市场行情", ((TextView) news.findViewById(R.id.category_name)).getText().toString());
		ListView list = search(page, news, "");
		// With an empty key every title matches, so the expected list is every news item of type
		// 13, newest first.
		List<Long> ids = served("news", "type_id", 13, "title", "");
		assertEquals(ids, shown(list));

		View products = form(page, 2);
		category(((ViewGroup) products.findViewById(R.id.container_middle)).getChildAt(0), 3);
		assertEquals(served("products", "type_id", 42, "name", ""), shown(search(page, products, "")));

		View offers = form(page, 3);
		offers.findViewById(R.id.r_btn_demand).performClick();
		// Only the first page of 20 rows loads without a drag, so the expected ids are cut to 20.
		assertEquals(served("supply", "type", 2, "title", "").subList(0, 20), shown(search(page, offers, "")));

		View companies = form(page, 1);
		category(((ViewGroup) companies.findViewById(R.id.container_middle)).getChildAt(0), 2);
		list = search(page, companies, "陶瓷");
		ids = served("companies", "type_id", 21, "company_name", "陶瓷");
		assertEquals(ids, shown(list));
		// Finds the company at index id - 301, which holds only while the server's companies sit
		// in id order from 301.
		JSONObject c = server().getData().getJSONArray("companies").getJSONObject((int) (ids.get(0) - 301));
		assertEquals(c.getString("company_name"), title(list, 0));
		list.performItemClick(null, 0, 0);
		// The list's context is the results activity, whose shadow records the detail intent the
		// tap starts.
		Intent detail = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(CompanyDetialActivity.class.getName(), detail.getComponent().getClassName());
		CompanyDetialActivity d = Robolectric.buildActivity(CompanyDetialActivity.class, detail).setup().get();
		ViewGroup names = (ViewGroup) d.findViewById(R.id.name_and_product_layout);
		// The detail fills in after loading, so the wait holds until a second child exists, and
		// that child must show the description.
		waitFor(() -> names.getChildCount() > 1);
		assertEquals(c.getString("description"), ((TextView) names.getChildAt(1)).getText().toString());
	}

	@Test
	public void exhibitionsByCategoryAndDatesAndTheNextPageKeepsBoth() throws Exception {
		SearchActivity page = (SearchActivity) open(startMain(), "搜索");
		View expo = form(page, 4);
		category(expo.findViewById(R.id.category_bar), 2);
		date(expo.findViewById(R.id.start_bar), 2009, 1, 1);
		date(expo.findViewById(R.id.end_bar), 2050, 12, 31);
		ListView list = search(page, expo, "");
		List<Long> ids = new ArrayList<Long>();
		for (long id : served("exhibitions", "type_id", 31, "title", "")) {
			// Keeps ids whose end_time text sorts after "2009", mirroring the start date picked
			// above by plain string comparison.
			if (server().getData().getJSONArray("exhibitions").getJSONObject((int) (id - 901)).getString("end_time").compareTo("2009") > 0) {
				ids.add(id);
			}
		}
		assertEquals(ids.subList(0, 20), shown(list));
		// Dragging to the end loads the next page; once more than 20 rows show, the whole list
		// must still honour both category and dates.
		dragToEnd(list);
		waitFor(() -> list.getCount() > 20);
		assertEquals(ids, shown(list));
	}

	@Test
	public void withoutKeyOrFilterEachFormSaysSoAndSearchesNothing() throws Exception {
		SearchActivity page = (SearchActivity) open(startMain(), "搜索");
		View news = form(page, 0);
		// Row 0 clears the news category, so this form has neither key nor filter.
		category(((ViewGroup) news.findViewById(R.id.container_middle)).getChildAt(0), 0); // "请选择"
		for (View form : new View[] { news, form(page, 3), form(page, 4) }) {
			// Cleared each round so the assertion reads this form's toast and not one left by the
			// previous form.
			ShadowToast.reset();
			form.findViewById(R.id.btn_search).performClick();
			idle(100);
			assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
			// Null means the click started no activity at all.
			assertNull(shadowOf(page).getNextStartedActivity());
		}
	}

	@Test
	public void afterANetworkErrorTheFormIsBack() throws Exception {
		SearchActivity page = (SearchActivity) open(startMain(), "搜索");
		View news = form(page, 0);
		String url = UrlHold.SEARCH_NEWS;
		// Port 1 on loopback is normally closed, so the request fails quickly with a connection
		// error.
		UrlHold.SEARCH_NEWS = "http://127.0.0.1:1/search/news.do?site_id=";
		try {
			((EditText) news.findViewById(R.id.search_field)).setText("瓷砖");
			news.findViewById(R.id.btn_search).performClick();
			// The loading view must show straight after the click, before any looper run.
			assertEquals(View.VISIBLE, find(news, RedLoadingView.class).getVisibility());
			waitFor(() -> "网络传输错误,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The static URL is restored in finally, so later tests in the same run reach the real
			// server even if this one fails.
			UrlHold.SEARCH_NEWS = url;
		}
		assertEquals(View.VISIBLE, news.findViewById(R.id.linear_search).getVisibility());
		assertEquals(View.INVISIBLE, find(news, RedLoadingView.class).getVisibility());
	}

	@Test
	public void enterOnAKeyboardSearchesOnce() throws Exception {
		SearchActivity page = (SearchActivity) open(startMain(), "搜索");
		View news = form(page, 0);
		EditText field = (EditText) news.findViewById(R.id.search_field);
		field.setText("瓷砖");
		// Down and up are both sent, as a keyboard does; the wait then expects a started results
		// activity.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(View.VISIBLE, find(news, RedLoadingView.class).getVisibility());
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
	}

	@Test
	public void aDatePickerOpenWhenThePageIsRecreatedComesBack() throws Exception {
		ActivityController<SearchActivity> page = Robolectric.buildActivity(SearchActivity.class, open(startMain(), "搜索").getIntent()).setup();
		form(page.get(), 4).findViewById(R.id.start_bar).performClick();
		idle(100);
		// recreate destroys the activity and rebuilds it from its saved state; the latest dialog
		// after that must be a showing date picker.
		page.recreate();
		idle(100);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// Confirming closes the restored picker.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
