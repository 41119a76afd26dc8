/*
 * Checks for a connected active network and shows short error toasts.
 */
package cn.ixritia.mmi.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetWorkUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// Having no active network counts as unavailable, as does one that is not yet connected.
		return info != null && info.isConnected();
	}

	public static void showErrorHint(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
