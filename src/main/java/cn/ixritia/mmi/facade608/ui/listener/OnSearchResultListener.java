/*
 * Receives search results with a total count, sorted or filtered by keyword, category and segment,
 * or a connection failure.
 */
package cn.ixritia.mmi.facade608.ui.listener;

import android.os.Parcelable;

import java.util.ArrayList;

public interface OnSearchResultListener {
	public void refreshData(ArrayList<Parcelable> objs, long total,String sort);
	public void refreshData(ArrayList<Parcelable> objs, long total,String keyword, String cat, String seg);
	public void onConnectionFailed();
}
