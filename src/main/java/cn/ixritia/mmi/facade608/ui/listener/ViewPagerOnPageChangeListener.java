/*
 * Maps each selected page of a ViewPager to a real item index, lets the subclass show it, and
 * animates a progress bar to the matching fraction. Only one progress task lives at a time: the
 * previous is cancelled before a new one starts.
 */
package cn.ixritia.mmi.facade608.ui.listener;

import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;

import cn.ixritia.mmi.facade608.task.ProgressChangeTask;

/**
 * 展板翻页监听：换算出真实位置，刷新显示内容，并把进度条移到“第 i 张 / 共 n 张”
 */
public abstract class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private ProgressBar mProgress;
	private ProgressChangeTask mProgressTask;
	private int mItemSize;

	/**
	 * @param vp 所监听的ViewPager
	 * @param pb 展板下方的进度条
	 * @param task 之前的进度任务，可以为null
	 * @param itemSize 真实的页数
	 */
	public ViewPagerOnPageChangeListener(ViewPager vp, ProgressBar pb, ProgressChangeTask task, int itemSize) {
		this.mProgress = pb;
		this.mProgressTask = task;
		this.mItemSize = itemSize;
	}

	/**
	 * 显示第position项（真实位置）的内容
	 */
	public abstract void setDisplayContent(int position);

	@Override
	public void onPageSelected(int position) {
		if (mItemSize <= 0) {
			return;
		}
		// Page numbers of a repeating pager fold onto the real items; e.g. 5 items and page 12
		// give item 2, and a bar maximum of 100 gives target 100 * 3 / 5 = 60. The long cast keeps
		// the product from overflowing int, and the size guard above avoids dividing by zero.
		int real = position % mItemSize;
		setDisplayContent(real);

		// 取消上一次的进度动画
		if (mProgressTask != null) {
			mProgressTask.cancel(true);
			mProgressTask = null;
		}
		if (mProgress != null) {
			int target = (int) ((long) mProgress.getMax() * (real + 1) / mItemSize);
			mProgressTask = new ProgressChangeTask(mProgress, target);
			mProgressTask.execute();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
