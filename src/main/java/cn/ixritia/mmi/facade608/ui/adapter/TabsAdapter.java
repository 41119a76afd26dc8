/*
 * Supplies the view for each tab position of a fixed tab bar.
 */
package cn.ixritia.mmi.facade608.ui.adapter;

import android.view.View;

/**
 * 为FixedTabsView提供每个标签的View
 */
public interface TabsAdapter {

	View getView(int position);

}
