/*
 * Holds the display metrics of one activity and converts between dp and pixels using their
 * density. getInstance shares one instance and rebuilds it, reading the metrics again, whenever a
 * different activity is passed in.
 */
package cn.ixritia.mmi.framework.manager;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class DisplayManager {

	private DisplayMetrics metrics;

	private Activity activity;

	private static DisplayManager displayManager;

	private DisplayManager() {
	}

	private DisplayManager(Activity activity) {
		this.activity = activity;
		getParams();
	}

	public static DisplayManager getInstance(Activity activity) {
		if (displayManager == null || displayManager.activity != activity) {
			displayManager = new DisplayManager(activity);
		}
		return displayManager;
	}

	private void getParams() {
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.i("DisplayManager", metrics.toString());
	}
	
	/**
	 * Convert Dp to Pixel
	 */
	public int convertDpToPx(int dp) {
		// The cast truncates toward zero, e.g. 15 dp at density 1.5 gives 22.5, returned as 22.
		return (int) (dp * metrics.density);
	}

	/**
	 * Convert Pixel to Dp
	 */
	public int convertPxToDp(int px) {
		return (int) (px / metrics.density);
	}

	public DisplayMetrics getMetrics() {
		return metrics;
	}

}
