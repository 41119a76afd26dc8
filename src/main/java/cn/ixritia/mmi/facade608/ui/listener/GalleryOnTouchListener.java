/*
 * While a finger is down or moving on the gallery, the parent is asked not to steal the touch;
 * lifting or cancelling gives it back.
 */
package cn.ixritia.mmi.facade608.ui.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * 触摸图片展示时不让父容器（滚动页面）拦截事件
 */
public class GalleryOnTouchListener implements View.OnTouchListener {

	public GalleryOnTouchListener() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			requestDisallowIntercept(v, true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 抬起或取消后恢复父容器的拦截
			requestDisallowIntercept(v, false);
			break;
		}
		// 不消费事件，交给图片展示继续滑动
		return false;
	}

	/**
	 * A null view or a view without a parent is ignored; a ViewGroup passes the request on to its
	 * own ancestors.
	 */
	private void requestDisallowIntercept(View v, boolean disallow) {
		if (v != null) {
			ViewParent vp = v.getParent();
			if (null != vp) {
				vp.requestDisallowInterceptTouchEvent(disallow);
			}
		}
	}
}
