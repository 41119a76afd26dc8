/*
 * Checks whether the device has a connected active network. If it does not, it shows a dialog
 * whose positive button opens the system wireless settings. The context passed in is stored in
 * mContext so that the shared click listener can start that settings screen later.
 */
package cn.ixritia.mmi.framework.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetState{

	private Context mContext;

	private DialogInterface.OnClickListener clickSetting = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	};

	public void checkNetWorkInfo(Context context,boolean hasNet) {
		mContext=context;
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active; that case is treated as
		// offline, the same as a network that is not connected.
		if (info == null || !info.isConnected()) {
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setMessage("网络异常");
			ad.setPositiveButton("设置", clickSetting);
			ad.setNegativeButton("取消", null);
			ad.show();
		}
	}
}
