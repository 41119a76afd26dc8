/*
 * Drives the app the way a user first meets it, printing what it sees instead of asserting.
 * Robolectric builds Welcome and waits until it either finishes or shows the guide pager, skipping
 * the guide if it is shown. MainActivity is then built from the intent Welcome started. The code
 * waits for the current page's first ListView to fill, then prints the left menu, the page title
 * and up to eight rows. Finally it renders the main window's decor view into a bitmap and writes
 * it as a PNG, so the 360x640 dp qualifier sets the screenshot's size.
 */
package cn.ixritia.mmi.facade608;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.ixritia.mmi.facade608.ui.Welcome;
import cn.ixritia.mmi.facade608.ui.main.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README): launches Welcome under Robolectric with the app's real
 * Application against the stand-in server, goes through the splash and the guide to MainActivity,
 * prints what the screen shows and saves a screenshot to target/screen.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher extends Site {

	@Test
	public void launch() throws Exception {
		// setup() takes the activity through create, start and resume, so Welcome's own start-up
		// work has already been scheduled when the wait begins.
		final Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Either result ends the splash: a finishing Welcome has already started the next
				// activity, and a visible guide_gallery means the skip button must be clicked
				// first. Both branches rely on getNextStartedActivity below.
				return welcome.isFinishing() || welcome.findViewById(R.id.guide_gallery).getVisibility() == View.VISIBLE;
			}
		});
		if (!welcome.isFinishing()) {
			// The page count is read from the guide pager's adapter before the skip click, while
			// the guide is still showing.
			System.out.println("Guide: " + ((android.support.v4.view.ViewPager) welcome.findViewById(R.id.guide_gallery)).getAdapter().getCount() + " pages, skipped");
			welcome.findViewById(R.id.skip).performClick();
		}
		// The intent Welcome started is the one MainActivity is built from, so MainActivity sees
		// whatever component and extras Welcome put into it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		idle(400);
		System.out.println("Left menu: " + menuNames(main));
		final Activity page = main.getCurrentActivity();
		// find may give null when the page has no ListView; the wait and the row loop below both
		// treat null as a page without a list.
		final ListView list = find(page.getWindow().getDecorView(), ListView.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With no list the wait ends at once; otherwise it ends once the adapter holds at
				// least one row, meaning the first data has arrived.
				return list == null || list.getAdapter().getCount() > 0;
			}
		});
		idle(1000);
		System.out.println("Page: " + page.getClass().getSimpleName() + " \"" + text(page, R.id.text_title) + "\"");
		// At most eight rows are printed, fewer if the adapter has fewer.
		for (int i = 0; list != null && i < Math.min(list.getAdapter().getCount(), 8); i++) {
			// A null convertView makes the adapter inflate a fresh row, so the printed text does
			// not depend on which rows are on screen.
			System.out.println("  " + rowText(list.getAdapter().getView(i, null, list)));
		}
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view; Bitmap.createBitmap throws if
		// either size is zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory does not exist.
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first and joins every TextView's text, each followed by a space;
	 * other leaf views add nothing. A row layout holding the texts "A" and "B" gives "A B ".
	 */
	private static String rowText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(rowText(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
