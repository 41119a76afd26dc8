/*
 * Tests the custom content menus. served() picks the server's contents of one module sorted by
 * sequence, which is the order the list pages must show. Helpers wait for a list's adapter to
 * reach an exact count, read one text view of a freshly bound row, wait for the loading view to
 * leave an activity, and read the HTML last loaded into the detail WebView. Tests open menus by
 * title and check the list and scroll templates, the website link lists with their browser
 * intents, the detail's previous/next navigation and text size, storing an item through
 * NewTpyeDao, and sharing as text.
 */
package cn.ixritia.mmi.facade608;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.ixritia.mmi.facade608.db.NewTpyeDao;
import cn.ixritia.mmi.facade608.model.CustomTypeModel;
import cn.ixritia.mmi.facade608.ui.activity.custom.CustomeTypeDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.custom.ListType;
import cn.ixritia.mmi.facade608.ui.activity.custom.ScrollType;
import cn.ixritia.mmi.facade608.ui.main.MainActivity;
import cn.ixritia.mmi.facade608.ui.view.InfiniteViewPager;
import cn.ixritia.mmi.framework.view.RedLoadingView;
import cn.ixritia.mmi.framework.view.RoundImageView;

/** J13-J16: the custom pages (list and scroll type), the website links and the custom item detail. */
@RunWith(RobolectricTestRunner.class)
public class CustomTest extends Site {

