/*
 * Exercises the company directory through MainActivity. items() rebuilds from the server's JSON
 * the lists the screens should show, filtered by type and banner flag and sorted by id, newest
 * first. The UI is driven by tapping rows, dragging a scroll view to its end and building each
 * started activity from its intent. Tests compare row texts, banner names, right-menu categories
 * and started intents against that data, and check favourites through CompanyDao. Lists page
 * twenty rows at a time. The detail counts as loaded once its contact row with id 3 exists.
 */
package cn.ixritia.mmi.facade608;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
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
import org.robolectric.RuntimeEnvironment;

import cn.ixritia.mmi.facade608.db.CompanyDao;
import cn.ixritia.mmi.facade608.model.ChildMenu;
import cn.ixritia.mmi.facade608.model.Company;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.ui.activity.CompanyActivity;
import cn.ixritia.mmi.facade608.ui.activity.CompanyDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.CompanyProductListActivity;
import cn.ixritia.mmi.facade608.ui.activity.MyMapActivity;
import cn.ixritia.mmi.facade608.ui.activity.ProductDetialActivity;
import cn.ixritia.mmi.facade608.ui.main.MainActivity;
import cn.ixritia.mmi.facade608.ui.view.InfiniteViewPager;
import cn.ixritia.mmi.framework.view.RedLoadingView;

