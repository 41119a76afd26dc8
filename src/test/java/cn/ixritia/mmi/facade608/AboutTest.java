/*
 * Robolectric tests of the about page, using helpers inherited from Site. Each UI test opens the
 * page through the main menu entry "关于我们", waits until the server data is bound, and then checks
 * the rows, the logo gallery and the intents the rows start against the server's "about" JSON. One
 * test stores an About through AboutDao and reads it back. Another changes the shared server JSON
 * and puts it back in a finally block.
 */
package cn.ixritia.mmi.facade608;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.ixritia.mmi.facade608.db.AboutDao;
import cn.ixritia.mmi.facade608.model.About;
import cn.ixritia.mmi.facade608.ui.activity.AboutActivity;
import cn.ixritia.mmi.facade608.ui.activity.MyMapActivity;
import cn.ixritia.mmi.facade608.ui.view.ecogallery.infinite.InfiniteGallery;

/** J19: the menu item "关于我们": the site's info from the server, its logo gallery, and the rows' actions. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends Site {

	private static Activity openAbout() {
		final Activity page = open(startMain(), "关于我们");
		// Waits until the content block is visible and the top row has text, so tests never read
		// rows before the server's data is bound.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.linear_content).getVisibility() == View.VISIBLE
						&& content(page, R.id.item_00).length() > 0;
			}
		});
		return page;
	}

	private static String content(Activity page, int row) {
		return ((TextView) page.findViewById(row).findViewById(R.id.item_content)).getText().toString();
	}

	/** Clicks the row and gives the intent it starts. */
	private static Intent tap(Activity page, int row) {
		page.findViewById(row).performClick();
		// getNextStartedActivity hands out started intents one at a time, so each tap returns the
		// intent its own click produced.
		return shadowOf(page).getNextStartedActivity();
	}

	/** A finger swipe across the view, from x to x. */
	private static void swipe(View v, int from, int to) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Sends four events 10 ms apart at y 50, with x stepping by thirds. From 300 to 60
			// this gives x 300, 220, 140, 60, and that leftward swipe moves the gallery to the
			// next position.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], from + (to - from) * i / 3, 50, 0));
		}
	}

	private static void waitProgress(final ProgressBar bar, final int progress) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getProgress() == progress;
			}
		});
	}

	@Test
	public void rowsFilledFromServer() throws Exception {
		Activity page = openAbout();
		JSONObject a = server().getData().getJSONObject("about");
		assertEquals("关于我们", text(page, R.id.text_title));
		View top = page.findViewById(R.id.item_00);
		assertEquals(a.getString("company_name"), ((TextView) top.findViewById(R.id.item_title)).getText().toString());
		assertEquals(a.getString("description"), content(page, R.id.item_00));
		int[] rows = { R.id.item_web, R.id.item_wap, R.id.item_address, R.id.item_tel, R.id.item_mobile, R.id.item_email };
		String[] titles = { "网站", "手机网站", "地址", "电话", "手机", "邮箱" };
		String[] keys = { "weburl", "wapurl", "company_address", "telphone", "mobile", "email" };
		int[] icons = { R.drawable.ic_right_web, R.drawable.ic_right_wap, R.drawable.ic_right_address, R.drawable.ic_right_tel,
				R.drawable.ic_right_mobile, R.drawable.ic_right_email };
		for (int i = 0; i < rows.length; i++) {
			View row = page.findViewById(rows[i]);
			assertEquals(View.VISIBLE, row.getVisibility());
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.item_title)).getText().toString());
			assertEquals(a.getString(keys[i]), content(page, rows[i]));
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void logoGalleryStepsAndMovesItsProgressBar() {
		Activity page = openAbout();
		InfiniteGallery gallery = find(page.findViewById(R.id.img_container), InfiniteGallery.class);
		ProgressBar bar = find(page.findViewById(R.id.progress_container), ProgressBar.class);
		// three logos: the bar shows logo i of 3
		assertEquals(600, gallery.getSelectedItemPosition());
		waitProgress(bar, 333333);

		swipe(gallery, 300, 60);
		waitProgress(bar, 666666);
		assertEquals(601, gallery.getSelectedItemPosition());
		swipe(gallery, 300, 60);
		waitProgress(bar, 999999);
		swipe(gallery, 300, 60);
		waitProgress(bar, 333333);
		swipe(gallery, 60, 300);
		waitProgress(bar, 999999);
		assertEquals(602, gallery.getSelectedItemPosition());
	}

	@Test
	public void rowsOpenDialMailWebAndMap() throws Exception {
		Activity page = openAbout();
		JSONObject a = server().getData().getJSONObject("about");
		Intent web = tap(page, R.id.item_web);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(a.getString("weburl"), web.getDataString());
		assertEquals(a.getString("wapurl"), tap(page, R.id.item_wap).getDataString());

		Intent tel = tap(page, R.id.item_tel);
		assertEquals(Intent.ACTION_DIAL, tel.getAction());
		assertEquals("tel:" + a.getString("telphone"), tel.getDataString());
		assertEquals("tel:" + a.getString("mobile"), tap(page, R.id.item_mobile).getDataString());

		Intent chooser = tap(page, R.id.item_email);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The email row starts a chooser, and the mail intent itself travels in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { a.getString("email") }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		Intent map = tap(page, R.id.item_address);
		assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(a.getString("company_name"), map.getStringExtra("name"));
		assertEquals(a.getString("company_address"), map.getStringExtra("address"));
		assertEquals(a.getString("lat"), map.getStringExtra("lat"));
		assertEquals(a.getString("lng"), map.getStringExtra("lng"));
		// A map page built from that intent does not finish at once, so the extras it carries are
		// enough to start it.
		assertFalse(Robolectric.buildActivity(MyMapActivity.class, map).setup().get().isFinishing());
	}

	@Test
	public void storedInfoReadsBackWithItsSiteIdEvenWithoutLogos() throws Exception {
		// The copy is made through toString, so setting id and a logo list holding one empty
		// string leaves the server's data unchanged. The test expects site_id to come from that
		// id.
		JSONObject a = new JSONObject(server().getData().getJSONObject("about").toString());
		a.put("id", 608).put("logo", new JSONArray().put(""));
		new AboutDao().insertAbout(About.toAboutModel(a));
		About stored = new AboutDao().getAbout();
		assertEquals(a.getString("company_name"), stored.name);
		assertEquals(608, stored.site_id);
	}

	@Test
	public void aRecreatedPageShowsOneAbout() {
		// After recreate, the content frame must hold exactly one child, so the layout is not
		// added twice on the new instance.
		ActivityController<AboutActivity> page = Robolectric.buildActivity(AboutActivity.class, open(startMain(), "关于我们").getIntent()).setup();
		page.recreate();
		assertEquals(1, ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void siteWithoutLogosHasAnEmptyGallery() throws Exception {
		JSONObject about = server().getData().getJSONObject("about");
		Object logos = about.get("logo");
		// This mutates the server's shared data, so the original logos are put back in finally for
		// later tests, even when an assert fails.
		about.put("logo", new JSONArray());
		try {
			Activity page = openAbout();
			assertEquals(0, find(page.findViewById(R.id.img_container), InfiniteGallery.class).getAdapter().getCount());
		} finally {
			about.put("logo", logos);
		}
	}
}
