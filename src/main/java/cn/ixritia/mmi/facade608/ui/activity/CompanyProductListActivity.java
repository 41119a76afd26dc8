/*
 * Shows a company's products as a banner area above a product list, both inside one scroll view.
 * CompanyProductListTask fetches the data and hands it to taskCallBack, which appends it to mData
 * (banners) and mList (list rows) and then rebuilds the banner area and refreshes the list. One
 * banner appears as a static image; several appear in an endlessly scrolling pager with a progress
 * bar under it. Dragging to the bottom of the scroll view asks for the next page, using the last
 * product's s_id as the cursor, and isLoading keeps requests from overlapping. The scroll offset
 * is saved in onPause and restored in onResume.
 */
package cn.ixritia.mmi.facade608.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.Company;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.task.CompanyProductListTask;
import cn.ixritia.mmi.facade608.task.ProgressChangeTask;
import cn.ixritia.mmi.facade608.ui.adapter.CompanyProductListAdapter;
import cn.ixritia.mmi.facade608.ui.base.BaseActivity;
import cn.ixritia.mmi.facade608.ui.base.SingleImageLoader;
import cn.ixritia.mmi.facade608.ui.listener.SimpleShortNewsOnPageChangeListener;
import cn.ixritia.mmi.facade608.ui.listener.ViewPagerOnTouchListener;
import cn.ixritia.mmi.facade608.ui.view.InfiniteViewPager;
import cn.ixritia.mmi.framework.cache.ImageLoader;
import cn.ixritia.mmi.framework.util.BeanUtils;
import cn.ixritia.mmi.framework.view.RedLoadingView;

import java.util.List;

/**
 * 企业的产品列表
 */
