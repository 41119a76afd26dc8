/*
 * Shows the products of one category passed in the intent extra "productModel": a banner area at
 * the top and a cursor-backed list below it, both inside a ScrollView. The banner comes from
 * banner products in the local database and is a single image, an endless ViewPager with a
 * progress strip and caption, or nothing when there are none. onCreate shows a spinner, builds the
 * title, banner and list from local data, then starts a ProductListTask that later calls
 * taskCallBack. taskCallBack rebuilds the banner, requeries the list and shows a no-data picture
 * if both are empty. Scrolling to the bottom asks for the next page, and isLoading keeps a second
 * task from starting while one runs.
 */
package cn.ixritia.mmi.facade608.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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
import cn.ixritia.mmi.facade608.db.ProductDao;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.task.ProductListTask;
import cn.ixritia.mmi.facade608.task.ProgressChangeTask;
import cn.ixritia.mmi.facade608.ui.adapter.ProductListAdapter;
import cn.ixritia.mmi.facade608.ui.base.BaseActivity;
import cn.ixritia.mmi.facade608.ui.base.SingleImageLoader;
import cn.ixritia.mmi.facade608.ui.listener.ItemClickListener;
import cn.ixritia.mmi.facade608.ui.listener.ShortNewsOnPageChangeListener;
import cn.ixritia.mmi.facade608.ui.listener.ViewPagerOnTouchListener;
import cn.ixritia.mmi.facade608.ui.view.InfiniteViewPager;
import cn.ixritia.mmi.framework.cache.ImageLoader;
import cn.ixritia.mmi.framework.util.BeanUtils;
import cn.ixritia.mmi.framework.view.RedLoadingView;

import java.util.List;

public class ProductListActivity extends BaseActivity implements View.OnClickListener {

	private ListView listview;
	private ProductListAdapter productAdapter;
	private ProductDao productDao;
	private Cursor cursor;
	/**
	 * Banner products for the current category, read again from the database on every initPageView
	 * call.
	 */
	private List<Product> mData;
	/**
	 * Parent category taken from the intent; its s_id keys every database query and task, and its
	 * name becomes the title.
	 */
	private Product product;
	private MyPageAdapter adapter;
	private ImageLoader imageLoader;
	private ImageButton showLeft;
	private TextView title;
	private RelativeLayout contentView;
	private ScrollView scrollview;

	private RedLoadingView loadingView;

	private RelativeLayout mainContainer;
	protected InfiniteViewPager mPager;
	protected ProgressBar mProgress;
	private ProgressChangeTask mProgressTask;
	private TextView bannerProductName;
	private ImageView singleImg;
	/**
	 * Banner height is width times this ratio, e.g. a 1080 px wide screen gives (int) 556.875 =
	 * 556 px.
	 */
	private final float aspectRatio = 0.515625F;
	
	/**
	 * True while a ProductListTask runs; taskCallBack leaves it true after a short page, which
	 * blocks further page requests.
	 */
	public boolean isLoading = false;
	/**
	 * Once nextPage sets this, taskCallBack no longer scrolls back to the top after a load.
	 */
	private boolean isLoadMore = false;
	private RedLoadingView loadingMore;

	/**
	 * Scroll offset saved in onPause and restored in onResume.
	 */
	int y = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		// Inflating by hand keeps a RelativeLayout reference, so addLoading can lay the spinner
		// over the whole content.
		contentView = (RelativeLayout) inflater.inflate(R.layout.activity_product_list, null);
		setContentView(contentView);
		productDao = new ProductDao();
		scrollview = (ScrollView) findViewById(R.id.scroll_view);
		mainContainer = (RelativeLayout) findViewById(R.id.main_container);
		listview = (ListView) findViewById(R.id.product_list);

		// Must be present: the title, banner and list all read fields of this product.
		product = getIntent().getParcelableExtra("productModel");
		addLoading();

