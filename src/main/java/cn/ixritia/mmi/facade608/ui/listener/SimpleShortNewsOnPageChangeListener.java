/*
 * Concrete short-news page listener whose setDisplayContent does nothing, so page changes get only
 * what ViewPagerOnPageChangeListener does with the arguments passed through.
 */
package cn.ixritia.mmi.facade608.ui.listener;

import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;

import cn.ixritia.mmi.facade608.task.ProgressChangeTask;

public class SimpleShortNewsOnPageChangeListener extends ShortNewsOnPageChangeListener{

	public SimpleShortNewsOnPageChangeListener(ViewPager vp, ProgressBar pb,ProgressChangeTask newTask, int itemSize)
	{
		super(vp, pb, newTask, itemSize);
	}

	@Override
	public void setDisplayContent(int position) {

	}
}
