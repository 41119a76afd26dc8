/*
 * Base FragmentActivity that builds an InfiniteViewPager and a determinate ProgressBar in
 * onCreate, and in onStart an ImageFetcher backed by an "images" cache. Neither view is attached
 * to a layout here; subclasses place them and reach the fetcher through getImageFetcher, which
 * returns null until onStart has run.
 */
package cn.ixritia.mmi.facade608.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.ui.view.InfiniteViewPager;
import cn.ixritia.mmi.framework.util.BeanUtils;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageCache;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageFetcher;

public class BaseActivityWithViewPager extends FragmentActivity {

	protected ViewPager mPager;
	protected ProgressBar mProgress;
	/**
	 * Size passed to the ImageFetcher; both are 0 unless a subclass sets them before onStart.
	 */
	protected int mPagerW,mPagerH;
	protected static int NUM_IMAGES;
	
	protected ImageFetcher mImageFetcher;

	private void initImageFetcher(){
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "images");
		cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25% of
		// this Application memory
		mImageFetcher = new ImageFetcher(this, mPagerW, mPagerH);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
	}
	
	private void initProgressBar(){
		mProgress = new ProgressBar(this);
		// allow a determinate progress bar
		BeanUtils.setFieldValue(mProgress, "mOnlyIndeterminate", false);
		mProgress.setIndeterminate(false);
		mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.gallery_progress));
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPager = new InfiniteViewPager(this);
		mPager.setId(1);
		initProgressBar() ;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initImageFetcher() ;
	}
	
}