/** J6, J7: the company list with banner, paging and categories; the detail, its contact rows and its product list. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest extends Site {

	/** The server's companies (or products) with that type_id, banners (1) or list items (0), id DESC; -1: any. */
	static List<JSONObject> items(String kind, long type, int banner) throws Exception {
		JSONArray all = server().getData().getJSONArray(kind);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			// Passing -1 turns either filter off. optInt gives 0 for a missing ifbanner, so a
			// company without the flag counts as a list item.
			if ((type == -1 || o.getLong("type_id") == type) && (banner == -1 || o.optInt("ifbanner") == banner)) {
				out.add(o);
			}
		}
		// b is compared before a, which sorts by descending id: ids 3, 7, 5 become 7, 5, 3.
		Collections.sort(out, (a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
		return out;
	}

	/** A drag that ends at the bottom of the page's scroll view, which asks for the next page. */
	static void dragToEnd(ScrollView sv) {
		// ScrollView.scrollTo clamps to the largest scroll offset, so scrolling to the child's
		// full height lands at the bottom. The two touch events share one time and the position
		// (0,0); only the scroll position set before them matters.
		sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight());
		long t = SystemClock.uptimeMillis();
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 0, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static String rowText(ListView list, int i, int id) {
		// A null convertView gives a freshly bound row, and the cast requires the id to name a
		// TextView.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** Taps the row and gives the intent it starts, which must be for that activity. */
	static Intent tap(Activity from, ListView list, int i, Class<?> type) {
		// The null view, position i and id 0 run the list's item-click listener as a tap on row i
		// would.
		list.performItemClick(null, i, 0);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	static CompanyDetialActivity detial(Intent intent) {
		final CompanyDetialActivity detial = Robolectric.buildActivity(CompanyDetialActivity.class, intent).setup().get();
		// The contact rows of other_info_layout carry the numeric ids 1 to 5, as
		// contactRowsBrowseMapDialAndShare shows; the wait ends once row 3 exists.
		waitFor(() -> detial.findViewById(R.id.other_info_layout).findViewById(3) != null);
		return detial;
	}

	static CompanyActivity companies(MainActivity main, int count) {
		final CompanyActivity page = (CompanyActivity) main.getCurrentActivity();
		// The count must match exactly, so a page that has not yet arrived, or one that has
		// over-loaded, keeps the wait going.
		waitFor(() -> ((ListView) page.findViewById(R.id.company_list)).getCount() == count);
		return page;
	}

	@Test
	public void listShowsBannerAndPagesOfTwentyAndRightMenuCategories() throws Exception {
		MainActivity main = startMain();
		open(main, "企业名录");
		CompanyActivity page = companies(main, 20);
		final ListView list = (ListView) page.findViewById(R.id.company_list);
		List<JSONObject> banners = items("companies", -1, 1), rows = items("companies", -1, 0);
		assertEquals("企业名录", text(page, R.id.text_title));
		ViewGroup banner = (ViewGroup) page.findViewById(R.id.main_container);
		TextView bannerName = find(banner, TextView.class);
		assertEquals(banners.get(0).getString("company_name"), bannerName.getText().toString());
		((InfiniteViewPager) banner.getChildAt(0)).setCurrentItem(banners.size() + 1);
		assertEquals(banners.get(1).getString("company_name"), bannerName.getText().toString());
		assertEquals(rows.get(0).getString("company_name"), rowText(list, 0, R.id.name));
		assertEquals(rows.get(0).getString("company_summary"), rowText(list, 0, R.id.summary));

		ScrollView sv = (ScrollView) page.findViewById(R.id.scroll_view);
		dragToEnd(sv);
		// The second drag must bring the list to every list company, so the server data holds at
		// most 60 of them.
		waitFor(() -> list.getCount() == 40);
		dragToEnd(sv);
		waitFor(() -> list.getCount() == rows.size());
		assertEquals(rows.get(rows.size() - 1).getString("company_name"), rowText(list, rows.size() - 1, R.id.name));

		final ListView right = find(main.findViewById(R.id.right_frame), ListView.class);
		// Entry 0 of the right menu is not a server category; the categories are compared from
		// position 1 on.
		waitFor(() -> right.getCount() == 5);
		JSONArray types = server().getData().getJSONArray("company_types");
		for (int i = 0; i < types.length(); i++) {
			assertEquals(types.getJSONObject(i).getString("name"), ((ChildMenu) right.getItemAtPosition(i + 1)).name);
		}
	}

	@Test
	public void uncachedCompanyIsLoadedByItsIdAndKeepsItsFavourite() throws Exception {
		MainActivity main = startMain();
		open(main, "企业名录");
		CompanyActivity page = companies(main, 20);
		Intent intent = tap(page, (ListView) page.findViewById(R.id.company_list), 0, CompanyDetialActivity.class);
		new CompanyDao().clearCompany(-1); // as for a favourite or a notification: the list's cache no longer has it

		// This is the same intent as before, but opened after the cache is cleared, so the detail
		// has to load the company by its id.
		CompanyDetialActivity detial = detial(intent);
		JSONObject c = items("companies", -1, 0).get(0);
		ViewGroup names = (ViewGroup) detial.findViewById(R.id.name_and_product_layout);
		assertEquals(c.getString("company_name"), ((TextView) names.getChildAt(0)).getText().toString());
		assertEquals(c.getString("description"), ((TextView) names.getChildAt(1)).getText().toString());
		detial.findViewById(R.id.store).performClick();
		// isStoredBySid looks up the favourite by the server id, not by a local row id.
		assertTrue(new CompanyDao().isStoredBySid(c.getLong("id")));

		new CompanyDao().clearCompany(-1);
		detial(intent).findViewById(R.id.store).performClick(); // it opens as stored, so this removes it
		assertFalse(new CompanyDao().isStoredBySid(c.getLong("id")));
	}

	@Test
	public void contactRowsBrowseMapDialAndShare() throws Exception {
		MainActivity main = startMain();
		open(main, "企业名录");
		CompanyActivity page = companies(main, 20);
		CompanyDetialActivity detial = detial(tap(page, (ListView) page.findViewById(R.id.company_list), 0, CompanyDetialActivity.class));
		JSONObject c = items("companies", -1, 0).get(0);
		ViewGroup rows = (ViewGroup) detial.findViewById(R.id.other_info_layout);
		assertNull(rows.findViewById(5)); // the server sends no mail
		// Indexed by row id minus one. Row 2 opens the map instead, so its entry is null and it is
		// checked separately.
		String[][] expected = { { Intent.ACTION_VIEW, c.getString("web_url") }, null,
				{ Intent.ACTION_DIAL, "tel:" + c.getString("phone") }, { Intent.ACTION_DIAL, "tel:" + c.getString("mobile") } };
		for (int i = 1; i <= 4; i++) {
			rows.findViewById(i).performClick();
			Intent sent = shadowOf(detial).getNextStartedActivity();
			if (i == 2) {
				assertEquals(MyMapActivity.class.getName(), sent.getComponent().getClassName());
				assertEquals(c.getString("company_name") + c.getString("lat") + c.getString("lng"),
						sent.getStringExtra("name") + sent.getStringExtra("lat") + sent.getStringExtra("lng"));
				// Building the map activity from the sent intent checks that it starts with these
				// extras without throwing.
				Robolectric.buildActivity(MyMapActivity.class, sent).setup();
			} else {
				assertEquals(expected[i - 1][0], sent.getAction());
				assertEquals(expected[i - 1][1], sent.getDataString());
			}
		}
		detial.findViewById(R.id.share).performClick();
		// Sharing starts a chooser, and Intent.createChooser carries the actual send intent in
		// EXTRA_INTENT.
		Intent share = shadowOf(detial).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The check uses startsWith because more text may follow the name and summary.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(c.getString("company_name") + c.getString("company_summary")));
	}

	@Test
	public void productRowListsTheCompanysProductsTwentyAtATime() throws Exception {
		MainActivity main = startMain();
		open(main, "企业名录").findViewById(R.id.show_right).performClick();
		final ListView right = find(main.findViewById(R.id.right_frame), ListView.class);
		waitFor(() -> right.getCount() == 5);
		// Position 1 is the first category after entry 0; the rows expected below are those with
		// type_id 21, titled "生产企业".
		right.performItemClick(null, 1, 0);
		idle(400);
		List<JSONObject> rows = items("companies", 21, 0);
		// The wait for the whole category without any drag requires it to fit in one page of 20.
		CompanyActivity page = companies(main, rows.size());
		assertEquals("生产企业", text(page, R.id.text_title));
		ListView list = (ListView) page.findViewById(R.id.company_list);
		// With id DESC ordering, the last row is the company with the lowest id.
		JSONObject maker = rows.get(rows.size() - 1); // the first maker has more than a page of products
		assertEquals(maker.getString("company_name"), rowText(list, rows.size() - 1, R.id.name));

		CompanyDetialActivity detial = detial(tap(page, list, rows.size() - 1, CompanyDetialActivity.class));
		// Child 3 of name_and_product_layout is the product row, whose content text is the
		// company's type_name.
		View productRow = ((ViewGroup) detial.findViewById(R.id.name_and_product_layout)).getChildAt(3);
		assertEquals(maker.getString("type_name"), ((TextView) productRow.findViewById(R.id.content)).getText().toString());
		productRow.performClick();
		Intent next = shadowOf(detial).getNextStartedActivity();
		CompanyProductListActivity products = Robolectric.buildActivity(CompanyProductListActivity.class, next).setup().get();
		final ListView plist = (ListView) products.findViewById(R.id.product_list);
		// The adapter is null until the first page arrives, so it is checked before the count.
		waitFor(() -> plist.getAdapter() != null && plist.getCount() == 20);
		List<JSONObject> made = new ArrayList<JSONObject>();
		for (JSONObject p : items("products", -1, -1)) {
			if (p.getLong("company_id") == maker.getLong("id")) {
				made.add(p);
			}
		}
		assertEquals(made.get(0).getString("name"), rowText(plist, 0, R.id.name));
		// The price string goes through Double.parseDouble, so "12" is shown as the RMB string
		// followed by "12.0".
		assertEquals(products.getString(R.string.RMB) + Double.parseDouble(made.get(0).getString("price")), rowText(plist, 0, R.id.price));
		dragToEnd((ScrollView) products.findViewById(R.id.scroll_view));
		// One drag must load every remaining product, so this maker has between 21 and 40 of them.
		waitFor(() -> plist.getCount() == made.size());

		// Row 20 is the first row of the second page, checking that the tap maps to the product
		// loaded later.
		Intent product = tap(products, plist, 20, ProductDetialActivity.class);
		assertEquals(made.get(20).getLong("id"), ((Product) product.getParcelableExtra("productModel")).s_id);
	}

	@Test
	public void companyOpenedByIdIsStoredOnlyOnceLoaded() throws Exception {
		long id = items("companies", -1, 0).get(0).getLong("id");
		Intent byId = new Intent(RuntimeEnvironment.getApplication(), CompanyDetialActivity.class).putExtra("company_id", id);
		// Only create() runs, not start or resume, so the store button is pressed while the
		// company is still loading.
		final CompanyDetialActivity loading = Robolectric.buildActivity(CompanyDetialActivity.class, byId).create().get();
		View store = loading.findViewById(R.id.store);
		store.performClick(); // still loading: nothing to store yet
		// A second press while loading must still leave nothing stored, rather than toggling a
		// favourite in and out.
		store.performClick();
		assertFalse(new CompanyDao().isStoredBySid(id));
		waitFor(() -> loading.findViewById(R.id.other_info_layout).findViewById(3) != null);
		store.performClick();
		assertTrue(new CompanyDao().isStoredBySid(id));
	}

	@Test
	public void productListOfACompanyWithoutProductsSaysSo() throws Exception {
		Company none = new Company();
		// The loop keeps the last company whose trade is 0; optLong gives 0 when trade is missing.
		for (JSONObject c : items("companies", -1, -1)) {
			if (c.optLong("trade") == 0) {
				none.s_id = c.getLong("id");
			}
		}
		final CompanyProductListActivity page = Robolectric.buildActivity(CompanyProductListActivity.class,
				new Intent().putExtra("companyModel", none)).setup().get();
		// The disappearance of the loading view anywhere in the window marks the end of the load.
		waitFor(() -> find(page.getWindow().getDecorView(), RedLoadingView.class) == null);
		// With no products, the first child of main_container is an ImageView rather than a list.
		assertTrue(((ViewGroup) page.findViewById(R.id.main_container)).getChildAt(0) instanceof ImageView);
	}
}
