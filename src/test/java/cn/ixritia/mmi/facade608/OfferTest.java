/*
 * Checks the supply-and-demand page "供求信息" and its detail against the server's "supply" array.
 * offers builds each tab's expected "title|company" strings, and rows builds the same strings from
 * the list's adapter views, so the two compare as lists. Paging is triggered by dragToEnd, which
 * dispatches touch events to the scroll view. texts flattens every TextView under a view for the
 * banner and detail checks.
 */
package cn.ixritia.mmi.facade608;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ixritia.mmi.facade608.model.OfferInfo;
import cn.ixritia.mmi.facade608.ui.activity.CompanyDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.OfferInfoActivity;
import cn.ixritia.mmi.facade608.ui.activity.OfferInfoDetialActivity;

/** J10: supply and demand, its three tabs with banner and paging, the detail and its company. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest extends Site {

	/** The server's offers of that tab (0 all, 1 supply, 2 demand), newest first: "title|company". */
	private static List<String> offers(int tab, boolean banner) throws Exception {
		JSONArray all = server().getData().getJSONArray("supply");
		List<String> out = new ArrayList<String>();
		// Walking from the last record to the first yields newest first when the array is kept
		// oldest first: records with ids 1, 2, 3 give 3, 2, 1.
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.getJSONObject(i);
			// tab is matched against the type field (1 supply, 2 demand), and 0 takes every type;
			// the banner flag splits the same records into banner and list offers.
			if ((tab == 0 || o.getInt("type") == tab) && (o.getInt("ifbanner") == 1) == banner) {
				out.add(o.getString("title") + "|" + o.getString("company_name"));
			}
		}
		return out;
	}

	/** What the list's rows show. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Uses the same title|company format as offers, built from a fresh adapter view per
			// row.
			out.add(((TextView) row.findViewById(R.id.title)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.company_name)).getText());
		}
		return out;
	}

	private static void waitForRows(final ListView list, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	/** Scrolls the page to its end and lifts the finger there. */
	private static void dragToEnd(OfferInfoActivity page) {
		ScrollView scroll = (ScrollView) page.findViewById(R.id.scroll_view);
		// The idle comes before the content's measured height is read as the scroll target.
		idle(100);
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
		// The events go through dispatchTouchEvent with the current uptime, so the scroll view's
		// own touch handling sees them, not only a listener.
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/**
	 * Depth-first in child order; leaves that are not TextViews are skipped, and out is filled in
	 * place and returned.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	@Test
	public void eachTabListsItsOffersWithBannerAndTwentyMoreAtTheEnd() throws Exception {
		OfferInfoActivity page = (OfferInfoActivity) open(startMain(), "供求信息");
		assertEquals("供求信息", text(page, R.id.text_title));
		ListView list = (ListView) page.findViewById(R.id.list_offer);
		ViewGroup banner = (ViewGroup) page.findViewById(R.id.main_container);
		// The array index is also offers' tab argument: R.id.all is 0, R.id.offer 1, R.id.beg 2.
		int[] tabs = { R.id.all, R.id.offer, R.id.beg };
		for (int tab = 0; tab < 3; tab++) {
			page.findViewById(tabs[tab]).performClick();
			List<String> expected = offers(tab, false);
			waitForRows(list, 20);
			assertEquals(expected.subList(0, 20), rows(list));
			List<String> banners = offers(tab, true);
			List<String> caption = new ArrayList<String>();
			// The banner is expected to show a single caption, the title of the last banner in
			// offers' order, so the oldest one. A tab with no banners is expected to show no text
			// at all.
			if (!banners.isEmpty()) {
				caption.add(banners.get(banners.size() - 1).split("\\|")[0]);
			}
			assertEquals(caption, texts(banner, new ArrayList<String>()));

			dragToEnd(page);
			// After one more page the list holds 40 offers, or all of them when there are fewer:
			// with 33 offers, min(40, 33) = 33.
			int more = Math.min(40, expected.size());
			waitForRows(list, more);
			assertEquals(expected.subList(0, more), rows(list));
		}
		assertFalse(page.isFinishing());
	}

	@Test
	public void detailShowsTheOfferAndItsCompanyRowOpensThatCompany() throws Exception {
		OfferInfoActivity page = (OfferInfoActivity) open(startMain(), "供求信息");
		ListView list = (ListView) page.findViewById(R.id.list_offer);
		waitForRows(list, 20);
		// Row 1 is opened, and its offer is then matched to its server record by s_id.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(page).getNextStartedActivity();
		OfferInfo offer = intent.getParcelableExtra("offerInfoModel");
		JSONObject item = null;
		JSONArray all = server().getData().getJSONArray("supply");
		// If no record has that id, item stays null and the next line fails the test.
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("id") == offer.s_id) {
				item = all.getJSONObject(i);
			}
		}
		assertEquals(item.getString("title"), offer.title);

		final OfferInfoDetialActivity detial = Robolectric.buildActivity(OfferInfoDetialActivity.class, intent).setup().get();
		final ViewGroup container = (ViewGroup) detial.findViewById(R.id.detial_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The detail fills detial_container once its answer comes in, and a single child
				// is not taken as loaded.
				return container.getChildCount() > 1;
			}
		});
		List<String> shown = texts(container, new ArrayList<String>());
		// A type of 1 is expected as "[供应]" and any other as "[求购]".
		assertTrue(shown.contains(item.getInt("type") == 1 ? "[供应]" : "[求购]"));
		assertTrue(shown.contains(item.getString("company_name")));
		assertTrue(shown.contains(item.getString("create_time")));
		assertTrue(shown.contains(item.getString("content")));

		// The child with view id 2 is taken as the company row, and its last child is the one that
		// opens the company.
		ViewGroup row = (ViewGroup) container.findViewById(2);
		row.getChildAt(row.getChildCount() - 1).performClick();
		Intent company = shadowOf(detial).getNextStartedActivity();
		assertEquals(CompanyDetialActivity.class.getName(), company.getComponent().getClassName());
		// The default 0 comes back only if the company_id extra is absent.
		assertEquals(item.getLong("company_id"), company.getLongExtra("company_id", 0));
	}

	@Test
	public void detailOfAnOfferTheServerNoLongerHasSaysNoData() {
		// An offer id the test expects the server not to have; the detail must then put the "暂无数据"
		// TextView first in its container.
		OfferInfo gone = new OfferInfo();
		gone.s_id = 799;
		gone.title = "";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferInfoDetialActivity.class).putExtra("offerInfoModel", gone);
		final OfferInfoDetialActivity detial = Robolectric.buildActivity(OfferInfoDetialActivity.class, intent).setup().get();
		final ViewGroup container = (ViewGroup) detial.findViewById(R.id.detial_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return container.getChildAt(0) instanceof TextView;
			}
		});
		assertEquals("暂无数据", ((TextView) container.getChildAt(0)).getText().toString());
	}
}
