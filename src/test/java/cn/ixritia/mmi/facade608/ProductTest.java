/*
 * Checks the "产品中心" categories page, a category's banner and list, paging and the product detail.
 * It reuses CompanyTest's helpers for row text, row taps, drags and the server's items of a type.
 * firstCategory is the shared entry point: it asserts the category names in server order, opens
 * the first category from the intent its row tap records, and waits for 20 products before
 * returning. Expected values come from the server's "product_types" and "products" arrays, and
 * favourites are checked through ProductDao.
 */
package cn.ixritia.mmi.facade608;

import static cn.ixritia.mmi.facade608.CompanyTest.dragToEnd;
import static cn.ixritia.mmi.facade608.CompanyTest.items;
import static cn.ixritia.mmi.facade608.CompanyTest.rowText;
import static cn.ixritia.mmi.facade608.CompanyTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ixritia.mmi.facade608.db.ProductDao;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.ui.activity.ProductDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.ProductListActivity;
import cn.ixritia.mmi.facade608.ui.activity.ProductTypeActivity;
import cn.ixritia.mmi.facade608.ui.view.InfiniteViewPager;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.view.RedLoadingView;

/** J8, J9: the product categories, a category's banner and list with paging, the product detail. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest extends Site {

	/** The product menu's first category (the one with more than a page of products), opened from its row. */
	static ProductListActivity firstCategory() throws Exception {
		final ProductTypeActivity types = (ProductTypeActivity) open(startMain(), "产品中心");
		final ListView list = (ListView) types.findViewById(R.id.product_list);
		JSONArray expected = server().getData().getJSONArray("product_types");
		// One row is expected per product_types entry, in the server's order.
		waitFor(() -> list.getCount() == expected.length());
		for (int i = 0; i < expected.length(); i++) {
			assertEquals(expected.getJSONObject(i).getString("name"), rowText(list, i, R.id.name));
		}
		// tap returns the intent recorded for the ProductListActivity, which is built here because
		// Robolectric does not launch it.
		final ProductListActivity page = Robolectric.buildActivity(ProductListActivity.class,
				tap(types, list, 0, ProductListActivity.class)).setup().get();
		// The first page holds 20 products, so the first category needs more than 20 for the
		// paging tests to add rows.
		waitFor(() -> ((ListView) page.findViewById(R.id.product_list)).getCount() == 20);
		assertEquals(expected.getJSONObject(0).getString("name"), text(page, R.id.text_title));
		return page;
	}

	@Test
	public void categoriesThenBannerAndListThenTheNextPageAtTheEnd() throws Exception {
		ProductListActivity page = firstCategory();
		long type = server().getData().getJSONArray("product_types").getJSONObject(0).getLong("id");
		// items is called with 1 for the banner products and 0 for the list products of the first
		// type.
		List<JSONObject> banners = items("products", type, 1), rows = items("products", type, 0);
		ViewGroup banner = (ViewGroup) page.findViewById(R.id.main_container);
		TextView bannerName = find(banner, TextView.class);
		assertEquals(banners.get(0).getString("name"), bannerName.getText().toString());
		((InfiniteViewPager) banner.getChildAt(0)).setCurrentItem(banners.size() + 2);
		// Position banners.size() + 2 is expected to show the third banner, so positions repeat
		// every banners.size(): with 5 banners, item 7 shows banners.get(2).
		assertEquals(banners.get(2).getString("name"), bannerName.getText().toString());

		final ListView list = (ListView) page.findViewById(R.id.product_list);
		assertEquals(rows.get(0).getString("name"), rowText(list, 0, R.id.name));
		assertEquals(rows.get(0).getString("summary"), rowText(list, 0, R.id.summary));
		// The is_vip badge is expected to be visible only for ifvip 1 and GONE otherwise.
		assertEquals(rows.get(0).getInt("ifvip") == 1 ? View.VISIBLE : View.GONE,
				list.getAdapter().getView(0, null, list).findViewById(R.id.is_vip).getVisibility());
		dragToEnd((ScrollView) page.findViewById(R.id.scroll_view));
		// After one more page the list is expected to hold every list product of the type.
		waitFor(() -> list.getCount() == rows.size());
		assertEquals(rows.get(rows.size() - 1).getString("name"), rowText(list, rows.size() - 1, R.id.name));
	}

	@Test
	public void detailShowsPriceAndImagesAndFavouriteGoesOnAndOff() throws Exception {
		ProductListActivity page = firstCategory();
		final ProductDetialActivity detial = Robolectric.buildActivity(ProductDetialActivity.class,
				tap(page, (ListView) page.findViewById(R.id.product_list), 0, ProductDetialActivity.class)).setup().get();
		final ViewGroup info = (ViewGroup) detial.findViewById(R.id.detial_container);
		// The detail's info views carry ids 1, 2 and 3 for name, company and price; the wait is on
		// the price view.
		waitFor(() -> info.findViewById(3) != null);
		JSONObject p = items("products", server().getData().getJSONArray("product_types").getJSONObject(0).getLong("id"), 0).get(0);
		assertEquals(p.getString("name"), ((TextView) info.findViewById(1)).getText().toString());
		assertEquals(p.getString("company_name"), ((TextView) info.findViewById(2)).getText().toString());
		// The price string is parsed and printed as a double after the RMB text, so a price of
		// "12" is expected as RMB followed by 12.0.
		assertEquals(detial.getString(R.string.RMB) + Double.parseDouble(p.getString("price")), ((TextView) info.findViewById(3)).getText().toString());
		assertTrue(((ViewGroup) detial.findViewById(R.id.main_container)).getChildAt(0) instanceof InfiniteViewPager);

		View store = detial.findViewById(R.id.store);
		store.performClick();
		// Each press on store flips whether ProductDao holds the product's server id.
		assertTrue(new ProductDao().isStoredBySid(p.getLong("id")));
		store.performClick();
		assertFalse(new ProductDao().isStoredBySid(p.getLong("id")));
	}

	@Test
	public void theNextPageKeepsThePlaceInTheList() throws Exception {
		ProductListActivity page = firstCategory();
		ScrollView sv = (ScrollView) page.findViewById(R.id.scroll_view);
		ListView list = (ListView) page.findViewById(R.id.product_list);
		dragToEnd(sv);
		// The scroll position taken right after the drag must survive the next page arriving and a
		// further second of idle.
		int y = sv.getScrollY();
		waitFor(() -> list.getCount() > 20);
		idle(1000);
		assertEquals(y, sv.getScrollY());
	}

	@Test
	public void siteWithoutProductCategoriesShowsNoDataWithoutTheSpinner() {
		UrlHold.PRODUCT_MENU_CHILD_URL += "0&of="; // asks for a site with no product categories yet
		MainMenu menu = new MainMenu();
		// The page gets a MainMenu named "产品中心" as its pageModel extra instead of being opened
		// from the main menu.
		menu.name = "产品中心";
		final ProductTypeActivity types = Robolectric.buildActivity(ProductTypeActivity.class,
				new Intent().putExtra("pageModel", menu)).setup().get();
		// The spinner's removal marks the end of loading, after which the list must be empty.
		waitFor(() -> find(types.getWindow().getDecorView(), RedLoadingView.class) == null);
		assertEquals(0, ((ListView) types.findViewById(R.id.product_list)).getCount());
	}
}