	/** The server's contents of that menu, by sequence. */
	private static List<JSONObject> served(int module) throws Exception {
		JSONArray all = server().getData().getJSONArray("contents");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("module_id") == module) {
				items.add(all.getJSONObject(i));
			}
		}
		Collections.sort(items, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				// This sorts ascending: sequences 3, 1, 2 become 1, 2, 3. optInt gives 0 for a
				// missing sequence, so such items sort first.
				return a.optInt("sequence") - b.optInt("sequence");
			}
		});
		return items;
	}

	private static ListView list(Activity page, int id, final int count) {
		final ListView list = (ListView) page.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count must match exactly, so the same helper waits for the first page (20)
				// and for the full list.
				return list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	/** The text of that view in the list's row. */
	private static String row(ListView list, int i, int id) {
		View v = list.getAdapter().getView(i, null, list).findViewById(id);
		// The row layout of some templates has no such view; null then stands for "this template
		// shows no such field".
		return v == null ? null : ((TextView) v).getText().toString();
	}

	private static <T extends Activity> T loaded(final T d) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The loading view is searched for anywhere under the decor view, so the wait ends
				// only once every loading view is gone.
				return find(d.getWindow().getDecorView(), RedLoadingView.class) == null;
			}
		});
		return d;
	}

	private static String body(Activity d) {
		// getLastLoadData is the data of the WebView's last loadData call as Robolectric records
		// it.
		return shadowOf((WebView) d.findViewById(R.id.news_detial)).getLastLoadData().data;
	}

	@Test
	public void listTypeShowsEachTempletThenMoreAtTheEnd() throws Exception {
		MainActivity main = startMain();
		Activity page = open(main, "装修课堂");
		assertTrue(page instanceof ListType);
		List<JSONObject> items = served(8);
		// Module 8 is the menu "装修课堂".
		ListView list = list(page, R.id.cutome_list, 20);
		assertEquals(items.get(0).getString("name"), row(list, 0, R.id.name));
		assertEquals(items.get(0).getString("subhead"), row(list, 0, R.id.summary));
		// Selecting row 19, the last of the first page, must make the page fetch the rest until
		// the adapter holds every item.
		list.setSelection(19);
		list(page, R.id.cutome_list, items.size());
		assertEquals(items.get(items.size() - 1).getString("name"), row(list, items.size() - 1, R.id.name));

		page = open(main, "选材指南");
		list = list(page, R.id.cutome_list, 20);
		assertEquals(served(9).get(0).getString("name"), row(list, 0, R.id.name));
		// Module 9 uses a template whose row has no summary view.
		assertNull(row(list, 0, R.id.summary));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a picture not yet saved is not decoded
	public void aRowOfAnItemWhosePictureIsNotInShowsNoPictureOfTheRowBefore() throws Exception {
		Activity page = open(startMain(), "装修课堂");
		ListView list = list(page, R.id.cutome_list, 20);
		// Row 0's icon gets a background only once its picture has been loaded.
		waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.icon).getBackground() != null);
		View row = list.getAdapter().getView(0, null, list);
		// Binding position 19 into row 0's view as convertView must clear the icon, not keep row
		// 0's picture.
		assertNull(list.getAdapter().getView(19, row, list).findViewById(R.id.icon).getBackground());
	}

	@Test
	public void scrollTypeShowsHeadlinesInBannerAndTheRestInList() throws Exception {
		Activity page = open(startMain(), "专题聚焦");
		assertTrue(page instanceof ScrollType);
		List<JSONObject> headlines = new ArrayList<JSONObject>(), rest = new ArrayList<JSONObject>();
		// Only the first page of 20 by sequence is split: headlines go to the banner, and the rest
		// go to the list.
		for (JSONObject o : served(7).subList(0, 20)) {
			(o.getInt("is_headline") == 1 ? headlines : rest).add(o);
		}
		ListView list = list(page, R.id.expo_list, rest.size());
		assertEquals(rest.get(0).getString("name"), row(list, 0, R.id.name));
		assertEquals(rest.get(0).getString("subhead"), row(list, 0, R.id.summary));
		View banner = page.findViewById(R.id.main_container);
		assertTrue(find(banner, InfiniteViewPager.class) != null);
		assertEquals(headlines.get(0).getString("name"), find(banner, TextView.class).getText().toString());

		list.performItemClick(null, 0, 0);
		CustomeTypeDetialActivity d = loaded(Robolectric.buildActivity(CustomeTypeDetialActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get());
		assertTrue(body(d).contains(rest.get(0).getString("content")));
	}

	@Test
	public void websiteLinksShowEachTempletAndOpenInBrowser() throws Exception {
		MainActivity main = startMain();
		String[] menus = { "行业协会", "合作媒体", "政务服务" };
		for (int t = 0; t < 3; t++) {
			Activity page = open(main, menus[t]);
			assertTrue(page instanceof cn.ixritia.mmi.facade608.ui.activity.website.ListType);
			// The three menus map to modules 10, 11 and 12, in the order of the menus array.
			List<JSONObject> links = served(10 + t);
			ListView list = list(page, R.id.website_list, links.size());
			assertEquals(links.get(0).getString("name"), row(list, 0, R.id.name));
			// Only the first template shows a summary, and only the second uses a RoundImageView
			// for the icon.
			assertEquals(t == 0 ? links.get(0).getString("subhead") : null, row(list, 0, R.id.summary));
			assertEquals(t == 1, list.getAdapter().getView(0, null, list).findViewById(R.id.icon) instanceof RoundImageView);

			// Position 1 is tapped, so the intent's URL must be the second link's, not the first.
			list.performItemClick(null, 1, 0);
			Intent browser = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(links.get(1).getString("url"), browser.getDataString());
		}
	}

	@Test
	public void detailShowsContentThenPreviousAndNextAndTextSize() throws Exception {
		Activity page = open(startMain(), "装修课堂");
		List<JSONObject> items = served(8);
		list(page, R.id.cutome_list, 20).performItemClick(null, 0, 0);
		CustomeTypeDetialActivity d = loaded(Robolectric.buildActivity(CustomeTypeDetialActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get());
		assertTrue(body(d).contains(items.get(0).getString("content")));
		// Custom items cannot be stored, so the detail hides its store button.
		assertEquals(View.GONE, d.findViewById(R.id.news_store).getVisibility());

		d.findViewById(R.id.pre).performClick();
		loaded(d);
		// At the first item, "pre" shows the toast and the detail keeps its content.
		assertEquals("没有上一条了", ShadowToast.getTextOfLatestToast());
		// Both next_text and next move forward by one item, from index 0 to 1 and then to 2.
		d.findViewById(R.id.next_text).performClick();
		loaded(d);
		assertTrue(body(d).contains(items.get(1).getString("content")));
		d.findViewById(R.id.next).performClick();
		loaded(d);
		assertTrue(body(d).contains(items.get(2).getString("content")));

		d.findViewById(R.id.text_size).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// size_0 maps to WebSettings.TextSize.SMALLER, and changing the size must leave the
		// current item's content loaded.
		menu.getContentView().findViewById(R.id.size_0).performClick();
		assertEquals(WebSettings.TextSize.SMALLER, ((WebView) d.findViewById(R.id.news_detial)).getSettings().getTextSize());
		assertTrue(body(d).contains(items.get(2).getString("content")));
	}

	@Test
	public void storedItemReadsBackWithItsContent() throws Exception {
		JSONObject o = served(7).get(0);
		// The module 7 and the 1 passed here match the getCustomTypes(7, 1) query below.
		CustomTypeModel item = new CustomTypeModel(o, 7, 1);
		// content is set separately before the insert, since this round trip checks that it is
		// stored and read back.
		item.content = o.getString("content");
		NewTpyeDao dao = new NewTpyeDao();
		dao.insertCustome(item);
		Cursor c = dao.getCustomTypes(7, 1);
		c.moveToFirst();
		assertEquals(item.content, new CustomTypeModel(c).content);
		c.close();
	}

	@Test
	public void anItemWithoutPicturesIsSharedAsText() throws Exception {
		JSONObject item = served(8).get(0);
		String img = item.getString("img"), headline = item.getString("headline_img");
		// This changes the server's own JSON object, which served() hands out as is; the finally
		// block restores both pictures so that later tests see the original data.
		item.put("img", "").put("headline_img", "");
		try {
			Activity page = open(startMain(), "装修课堂");
			list(page, R.id.cutome_list, 20).performItemClick(null, 0, 0);
			CustomeTypeDetialActivity d = loaded(Robolectric.buildActivity(CustomeTypeDetialActivity.class,
					shadowOf(page).getNextStartedActivity()).setup().get());
			d.findViewById(R.id.news_share).performClick();
			Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			// The text must be exactly name, subhead and the fixed suffix, with nothing from the
			// pictures.
			assertEquals(item.getString("name") + item.getString("subhead") + "--分享来自客户端Android版", send.getStringExtra(Intent.EXTRA_TEXT));
		} finally {
			item.put("img", img).put("headline_img", headline);
		}
	}
}
