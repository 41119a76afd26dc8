/*
 * Callback that ViewPagerOnTouchListener fires when a touch ends as a tap.
 */
package cn.ixritia.mmi.facade608.ui.listener;

public interface ItemClickListener {
	 public void itemClick();
}