public class CompanyProductListActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Banner products. Stays null until the first callback, then grows as later pages bring more
	 * banners.
	 */
	private List<Product> mData;

	/**
	 * List products. The adapter is built on this same list, so appending here and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<Product> mList;

	private MyPageAdapter adapter;

	protected InfiniteViewPager mPager;

	protected ProgressBar mProgress;

	private ProgressChangeTask mProgressTask;

	private ImageLoader imageLoader;

	private RelativeLayout mainContainer;

	private TextView title;

	private ImageButton showLeft;

	/**
	 * Banner height over width. For example, a 720-pixel window gives a banner 371 pixels high
	 * (720 × 0.515625 = 371.25, truncated).
	 */
	private final float aspectRatio = 0.515625F;

	private RelativeLayout contentView;

	private RedLoadingView loadingView;

	private ListView listview;

	private CompanyProductListAdapter productAdapter;

	private ScrollView scrollview;

	private Company company;

	/**
	 * Set before each request. taskCallBack clears it only when a full page of 20 arrives, so a
	 * shorter page stops all further paging.
	 */
	public boolean isLoading = false;
	
	int y = 0;

	private ImageView singleImg;

	/**
	 * Counts ACTION_MOVE events since the last ACTION_UP, so a tap without movement does not
	 * trigger paging.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_product_list, null);
		// The inflated root is kept in contentView so the loading spinner and the no-data tip can
		// be laid over it.
		setContentView(contentView);

		scrollview = (ScrollView) findViewById(R.id.scroll_view);
		mainContainer = (RelativeLayout) findViewById(R.id.main_container);
		listview = (ListView) findViewById(R.id.product_list);
		company = getIntent().getParcelableExtra("companyModel");

		// Shows a spinner until the first data arrives and removeLoadingView takes it out.
		addLoading();

		initTitle();
		// mData and mList are still null at this point, so initPageView only clears the container
		// and initListView does nothing; the real content is built in taskCallBack.
		initPageView();
		initListView();

		getLatestData();
		setListener();
	}

	private void addLoading() {
		loadingView = new RedLoadingView(this, getResources().getColor(
				R.color.progress_bar_color));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentView.addView(loadingView, lp);
	}

	private void addNoDataTip() {
		TextView tv = new TextView(this);
		tv.setText(getString(R.string.can_not_find_product));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentView.addView(tv, lp);
	}

	/**
	 * <p>
	 * 初始化标题
	 */
	private void initTitle() {
		showLeft = (ImageButton) findViewById(R.id.show_left);
		showLeft.setBackgroundResource(R.drawable.news_back_selector);
		((TextView) findViewById(R.id.show_left_text)).setText("返回");
		title = (TextView) findViewById(R.id.text_title);
		title.setText("企业产品");
	}

	private void getLatestData() {
		if (!isLoading) {
			this.isLoading = true;
			// First request: the false flag and no cursor argument.
			new CompanyProductListTask(this, false, company).execute();
		}
	}

	private void removeLoadingView() {
		if (loadingView != null) {
			contentView.removeView(loadingView);
			loadingView = null;
		}
	}

	private void nextPage(Product model) {
		if (!isLoading) {
			// Paging request: the true flag and the s_id of the last listed product as the cursor.
			new CompanyProductListTask(this, true, company)
					.execute(String.valueOf(model.s_id));
			this.isLoading = true;
		}
	}

	private void checkHasData() {
		// Null lists count as zero. When both lists are empty, the banner area is replaced by a
		// placeholder image.
		if ((mData == null ? 0 : mData.size()) + (mList == null ? 0 : mList.size()) <= 0) {
			mainContainer.removeAllViews();
			ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.nodata_bg);
			iv.setBackgroundColor(getResources().getColor(R.color.white));
			RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			mainContainer.addView(iv, lp);
		}
	}

	class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A near-endless count lets the pager keep scrolling; instantiateItem maps each
			// position back onto mData with a modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Example: with 3 banners, position 7 shows index 1. This needs a non-empty mData, and
			// initPageView installs the adapter only when there are at least two banners.
			Product model = mData.get(position % mData.size());
			LinearLayout imageContainer = new LinearLayout(
					CompanyProductListActivity.this);
			imageContainer.setGravity(Gravity.CENTER);
			Bitmap bitmap = initImageLoader().loadImage(model.bannerImg, this);
			// A null bitmap means the image is not ready yet, so a spinner fills that page
			// instead.
			if (bitmap == null) {
				imageContainer.addView(new RedLoadingView(
						CompanyProductListActivity.this, getResources()
								.getColor(R.color.progress_bar_color)),
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			} else {
				ImageView image = new ImageView(
						CompanyProductListActivity.this);
				image.setBackgroundDrawable(new BitmapDrawable(bitmap));
				imageContainer.addView(image, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			}
			((ViewPager) container).addView(imageContainer);

			return imageContainer;
		}
	}

	private void initPageView() {
		if (mData != null && mData.size() > 0) {
			removeLoadingView();
		}
		// The banner area is rebuilt from scratch after every callback.
		mainContainer.removeAllViews();
		int width;
		int height;
		width = AppContext.getAppContext().getWindowWidth();
		height = (int) (width * aspectRatio);
		// Exactly one banner gets a static image and no pager.
		if (mData != null && mData.size() == 1) {
			initSingleImage(null);
		} else if (mData != null && mData.size() > 1) {
			mPager = new InfiniteViewPager(this);
			// The id lets the progress bar be placed BELOW the pager.
			mPager.setId(1);
			if (adapter == null) {
				adapter = new MyPageAdapter();
			}
			mPager.setRealCount(mData.size());
			mPager.setAdapter(adapter);
			mainContainer.addView(mPager, width, height);
			mPager.setOnTouchListener(new ViewPagerOnTouchListener(mData.size()));

			mProgress = new ProgressBar(this);
			// Clears ProgressBar's mOnlyIndeterminate field through BeanUtils, so the determinate
			// mode set next can apply.
			BeanUtils.setFieldValue(mProgress, "mOnlyIndeterminate", false);
			mProgress.setIndeterminate(false);
			int progressHeight = (int) (3.0f * AppContext.getAppContext().getDensity());
			mProgress.setProgressDrawable(getResources().getDrawable(
					R.drawable.gallery_progress));
			mProgress.setBackgroundColor(getResources().getColor(R.color.white));
			LayoutParams lp = new LayoutParams(width, progressHeight);
			lp.addRule(RelativeLayout.BELOW, 1);
			mainContainer.addView(mProgress, lp);
			mProgress.setMax(1000);
			// With a max of 1000, the bar starts at one slice for the first banner; for example, 4
			// banners give 250.
			mProgress.setProgress(mProgress.getMax() / mData.size());
			mPager.setOnPageChangeListener(new SimpleShortNewsOnPageChangeListener(
					mPager, mProgress, mProgressTask, mData.size()));
		}
	}

	private void initListView() {
		if (mList != null) {
			removeLoadingView();

			productAdapter = new CompanyProductListAdapter(this, mList);
			listview.setAdapter(productAdapter);
			setListViewHeightBasedOnChilren(listview);
		}
	}

	/**
	 * Adds up the natural height of every row plus the dividers between rows, because the list
	 * sits inside a ScrollView. For example, 3 rows of 100 pixels with 2-pixel dividers give 304.
	 */
	private void setListViewHeightBasedOnChilren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// Measure specs of 0 are UNSPECIFIED, so each row reports its own natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化imageLoader
	 */
	public ImageLoader initImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(AppContext.getAppContext().getImagePrefix(), AppContext.getAppContext().getImageSavePath());
		}
		return imageLoader;
	}

	public void taskCallBack(List<Product> banner, List<Product> list) {
		// Exactly 20 items means more may follow. Fewer items, or a null list, leaves isLoading
		// true, which blocks any more nextPage calls.
		if (list != null && list.size() == 20) {
			this.isLoading = false;
		} else {
			this.isLoading = true;
		}
		removeLoadingView();
		// The first result becomes the list itself; later results are appended to it.
		if (mData == null) {
			mData = banner;
		} else if (banner != null) {
			mData.addAll(banner);
		}
		if (mList == null) {
			mList = list;
		} else if (list != null) {
			mList.addAll(list);
		}

		initPageView();

		// The adapter is created on the first non-null list. After that it holds mList, so a
		// notify is enough.
		if (productAdapter == null) {
			if (mList != null) {
				productAdapter = new CompanyProductListAdapter(this, mList);
				listview.setAdapter(productAdapter);
				setListViewHeightBasedOnChilren(listview);
			}
		} else {
			productAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChilren(listview);
		}

		// When both lists are empty, a text tip is centred over the content, and checkHasData also
		// swaps the banner area for a placeholder image.
		if ((mData == null || mData.size() == 0)
				&& (mList == null || mList.size() == 0)) {
			addNoDataTip();
		}
		checkHasData();
	};

	private void setListener() {
		scrollview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					index++;
					break;
				}

				// Checked only when a drag ends.
				if (event.getAction() == MotionEvent.ACTION_UP && index > 0) {
					index = 0;
					// The view is at the bottom when the content height is no more than the scroll
					// offset plus the viewport height.
					if (((ScrollView) v).getChildAt(0).getMeasuredHeight() <= v
							.getScrollY() + v.getHeight()) {
						if (productAdapter != null
								&& productAdapter.getCount() > 0) {
							// The last row's product supplies the cursor for the next page.
							Product model = productAdapter.getItem(productAdapter.getCount() - 1);
							nextPage(model);
						}
					}
				}
				// Returning false lets the ScrollView go on handling the scroll itself.
				return false;
			}

		});
		showLeft.setOnClickListener(this);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Product model = productAdapter.getItem(position);
				Intent intent = new Intent(CompanyProductListActivity.this,
						ProductDetialActivity.class);
				intent.putExtra("productModel", model);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onPause() {
		y = scrollview.getScrollY();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Restores the offset saved in onPause.
		scrollview.smoothScrollTo(0, y);
		super.onResume();
	}

	@Override
	public void refreshSingleImage(Bitmap drawable) {
		// Rebuilds the single-banner area with the bitmap it is given.
		initSingleImage(drawable);
	}
	
	private void initSingleImage(Bitmap bitmap) {
		mainContainer.removeAllViews();
		int width;
		int height;
		String imgUrl = null;
		width = AppContext.getAppContext().getWindowWidth();
		height = (int) (width * aspectRatio);
		// With no bitmap given, it looks for a cached file named after the URL's last path segment
		// plus ".tmp". For example, ".../b.jpg" becomes the save path + "/b.jpg.tmp".
		if (bitmap == null) {
			imgUrl = mData.get(0).bannerImg;
			String fileName = imgUrl.substring(imgUrl.lastIndexOf("/"));
			bitmap = BitmapFactory.decodeFile(AppContext.getAppContext().getImageSavePath() + fileName + ".tmp");
		}
		if (bitmap != null) {
			singleImg = new ImageView(CompanyProductListActivity.this);
			singleImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
			mainContainer.addView(singleImg, width, height);
		} else {
			// If nothing is cached, a spinner holds the banner's place while SingleImageLoader is
			// started with the image prefix joined to the URL.
			RedLoadingView loading = new RedLoadingView(this, getResources().getColor(R.color.progress_bar_color));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mainContainer.addView(loading, lp);
			new SingleImageLoader(this, AppContext.getAppContext().getImageSavePath())
			.execute(AppContext.getAppContext().getImagePrefix() + imgUrl);
		}
	}
}
