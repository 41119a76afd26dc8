/*
 * Drives the favourites page through Robolectric. Helpers open a list page, tap its first row,
 * build the detail activity from the intent that tap recorded, and press its favourite button. The
 * test then opens "我的收藏" and reads what each tab's ListFragment lists. category and tab act
 * through main, whose right_frame holds the right menu, so the page passed in only supplies the
 * show_right button. Each test stores items through their details before it opens or resumes the
 * favourites page, and only then asserts on that page's tabs.
 */
package cn.ixritia.mmi.facade608;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.ixritia.mmi.facade608.model.ChildMenu;
import cn.ixritia.mmi.facade608.ui.activity.CompanyDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.ExpoDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.FavouritesActivity;
import cn.ixritia.mmi.facade608.ui.activity.NewsDetialActivity;
import cn.ixritia.mmi.facade608.ui.main.MainActivity;
import cn.ixritia.mmi.framework.view.RedLoadingView;

/** J18: the favourites from the menu item "我的收藏": a tab per kind (news, companies, products, offers, exhibitions), the right menu's category filter, removal in the detail. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends Site {

	/** Opens the page's right menu and picks the entry of that name (once the menu has that many). */
	static void category(MainActivity main, Activity page, int count, String name) {
		// The menu's ListView is looked up under main's right_frame rather than under page; page
		// only provides the button that shows it.
		page.findViewById(R.id.show_right).performClick();
		idle(400);
		ListView right = find(main.findViewById(R.id.right_frame), ListView.class);
		// count keeps the pick from happening too early: before the entries load, the loop below
		// would find no match and click nothing.
		waitFor(() -> right.getCount() == count);
		// Every entry whose name matches is clicked, not just the first.
		for (int i = 0; i < right.getCount(); i++) {
			if (name.equals(((ChildMenu) right.getItemAtPosition(i)).name)) {
				right.performItemClick(null, i, 0);
			}
		}
		idle(400);
	}

	/** Taps the first row of the list, opens the detail it starts and taps its favourite button once the detail is in. */
	static Activity storeFirst(Activity page, int list, Class<? extends Activity> type, int store) {
		ListView rows = (ListView) page.findViewById(list);
		// Waits for at least one row, since row 0 must exist for the click to start a detail.
		waitFor(() -> rows.getCount() > 0);
		rows.performItemClick(null, 0, 0);
		return toggle(page, type, store);
	}

	/**
	 * Builds the detail from the intent the last tap recorded, waits for it to load and presses
	 * its favourite button store; a test removes an already stored item by calling this a second
	 * time.
	 */
	static Activity toggle(Activity from, Class<? extends Activity> type, int store) {
		// Robolectric only records the started intent, so the detail is built here from it;
		// getNextStartedActivity also takes that intent off the shadow's queue, so each call gets
		// the next start.
		Activity d = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
		// A RedLoadingView that is either removed or no longer shown counts as finished loading
		// here.
		waitFor(() -> find(d.getWindow().getDecorView(), RedLoadingView.class) == null || !find(d.getWindow().getDecorView(), RedLoadingView.class).isShown());
		d.findViewById(store).performClick();
		return d;
	}

	/** The tab's page, shown by a tap on its tab. */
	static ListFragment tab(FavouritesActivity page, int tab) {
		((ViewGroup) ((ViewGroup) page.findViewById(R.id.tab_container)).getChildAt(0)).getChildAt(tab).performClick();
		// The fragment is read only after the click and a short idle, so the tap has had its
		// effect before getFragment is called.
		idle(100);
		return (ListFragment) page.getFragment(tab);
	}

	/**
	 * Collects each row's R.id.title text by asking the adapter for a fresh view per position
	 * (null convertView), so rows are read even if the ListView has not laid them out.
	 */
	static List<String> titles(ListFragment page) {
		ListView list = page.getListView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
		}
		return out;
	}

	/** The title (or the company's name) of the item the detail was opened with. */
	static String title(Activity detail) throws Exception {
		// Company details are read through their companyModel extra and its companyName; any other
		// detail is read as an expoModel with a title field, and the tests only pass company and
		// exhibition details here.
		Object model = detail.getIntent().getExtras().get(detail instanceof CompanyDetialActivity ? "companyModel" : "expoModel");
		// Reflection reads the public field by name, and a missing field throws, which the throws
		// clause lets fail the test.
		return (String) model.getClass().getField(detail instanceof CompanyDetialActivity ? "companyName" : "title").get(model);
	}

	/**
	 * One company from "生产企业" and two exhibitions, one each from "陶瓷卫浴展" and "建材展", are stored
	 * first. The test then expects tab 0 empty, both exhibitions in tab 4 in stored order, only
	 * the "建材展" one after filtering, and the company in tab 1 both before and after its category
	 * is picked.
	 */
	@Test
	public void companiesAndExhibitionsStoredInTheirDetailsAreListedInTheirTabsAndTheRightMenuFiltersATab() throws Exception {
		MainActivity main = startMain();
		// The right menu under "企业名录" has 5 entries and that under "展会信息" has 4; the counts later
		// passed for the favourites page match the tab shown at that moment.
		category(main, open(main, "企业名录"), 5, "生产企业");
		String company = title(storeFirst(main.getCurrentActivity(), R.id.company_list, CompanyDetialActivity.class, R.id.store));
		category(main, open(main, "展会信息"), 4, "陶瓷卫浴展");
		String ceramics = title(storeFirst(main.getCurrentActivity(), R.id.expo_list, ExpoDetialActivity.class, R.id.store));
		category(main, open(main, "展会信息"), 4, "建材展");
		String building = title(storeFirst(main.getCurrentActivity(), R.id.expo_list, ExpoDetialActivity.class, R.id.store));

		FavouritesActivity page = (FavouritesActivity) open(main, "我的收藏");
		assertEquals(0, tab(page, 0).getListView().getCount());
		ListFragment expos = tab(page, 4);
		// The expected string is List.toString of the titles, so order matters: the ceramics
		// exhibition, stored first, is listed first.
		assertEquals("[" + ceramics + ", " + building + "]", titles(expos).toString());
		category(main, page, 4, "建材展");
		assertEquals("[" + building + "]", titles(expos).toString());
		ListFragment companies = tab(page, 1);
		assertEquals("[" + company + "]", titles(companies).toString());
		category(main, page, 5, "生产企业"); // the company keeps the category of the list it was opened from
		assertEquals("[" + company + "]", titles(companies).toString());
	}

	/**
	 * Removal: a second press on the same news unstores it, and pausing then resuming main is the
	 * return to the list that this test makes.
	 */
	@Test
	public void anItemRemovedInItsDetailIsGoneFromTheListOnReturn() throws Exception {
		MainActivity main = startMain();
		// The news is stored from the list page before the favourites page exists.
		storeFirst(open(main, "建材资讯"), R.id.news_list, NewsDetialActivity.class, R.id.news_store);
		FavouritesActivity page = (FavouritesActivity) open(main, "我的收藏");
		ListView list = tab(page, 0).getListView();
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		toggle(page, NewsDetialActivity.class, R.id.news_store);
		Instrumentation back = ActivityThread.currentActivityThread().getInstrumentation();
		// Pause and resume go to main; the assertion then fetches tab 0 again through getFragment
		// and reads its list.
		back.callActivityOnPause(main);
		back.callActivityOnResume(main);
		idle(100);
		assertEquals(0, ((ListFragment) page.getFragment(0)).getListView().getCount());
	}

	/**
	 * recreate replaces the activity, so page.get() returns the new instance, and tab must find
	 * its fragment on that instance.
	 */
	@Test
	public void theTabsComeBackWhenThePageIsRecreated() throws Exception {
		MainActivity main = startMain();
		storeFirst(open(main, "建材资讯"), R.id.news_list, NewsDetialActivity.class, R.id.news_store);
		// A separate controller is built from the intent the menu produced, so this test owns the
		// activity's lifecycle and can recreate and destroy it.
		ActivityController<FavouritesActivity> page = Robolectric.buildActivity(FavouritesActivity.class, open(main, "我的收藏").getIntent()).setup();
		assertEquals(1, titles(tab(page.get(), 0)).size());
		page.recreate();
		assertEquals(1, titles(tab(page.get(), 0)).size());
		page.pause().stop().destroy();
	}
}