		// Local data is shown first, so cached rows appear while getLatestData fetches fresh ones.
		initTitle();
		initPageView();
		initListView();
		getLatestData();
		setListener();
	}

	/**
	 * 添加加载中的view
	 */
	private void addLoading() {
		// The spinner is centred over the whole content view; nextPage calls this again for each
		// page request.
		loadingView = new RedLoadingView(ProductListActivity.this, getResources().getColor(R.color.progress_bar_color));
		LayoutParams loadingParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		contentView.addView(loadingView, loadingParam);
	}

	/**
	 * 删除加载中的view
	 */
	private void removeLoadingView() {
		// The null check lets this run more than once, from the initial local loads and again from
		// checkHasData.
		if (loadingView != null) {
			contentView.removeView(loadingView);
			loadingView = null;
		}
	}

	private void setListener() {
		// Counts ACTION_MOVE events in index, so a plain tap never triggers paging; only a finger
		// lifted after a drag checks whether the bottom is reached.
		scrollview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					index++;
					break;
				}
				if ((event.getAction() == MotionEvent.ACTION_UP) && (index > 0)) {
					index = 0;
					int scrollY = v.getScrollY();
					int height = v.getHeight();
					int scrollViewMeasuredHeight = ((ScrollView) v).getChildAt(0).getMeasuredHeight();
					// Bottom test, e.g. content 3000 px, viewport 1800 px, scrollY 1200 px gives
					// 3000 <= 3000, so the next page is requested.
					if (scrollViewMeasuredHeight <= scrollY + height) { // 已经滚动到底部
						// The last row's s_id becomes the paging key passed to nextPage.
						Product product = productAdapter.getItem(productAdapter.getCount() - 1);
						if (product != null) {
							nextPage(product);
						}
					}
				}
				// Returning false leaves normal scrolling to the ScrollView.
				return false;
			}
		});
		showLeft.setOnClickListener(this);
		// A tapped row opens the detail screen with that row's product.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Product product = productAdapter.getItem(position);
				Intent intent = new Intent(ProductListActivity.this, ProductDetialActivity.class);
				intent.putExtra("productModel", product);
				startActivity(intent);
			}
		});

	}



	private void initListView() {
		// If the cursor already has rows, the spinner goes at once and the image loader is created
		// before the adapter needs it.
		cursor = productDao.getListProductCurosr(product.s_id);
		if (cursor.getCount() > 0) {
			initImageLoader();
			removeLoadingView();
		}
		// startManagingCursor ties the cursor's life to the activity.
		startManagingCursor(cursor);
		productAdapter = new ProductListAdapter(this, cursor, 0);
		listview.setAdapter(productAdapter);
		// A ListView nested in a ScrollView needs an explicit height to show every row.
		setListViewHeightBasedOnChilren(listview);
	}

	/**
	 * Inflates every row, measures it unconstrained with measure(0, 0) and adds the dividers
	 * between rows, e.g. 5 rows of 120 px with a 2 px divider give 600 + 2 * 4 = 608 px.
	 */
	private void setListViewHeightBasedOnChilren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// listAdapter.getCount()返回数据项的数目
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// height最后得到整个ListView完整显示需要的高度
		listView.getLayoutParams().height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	}

	private void initTitle() {
		showLeft = (ImageButton) findViewById(R.id.show_left);
		showLeft.setBackgroundResource(R.drawable.news_back_selector);
		((TextView) findViewById(R.id.show_left_text)).setText("返回");
		title = (TextView) findViewById(R.id.text_title);
		title.setText(product.name);
	}

	/**
	 * Passes the last row's s_id as the task argument, with true as the task's second argument;
	 * the flags are set right after starting it.
	 */
	private void nextPage(Product product) {
		if (!isLoading) {
			new ProductListTask(this, true, this.product.s_id).execute(product.s_id + "");
			isLoading = true;
			isLoadMore = true;
			addLoading();
		}
	}

	/**
	 * Requests the first page: false flag and no argument.
	 */
	private void getLatestData() {
		if (!isLoading) {
			isLoading = true;
			new ProductListTask(this, false, product.s_id).execute();
		}
	}

	/**
	 * 判断是否有数据
	 */
	private void checkHasData() {
		// Runs after each task result; when neither the banner nor the list has rows, the banner
		// container is replaced by a white no-data picture as tall as the screen minus 200 px.
		removeLoadingView();

		if (mData.size() + cursor.getCount() <= 0) {
			mainContainer.removeAllViews();

			ImageView imageView = new ImageView(ProductListActivity.this);
			imageView.setBackgroundColor(getResources().getColor(R.color.white));
			imageView.setImageResource(R.drawable.nodata_bg);
			LinearLayout nodataLayout = new LinearLayout(ProductListActivity.this);
			nodataLayout.setBackgroundColor(getResources().getColor(R.color.white));
			nodataLayout.setGravity(Gravity.CENTER);
			nodataLayout.addView(imageView);
			mainContainer.addView(nodataLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources()
					.getDisplayMetrics().heightPixels - 200));
		}

	}

	/**
	 * Called from onCreate and again from every taskCallBack, so it must rebuild the banner from
	 * scratch each time.
	 */
	private void initPageView() {
		if (product == null) {
			throw new RuntimeException(" product is null in " + this.getClass().getSimpleName());
		}
		mData = productDao.getBannerProduct(product.s_id);
		if (mData.size() > 0) {
			initImageLoader();
			removeLoadingView();
		}
		// Clearing first keeps repeated calls from stacking old banner views.
		mainContainer.removeAllViews();

		int screenWidth = AppContext.getAppContext().getWindowWidth();
		int pageHeight = (int) (screenWidth * aspectRatio);
		// With zero banner products the container stays empty.
		if (mData.size() == 1) { // 1张图片时，单独处理
			initSingleImage(null);
		} else if (mData.size() > 1) {

			mPager = new InfiniteViewPager(this);
			// Id 1 lets the progress bar be placed BELOW the pager.
			mPager.setId(1);
			if (adapter == null) {
				adapter = new MyPageAdapter();
			}
			mPager.setRealCount(mData.size());
			mPager.setAdapter(adapter);
			mainContainer.addView(mPager, screenWidth, pageHeight);

			// 通过ViewPager的OnTouch实现viewpager的点击事件
			ViewPagerOnTouchListener onTouchListener = new ViewPagerOnTouchListener(mData.size());
			onTouchListener.setListener(new ItemClickListener() {
				@Override
				public void itemClick() {
					// The pager's position runs over a huge virtual range; modulo maps it to a
					// product, e.g. position 7 with 3 products gives index 1.
					int postion = mPager.getCurrentItem();
					Product model = mData.get(postion % mData.size());
					Intent intent = new Intent(ProductListActivity.this, ProductDetialActivity.class);
					intent.putExtra("productModel", model);
					startActivity(intent);
				}
			});
			mPager.setOnTouchListener(onTouchListener);

			bannerProductName = new TextView(this);
			bannerProductName.setGravity(Gravity.CENTER_VERTICAL);
			bannerProductName.setPadding(10, 5, 0, 5);
			bannerProductName.setBackgroundResource(R.drawable.banner_news_div_bg);
			bannerProductName.setTextColor(getResources().getColor(R.color.white));
			bannerProductName.setText(mData.get(0).name);
			LayoutParams nameParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			nameParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			mainContainer.addView(bannerProductName, nameParam);

			mProgress = new ProgressBar(this);
			// While mOnlyIndeterminate is true, ProgressBar ignores setIndeterminate(false);
			// clearing it lets the bar show set progress.
			BeanUtils.setFieldValue(mProgress, "mOnlyIndeterminate", false);
			mProgress.setIndeterminate(false);
			int dip3 = (int) (3 * AppContext.getAppContext().getDensity());
			mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.gallery_progress));
			mProgress.setBackgroundColor(getResources().getColor(R.color.white));
			RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(screenWidth, dip3);
			progressParam.addRule(RelativeLayout.BELOW, 1);
			mainContainer.addView(mProgress, progressParam);
			// Progress starts at one product's share of 1000, e.g. 4 products give 250.
			mProgress.setMax(1000);
			mProgress.setProgress(mProgress.getMax() / mData.size());

			mPager.setOnPageChangeListener(new ShortNewsOnPageChangeListener(mPager, mProgress, mProgressTask, mData.size()) {
				@Override
				public void setDisplayContent(int postion) {
					// The caption is updated to the name of the product for the page change the
					// listener reports.
					bannerProductName.setText(mData.get(postion).name);
				}
			});
		}

	}

	/**
	 * The count is Integer.MAX_VALUE so the pager can swipe without end; each virtual position
	 * maps to a product by modulo.
	 */
	class MyPageAdapter extends PagerAdapter {

		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed and build it again when
			// the data set changes.
			return POSITION_NONE;
		}

		public Object instantiateItem(View view, int position) {
			Product model = mData.get(position % mData.size());

			RelativeLayout parentView = new RelativeLayout(ProductListActivity.this);
			parentView.setGravity(Gravity.CENTER);

			// A null result means the image is not available yet, so a black page with a spinner
			// is shown in its place.
			Bitmap image = imageLoader.loadImage(model.bannerImg, this);
			if (image == null) {
				parentView.setBackgroundColor(getResources().getColor(R.color.black));
				RedLoadingView loadingView = new RedLoadingView(ProductListActivity.this, getResources().getColor(
						R.color.progress_bar_color));
				LayoutParams loadingParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				loadingParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				parentView.addView(loadingView, loadingParam);
			} else {
				// The loaded image is shown with shade overlays at its top and bottom edges.
				ImageView iv = new ImageView(ProductListActivity.this);
				iv.setBackgroundDrawable(new BitmapDrawable(image));
				parentView.addView(iv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				ImageView shaderUp = new ImageView(ProductListActivity.this);
				shaderUp.setBackgroundResource(R.drawable.gallery_shade_up);
				parentView.addView(shaderUp, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				LayoutParams shadowDownParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				shadowDownParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

				ImageView shaderDown = new ImageView(ProductListActivity.this);
				shaderDown.setBackgroundResource(R.drawable.gallery_shade_down);
				parentView.addView(shaderDown, shadowDownParam);
			}

			((ViewPager) view).addView(parentView);
			return parentView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * 获取图片加载类
	 */
	public ImageLoader initImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(AppContext.getAppContext().getImagePrefix(),
					AppContext.getAppContext().getImageSavePath());
		}
		return imageLoader;
	}

	/**
	 * Rebuilds the single banner with a bitmap that has finished loading.
	 */
	@Override
	public void refreshSingleImage(Bitmap bitmap) {
		initSingleImage(bitmap);
	}

	/**
	 * 图片数量为1张时，单独处理
	 */
	private void initSingleImage(Bitmap image) {
		mainContainer.removeAllViews();

		int screenWidth = AppContext.getAppContext().getWindowWidth();
		int pageHeight = (int) (screenWidth * aspectRatio);

		String smallImgUrl = null;
		if (image == null) {
			smallImgUrl = mData.get(0).bannerImg;
			String fileName = smallImgUrl.substring(smallImgUrl.lastIndexOf("/"));
			String savePath = AppContext.getAppContext().getImageSavePath();
			String tempImageFileStr = savePath + fileName + ".tmp";
			image = BitmapFactory.decodeFile(tempImageFileStr);
		}

		// Image available: a clickable banner that opens the product's detail screen, with a top
		// shade and a caption.
		if (image != null) {
			singleImg = new ImageView(this);
			singleImg.setBackgroundDrawable(new BitmapDrawable(image));
			singleImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Product model = mData.get(0);
					Intent intent = new Intent(ProductListActivity.this, ProductDetialActivity.class);
					intent.putExtra("productModel", model);
					startActivity(intent);
				}
			});
			mainContainer.addView(singleImg, screenWidth, pageHeight);

			ImageView shaderUp = new ImageView(this);
			shaderUp.setBackgroundResource(R.drawable.gallery_shade_up);
			mainContainer.addView(shaderUp, screenWidth, LayoutParams.WRAP_CONTENT);

			RelativeLayout.LayoutParams nameParam = new RelativeLayout.LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
			nameParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			bannerProductName = new TextView(this);
			bannerProductName.setBackgroundResource(R.drawable.banner_news_div_bg);
			bannerProductName.setGravity(Gravity.CENTER_VERTICAL);
			bannerProductName.setPadding(10, 5, 0, 5);
			bannerProductName.setTextColor(getResources().getColor(R.color.white));
			mainContainer.addView(bannerProductName, nameParam);
			bannerProductName.setText(mData.get(0).name);
		} else {
			// No image: a black placeholder with a spinner fills the banner area, then the
			// download starts from prefix plus the relative URL.
			RelativeLayout parentView = new RelativeLayout(this);
			parentView.setBackgroundColor(getResources().getColor(R.color.black));

			RedLoadingView loadingView = new RedLoadingView(this, getResources().getColor(R.color.progress_bar_color));
			RelativeLayout.LayoutParams loadingParam = new RelativeLayout.LayoutParams(screenWidth, pageHeight);
			loadingParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			parentView.addView(loadingView, loadingParam);
			mainContainer.addView(parentView, screenWidth, pageHeight);

			String imagePrefix = AppContext.getAppContext().getImagePrefix();
			String savePath = AppContext.getAppContext().getImageSavePath();
			SingleImageLoader loader = new SingleImageLoader(this, savePath);
			loader.execute(imagePrefix + smallImgUrl);
		}
	}

	/**
	 * A full page of 20 rows reopens paging; any shorter page leaves isLoading true, so no more
	 * pages are requested.
	 */
	public void taskCallBack(int bannerCount, int listCount) {
		if (listCount == 20) {
			isLoading = false;
		} else {
			isLoading = true;
		}

		// Rebuilds the banner, requeries the list cursor and resizes the list to the new row
		// count.
		initPageView();
		cursor.requery();
		productAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnChilren(listview);
		// Only the first load scrolls back to the top; page loads keep the reader's position.
		if (!isLoadMore) {
			scrollview.smoothScrollTo(0, 0);
		}
		checkHasData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		y = scrollview.getScrollY();
		super.onPause();
	}

	@Override
	protected void onResume() {
		scrollview.smoothScrollTo(0, y);
		super.onResume();
	}

	/**
	 * Number of move events since the last finger-up; the scroll listener reads and resets it.
	 */
	int index = 0;
}
