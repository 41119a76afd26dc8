/*
 * Turns a gallery selection into a progress-bar target. When the adapter is an
 * InfiniteGalleryCachedAdapter, the bar's max is split into equal steps, one per real item, and
 * the wrapped position picks the step. A ProgressChangeTask then moves the bar there.
 */
package cn.ixritia.mmi.facade608.ui.listener;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;

import cn.ixritia.mmi.facade608.task.ProgressChangeTask;
import cn.ixritia.mmi.facade608.ui.adapter.InfiniteGalleryCachedAdapter;
import cn.ixritia.mmi.facade608.ui.view.ecogallery.CustomAdapterView;
import cn.ixritia.mmi.facade608.ui.view.ecogallery.infinite.InfiniteGallery;

public class GalleryOnItemSelectedListener implements CustomAdapterView.OnItemSelectedListener {

	private ProgressChangeTask mProgressTask;
	private int mProgressPace;
	private ProgressBar mProgress;
	public GalleryOnItemSelectedListener(ProgressBar pb)
	{
		this.mProgress = pb;
	}

	@Override
	public void onItemSelected(CustomAdapterView<?> parent, View view,
			int position, long id) {
		int offset = 0;
		SpinnerAdapter adapter = ((InfiniteGallery)parent).getAdapter();
		if(adapter instanceof InfiniteGalleryCachedAdapter)
		{
			InfiniteGalleryCachedAdapter galleryAdapter = (InfiniteGalleryCachedAdapter)adapter;
			int realCount = galleryAdapter.getRealCount();
			// With no real items the step size would divide by zero, so the selection is ignored.
			if(realCount == 0)return;
			mProgressPace = this.mProgress.getMax() / realCount;
			// Example: max 100 and 4 real items give a step of 25; position 9 becomes 9 % 4 + 1 =
			// 2, so the target is 50. Other adapters leave the target at 0.
			offset = position % galleryAdapter.getRealCount() + 1;
			offset = mProgressPace * offset;
		}
		mProgressTask = new ProgressChangeTask(this.mProgress,offset);
		mProgressTask.execute();
	}

	@Override
	public void onNothingSelected(CustomAdapterView<?> parent) {

	}

}
