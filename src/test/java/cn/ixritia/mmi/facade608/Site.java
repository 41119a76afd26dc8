package cn.ixritia.mmi.facade608;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.ixritia.mmi.facade608.app.PropertyManager;
import cn.ixritia.mmi.facade608.app.timer.NotifyManager;
import cn.ixritia.mmi.facade608.app.timer.TimerManager;
import cn.ixritia.mmi.facade608.ui.Welcome;
import cn.ixritia.mmi.facade608.ui.main.MainActivity;
import cn.ixritia.mmi.framework.view.lib.SlidingMenu;
import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stand-in content server in-process, a fresh app for each test
 * (the app's singletons outlive Robolectric's per-test application), and the app's own ways in.
 */
public abstract class Site {
	/**
	 * Static, so one server serves every test in this class loader.
	 */
	private static ContentServer server;

	@Before
	public void freshApp() throws Exception {
		server();
		// Each static field typed as its own class is taken to hold the singleton. Nulling it
		// makes the next getInstance build one bound to this test's application.
		for (Class<?> c : new Class<?>[] { PropertyManager.class, NotifyManager.class, TimerManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// The Context overload is not public, so it is called by reflection. It must run before
		// anything calls the no-argument getInstance.
		Method init = PropertyManager.class.getDeclaredMethod("getInstance", Context.class);
		init.setAccessible(true);
		init.invoke(null, RuntimeEnvironment.getApplication());
	}

	/** The content server that app.cfg points at, started once. */
	public static synchronized ContentServer server() {
		if (server == null) {
			try {
				server = new ContentServer(8608, new File("stubs/server/site.json"));
				server.start();
			} catch (BindException e) {
				// already serving from another sandbox of this run
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return server;
	}

	/** Runs the main looper until the condition holds (AsyncTasks answer from their threads). */
	public static void waitFor(Callable<Boolean> condition) {
		// 20 s in all; after that, the assertion fails with "timed out".
		long deadline = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < deadline);
				ShadowLooper.idleMainLooper();
				// The sleep lets background threads progress between looper passes.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper's tasks due within the given time. */
	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Starts the app from its launcher past the guide, and gives the MainActivity it opens. */
	public static MainActivity startMain() {
		server();
		// With the guide marked as seen, Welcome goes straight on to the main page.
		PropertyManager.getInstance().saveGuideinit();
		final Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return welcome.isFinishing();
			}
		});
		Intent main = shadowOf(welcome).getNextStartedActivity();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// Gives the first page 400 ms of looper time to settle.
		idle(400);
		return activity;
	}

	/** Opens the left menu with the page's button when it is shut, taps the entry of that name and gives the page it opens in the centre. */
	public static Activity open(MainActivity main, String name) {
		// Position 0 means the menu is shut; after the tap, -1 means the left menu is shown.
		if (sliding(main).getMainPagePosition() == 0) {
			View button = main.getCurrentActivity().findViewById(R.id.show_left);
			(button != null ? button : main.getCurrentActivity().findViewById(R.id.back)).performClick();
			idle(400);
			assertEquals(-1, sliding(main).getMainPagePosition());
		}
		ListView menu = leftMenu(main);
		for (int i = 0; i < menu.getCount(); i++) {
			if (name.equals(menuName(menu, i))) {
				menu.performItemClick(null, i, 0);
				idle(400);
				return main.getCurrentActivity();
			}
		}
		throw new AssertionError("no menu " + name);
	}

	public static SlidingMenu sliding(MainActivity main) {
		return (SlidingMenu) main.findViewById(R.id.slidingMenu);
	}

	/** The names in the left menu. */
	public static List<String> menuNames(MainActivity main) {
		ListView menu = leftMenu(main);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++) {
			names.add(menuName(menu, i));
		}
		return names;
	}

	private static String menuName(ListView menu, int i) {
		return ((cn.ixritia.mmi.facade608.model.MainMenu) menu.getItemAtPosition(i)).name;
	}

	private static ListView leftMenu(MainActivity main) {
		return find(main.findViewById(R.id.left_frame), ListView.class);
	}

	/** The first view of that class under the given one. */
	public static <T extends View> T find(View v, Class<T> type) {
		// Depth-first, with the given view itself checked first.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The text of a TextView found by id. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
