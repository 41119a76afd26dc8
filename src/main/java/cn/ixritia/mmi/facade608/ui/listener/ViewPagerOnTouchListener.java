/*
 * Keeps a pager's parent from intercepting touches while a finger is down or moving, and releases
 * it on lift or cancel. A lift within 10 pixels horizontally of the press counts as a tap and goes
 * to the ItemClickListener.
 */
package cn.ixritia.mmi.facade608.ui.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class ViewPagerOnTouchListener implements View.OnTouchListener {
	private int mNum;
	private ItemClickListener listener;

	public ViewPagerOnTouchListener(final int num) {
		this.mNum = num;
	}

	private float lastX;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// With fewer than two items the event is consumed and nothing else runs.
		if (mNum < 2) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// There is no break here, so the down event also blocks the parent.
			lastX = event.getX();
		case MotionEvent.ACTION_MOVE:
			if (v != null) {
				ViewParent vp = v.getParent();
				if (null != vp) {
					vp.requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			float newX = event.getX();
			if (Math.abs(lastX - newX) <= 10) {
				if(listener != null)
				{
					listener.itemClick();
				}
			}
			// 抬起后继续执行取消逻辑，恢复父容器的拦截
		case MotionEvent.ACTION_CANCEL:
			if (v != null) {
				ViewParent vp = v.getParent();
				if (null != vp) {
					vp.requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		}
		return false;
	}


	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}


}
