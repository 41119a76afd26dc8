/*
 * Checks the settings page and the background poll it governs. The switches are read and toggled
 * in ROWS order. KINDS ties each position to the notification id, server list, name key, detail
 * page and intent extra used to check a notification. seenAllButNewest leaves exactly one unseen
 * item per kind; poll then fires the app's repeating alarm and reports which notification ids were
 * posted. Other tests cover cache cleaning, the update offer at start and from settings, and the
 * up-to-date message.
 */
package cn.ixritia.mmi.facade608;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.app.PropertyManager;
import cn.ixritia.mmi.facade608.db.ProductDao;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.ui.activity.CompanyDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.ExpoDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.NewsDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.OfferInfoDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.ProductDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.SettingActivity;
import cn.ixritia.mmi.facade608.ui.main.MainActivity;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageCache;

/** J20-J22: settings (notification switches, clean cache, update), the silent update check, background notifications. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Site {
	/**
	 * The rows in page order; index i here lines up with KINDS[i].
	 */
	private static final int[] ROWS = { R.id.notify_item_00, R.id.notify_item_01, R.id.notify_item_02, R.id.notify_item_03,
			R.id.notify_item_04 };
	/** Notification id, server list, name key, detail page, extra: news 2, company 1, product 4, supply 3, expo 5. */
	private static final Object[][] KINDS = { { 2, "news", "title", NewsDetialActivity.class, "news" },
			{ 1, "companies", "company_name", CompanyDetialActivity.class, "companyModel" },
			{ 4, "products", "name", ProductDetialActivity.class, "productModel" },
			{ 3, "supply", "title", OfferInfoDetialActivity.class, "offerInfoModel" },
			{ 5, "exhibitions", "title", ExpoDetialActivity.class, "expoModel" } };

	private static SettingActivity settings() {
		return (SettingActivity) open(startMain(), "设置");
	}

	private static ToggleButton toggle(Activity s, int row) {
		return (ToggleButton) s.findViewById(row).findViewById(R.id.notify_item_toggle_btn);
	}

	private static boolean[] switches(Activity s) {
		// Reads the toggles in ROWS order, so the asserted arrays run news, company, product,
		// supply, expo.
		boolean[] on = new boolean[ROWS.length];
		for (int i = 0; i < ROWS.length; i++) {
			on[i] = toggle(s, ROWS[i]).isChecked();
		}
		return on;
	}

	/** The server's newest item of that list. */
	private static JSONObject newest(String kind) throws Exception {
		JSONArray a = server().getData().getJSONArray(kind);
		// Linear search for the largest id; reading index 0 first means an empty list throws.
		JSONObject best = a.getJSONObject(0);
		for (int i = 1; i < a.length(); i++) {
			if (a.getJSONObject(i).getLong("id") > best.getLong("id")) {
				best = a.getJSONObject(i);
			}
		}
		return best;
	}

	/** The app last saw every kind's item just before the newest. */
	private static void seenAllButNewest() throws Exception {
		PropertyManager pm = PropertyManager.getInstance();
		// Saves newest minus one, so only the newest item is unseen; for a newest id of 120 the
		// saved id is 119.
		pm.saveLastNewsId(newest("news").getLong("id") - 1);
		pm.saveLastCompanyId(newest("companies").getLong("id") - 1);
		pm.saveLastProductId(newest("products").getLong("id") - 1);
		pm.saveLastOfferInfoId(newest("supply").getLong("id") - 1);
		pm.saveLastExpoId(newest("exhibitions").getLong("id") - 1);
	}

	private static NotificationManager nm() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf(nm());
	}

	/** Fires the alarm the app set (30 s after its start) and gives the ids of the notifications then posted. */
	private static List<Integer> poll(boolean expectAny) throws Exception {
		// Advances the looper 30 s so the app's delayed start has run and the alarm is scheduled.
		idle(30000);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// A repeating interval of 2 minutes, 120000 ms.
		assertEquals(2 * 60 * 1000, alarm.interval);
		// Clearing first means the ids returned come only from this firing.
		nm().cancelAll();
		alarms.fireAlarm(alarm);
		if (expectAny) {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return notifications().size() > 0;
				}
			});
		} else {
			// With nothing expected there is no condition to wait on, so the test sleeps a second
			// for the background poll and then drains the looper.
			Thread.sleep(1000);
			idle(0);
		}
		List<Integer> ids = new ArrayList<Integer>();
		// Checks the ids in KINDS order, so the list is ordered 2, 1, 4, 3, 5 whatever order they
		// were posted in.
		for (Object[] k : KINDS) {
			if (notifications().getNotification((Integer) k[0]) != null) {
				ids.add((Integer) k[0]);
			}
		}
		return ids;
	}

	private static String toast(final String expected) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return expected;
	}

	private static AlertDialog updateOffer() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// ProgressDialog is an AlertDialog too and shows during the check, so it is
				// excluded and the wait ends only on the offer dialog.
				return d != null && !(d instanceof ProgressDialog) && d.isShowing();
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,是否立即更新?", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void switchesPersistAndGateTheNotifications() throws Exception {
		SettingActivity s = settings();
		assertEquals("设置", text(s, R.id.text_title));
		List<String> names = new ArrayList<String>();
		for (int row : ROWS) {
			names.add(((TextView) s.findViewById(row).findViewById(R.id.notify_item_name)).getText().toString());
		}
		assertEquals(Arrays.asList("新建材资讯", "新企业名录", "新产品中心", "新供求信息", "新展会信息"), names);
		assertTrue(((ToggleButton) s.findViewById(R.id.notify_all)).isChecked());
		// news, product, exhibition on; company, supply off
		assertArrayEquals(new boolean[] { true, false, true, false, true }, switches(s));
		// Turns news off and company on, giving the chosen array below.
		toggle(s, ROWS[0]).performClick();
		toggle(s, ROWS[1]).performClick();
		boolean[] chosen = { false, true, true, false, true };
		assertArrayEquals(chosen, switches(s));
		// A SettingActivity built from scratch must show the same switches, so the states have to
		// come from storage rather than the first page's views.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertArrayEquals(chosen, switches(again));

		seenAllButNewest();
		// Only enabled kinds with a new item post: company 1, product 4, expo 5.
		assertEquals(Arrays.asList(1, 4, 5), poll(true));

		// The master switch turns everything off and hides the rows; the next poll must post
		// nothing even with new items.
		s.findViewById(R.id.notify_all).performClick();
		assertEquals(View.GONE, s.findViewById(R.id.notify_items).getVisibility());
		seenAllButNewest();
		assertEquals(new ArrayList<Integer>(), poll(false));
	}

	@Test
	public void pollPostsOneNotificationPerNewItemThatOpensItsDetail() throws Exception {
		SettingActivity s = settings();
		// Turns on company and supply, the two off by default, so all five kinds are enabled.
		toggle(s, ROWS[1]).performClick();
		toggle(s, ROWS[3]).performClick();
		seenAllButNewest();
		assertEquals(Arrays.asList(2, 1, 4, 3, 5), poll(true));
		for (Object[] k : KINDS) {
			JSONObject item = newest((String) k[1]);
			Notification n = notifications().getNotification((Integer) k[0]);
			assertEquals(item.getString((String) k[2]), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(((Class<?>) k[3]).getName(), tap.getComponent().getClassName());
			Parcelable model = tap.getParcelableExtra((String) k[4]);
			// The detail extra's s_id must equal the newest item's id, read by reflection.
			assertEquals(item.getLong("id"), model.getClass().getField("s_id").getLong(model));
		}
		Intent offerTap = shadowOf(notifications().getNotification(3).contentIntent).getSavedIntent();
		Activity detial = Robolectric.buildActivity(OfferInfoDetialActivity.class, offerTap).setup().get();
		final ViewGroup container = (ViewGroup) detial.findViewById(R.id.detial_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return container.getChildCount() > 1;
			}
		});
		// The last child of the container holds the offer's content once the detail has loaded.
		assertEquals(newest("supply").getString("content"), ((TextView) container.getChildAt(container.getChildCount() - 1)).getText().toString());

		// the product baseline is the newest cached product, not a product category
		ProductDao products = new ProductDao();
		// Caches the product types and the newest product; with the saved product id 500 and news
		// id 100, only news (id 2) may post.
		JSONArray types = server().getData().getJSONArray("product_types");
		for (int i = 0; i < types.length(); i++) {
			products.insertProductType(Product.toProductType(types.getJSONObject(i)));
		}
		products.insertProductDetial(Product.toProductList(newest("products")));
		PropertyManager.getInstance().saveLastProductId(500);
		PropertyManager.getInstance().saveLastNewsId(100);
		assertEquals(Arrays.asList(2), poll(true));
	}

	@Test
	public void cleanCacheWithAndWithoutACache() throws Exception {
		SettingActivity s = settings();
		// Puts a file in both the app's image save path and the image disk cache, so the first
		// clean has something in each.
		File images = new File(AppContext.getAppContext().getImageSavePath());
		File disk = ImageCache.getDiskCacheDir(s, "images");
		for (File dir : new File[] { images, disk }) {
			dir.mkdirs();
			new FileOutputStream(new File(dir, "a.tmp")).close();
		}
		s.findViewById(R.id.clean_cache).performClick();
		toast("清除缓存成功");
		// The directories themselves are gone, not just their files; the second click therefore
		// finds nothing to clean.
		assertFalse(images.exists());
		assertFalse(disk.exists());
		s.findViewById(R.id.clean_cache).performClick();
		toast("没有缓存需要清除");
	}

	@Test
	public void updateOfferedAtStartAndFromSettingsDownloadsAndInstalls() throws Exception {
		MainActivity main = startMain();
		// No offer is shown at once; it appears only after the idle(5000) below.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idle(5000);
		updateOffer().dismiss();

		Activity s = open(main, "设置");
		s.findViewById(R.id.check_update).performClick();
		// The progress dialog shows at once on the click, before the offer.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		updateOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		Uri apk = install.getData();
		JSONArray versions = server().getData().getJSONArray("versions");
		// The last entry in versions is the one offered; its bytes are fetched straight from the
		// server and compared with the file the install intent points at.
		String offered = versions.getJSONObject(versions.length() - 1).getString("package_url");
		InputStream in = new URL(server().getRootUrl() + "/" + offered).openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			served.write(b);
		}
		assertArrayEquals(served.toByteArray(), Files.readAllBytes(new File(apk.getPath()).toPath()));
	}

	@Test
	public void noUpdateSaysLatestVersion() throws Exception {
		Activity s = settings();
		JSONObject data = server().getData();
		JSONArray versions = data.getJSONArray("versions");
		try {
			// the server offers nothing newer than the app's version 1
			data.put("versions", new JSONArray().put(versions.getJSONObject(0)));
			s.findViewById(R.id.check_update).performClick();
			toast("当前已是最新版本");
		} finally {
			// The shared server data is restored in finally, so other tests still find the newer
			// version.
			data.put("versions", versions);
		}
	}
}
