/*
 * Shows offers in three categories (all, merchant offers, buyer requests), with a banner carousel
 * above a list that is read from the local database. onCreate builds the views and then calls
 * initPageView for the banners and initListView for the list cursor, both for the current type. It
 * then starts an OfferInfoTask, whose results arrive in taskCallBack; that method rebuilds the
 * banners and requeries the cursor. The field type picks the database query and the slot in the
 * isLoading and typeInited arrays. Dragging the scroll view to its bottom asks for the next page,
 * keyed by the last list item's s_id.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import cn.ixritia.mmi.facade608.db.OfferDao;
import cn.ixritia.mmi.facade608.model.ChildMenu;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.model.OfferInfo;
import cn.ixritia.mmi.facade608.task.OfferInfoTask;
import cn.ixritia.mmi.facade608.task.ProgressChangeTask;
import cn.ixritia.mmi.facade608.ui.adapter.OfferInfoAdapter;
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

/**
 * 优惠信息页面
 */
public class OfferInfoActivity extends BaseActivity implements OnClickListener {
	/**
	 * The centered spinner added by addLoading; removeLoadingView sets it to null, so one added
	 * spinner is removed only once.
	 */
	private RedLoadingView loadingView;
	/**
	 * Counts ACTION_MOVE events since the last lift, so a lift after a drag can be told apart from
	 * a plain tap.
	 */
	private int index;
	//当前页面
	private MainMenu pageModel;
	private ChildMenu childMenu;
	private ImageLoader imageLoader;
	/**
	 * Banner height divided by width; a 720 px wide window gives a 371 px high banner (720 ×
	 * 0.515625 = 371.25, truncated).
	 */
	private final float aspectRatio = 0.515625F;

	/**
	 * Also serves as the index into isLoading and typeInited, so it must stay in the range 0 to 2.
	 */
	private int type = 0; // 获取数据访问接口需要的type，（0：所有 ， 1：商家优惠 ， 2：买家求购  ）

	// 优惠信息的滚动条
    protected InfiniteViewPager mPager;
	/**
	 * Banner rows for the current type, reloaded by each initPageView call; the pager and the
	 * click handlers index into it.
	 */
	private List<OfferInfo> mData;
	private PagerAdapter adapter;
	private TextView bannerOfferinfoName;
	protected ProgressBar mProgress;
	/**
	 * Handed to the banner's page-change listener together with the pager and the progress bar.
	 */
	private ProgressChangeTask mProgressTask;
	// 优惠信息列表中所有的内容
	private ListView listview;
	/**
	 * List rows for the current type; initListView replaces it and closes the old one, and
	 * taskCallBack requeries it.
	 */
	private Cursor cursor;
	private OfferInfoAdapter offerInfoAdapter;
	private OfferDao offerDB;
	private ImageView singleImg;
	private RelativeLayout mainContainer;
	private ScrollView scrollView;
	//数据初始化是否完成
	public boolean[] typeInited = new boolean[3];
	//是否正在加载中
	private boolean[] isLoading = new boolean[3];
	//标题
	private TextView title;
	//全部
	private TextView all;
	//商家优惠
	private TextView offer;
	//买家求购
	private TextView beg;
	/**
	 * The id of the selected tab view; handleAllClick compares against it so that tapping the
	 * selected tab reloads nothing.
	 */
	private int currentTypeId;
	private RedLoadingView loadingMore;
	private RelativeLayout contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be present, because initTitle reads its name.
		pageModel = getIntent().getParcelableExtra("pageModel");
		// Inflated as a RelativeLayout so that addLoading can center the spinner in it.
		contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_offer, null);
		setContentView(contentView);
		// The spinner goes in before the init steps, which remove it again if the database already
		// holds rows.
		addLoading();
		offerDB = new OfferDao();

		// Order matters: initView finds the containers that the next two steps fill, and
		// setListener uses the adapter created by initListView.
		initView();
		initPageView();
		initListView();
		setListener();

		// The network fetch comes last; its result is handled in taskCallBack.
		getLatestData();
	}

	/**
	 * 添加loading图标
	 */
	private void addLoading() {
		// Each call creates a new spinner and stores only the newest one in loadingView.
		loadingView = new RedLoadingView(this, getResources().getColor(R.color.progress_bar_color));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		contentView.addView(loadingView, params);
	}

	/**
	 * 数据加载完成的回调
	 * 
	 * @param bannerCount，加载的banner条数
	 * @param listCount，加载的列表条数
	 * @param currentType，加载的数据类型
	 */
	public void taskCallBack(int bannerCount, int listCount, int currentType) {
		// A full page of 20 list rows clears the loading flag for that type, so scrolling can
		// fetch more. A shorter page leaves the flag set, which stops further paging and fetching
		// for that type.
		if (listCount == 20) {
			isLoading[currentType] = false;
		} else {
			isLoading[currentType] = true;
		}
		// 加载完数据后需要在所在的载体重新添加内容
		initPageView();
		// Only the visible tab's list is refreshed. Rows stored for another type show up when
		// initListView reopens the cursor on a tab switch.
		if (currentType == type) {
			cursor.requery();
			offerInfoAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChilren(listview);
		}
		// Removes the spinner and shows the no-data image if both sources are empty.
		checkHasData();
	}

	/**
	 * 自定义下一页
	 * 
	 * @param offer
	 */
	private void nextPage(OfferInfo offer) {
		// Blocks a second request for the same type while one is running; the flag is set right
		// after the task starts and is cleared in taskCallBack.
		if (offer != null && !isLoading[type]) {
			// true marks a paging request, and the last item's s_id tells the task where the next
			// page starts.
			new OfferInfoTask(this, true, type).execute(String.valueOf(offer.s_id));
			isLoading[type] = true;
			addLoading();
		}
	}

	/**
	 * 初始化title
	 */
	private void initTitle() {
		title = (TextView) findViewById(R.id.text_title);
		title.setText(pageModel.name);
		findViewById(R.id.show_left).setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		mainContainer = (RelativeLayout) findViewById(R.id.main_container);
		all = (TextView) findViewById(R.id.all);
		offer = (TextView) findViewById(R.id.offer);
		beg = (TextView) findViewById(R.id.beg);
		all.setOnClickListener(this);
		offer.setOnClickListener(this);
		beg.setOnClickListener(this);
		// The "all" tab starts selected, which matches type 0 and currentTypeId.
		all.setBackgroundResource(R.drawable.tab_down);
		offer.setBackgroundResource(R.drawable.tab_background);
		beg.setBackgroundResource(R.drawable.tab_background);
		currentTypeId = R.id.all;
		listview = (ListView) findViewById(R.id.list_offer);
		initTitle();
	}

	/**
	 * 设置事件监听
	 */
	private void setListener() {
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					index++;
					break;
				default:
					break;
				}
				// Only a lift that ends a drag is checked. The counter resets so that the next
				// gesture starts from zero.
				if (event.getAction() == MotionEvent.ACTION_UP && index > 0) {
					index = 0;
					int measuredHeight = ((ScrollView) v).getChildAt(0).getMeasuredHeight();
					// The bottom is reached when the content height is no more than scrollY plus
					// the viewport height. For example, content of 2000, a viewport of 800 and
					// scrollY of 1200 give 2000 ≤ 2000, which requests a page.
					if (measuredHeight <= (v.getScrollY() + v.getHeight())) {
						OfferInfo offer = offerInfoAdapter.getItem(offerInfoAdapter.getCount() - 1);
						nextPage(offer);
					}
				}
				// Returns false so the ScrollView still scrolls normally.
				return false;
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row is passed to the detail screen under the key "offerInfoModel".
				OfferInfo offerInfo = offerInfoAdapter.getItem(position);

				Intent i = new Intent(OfferInfoActivity.this, OfferInfoDetialActivity.class);
				i.putExtra("offerInfoModel", offerInfo);
				startActivity(i);
			}
		});
	}

	/**
	 * 获取最新数据
	 */
	private void getLatestData() {
		// Fetches only when the type is not marked initialized and no request is running. The flag
		// is set before the task starts, so repeated calls don't start a second task.
		if (!typeInited[type] && !isLoading[type]) {
			isLoading[type] = true;
			OfferInfoTask offerInfoTask = null;
			if (childMenu == null) {
				// false marks a first-page request, so no s_id is passed to execute.
				offerInfoTask = new OfferInfoTask(this, false, type);
			}
			offerInfoTask.execute();
		}
	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		// 根据type来获取自己去用的游标
		if (cursor != null) {
			// The activity stops managing the cursor before it is closed, so the activity no
			// longer handles the closed cursor.
			stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = offerDB.getListOfferInfoCursor(type);
		// listview里面内容要用imageloading，要先保存文件到关联目录
		if (cursor.getCount() > 0) {
			initImageLoader();
			removeLoadingView();
		}
		startManagingCursor(cursor);

		offerInfoAdapter = new OfferInfoAdapter(OfferInfoActivity.this, cursor);
		listview.setAdapter(offerInfoAdapter);
		// The list sits inside a ScrollView, so its height is set to fit all rows.
		setListViewHeightBasedOnChilren(listview);
	}

	/**
	 * 初始化顶部banner
	 */
	private void initPageView() {
		mData = offerDB.getBannerOffer(type);
		if (mData.size() > 0) {
			removeLoadingView();
		}
		// Each call rebuilds the banner area from scratch. With zero banners the area is left
		// empty.
		mainContainer.removeAllViews();
		int width = AppContext.getAppContext().getWindowWidth();
		int height = (int) (width * aspectRatio);
		// 只有一个元素的话，不要循环滚动
		if (mData.size() == 1) {
			initSingleImage(null);
		} else if (mData.size() > 1) {
			initImageLoader();
			mPager = new InfiniteViewPager(this);
			// Id 1 is what the progress bar's BELOW rule refers to.
			mPager.setId(1);
			// The adapter is reused across rebuilds. It reads mData only when it creates a page,
			// so it sees the new list.
			if (adapter == null) {
				adapter = new MyPageAdapter();
			}
			mPager.setRealCount(mData.size());
			mPager.setAdapter(adapter);
			mainContainer.addView(mPager, width, height);
			ViewPagerOnTouchListener touchListener = new ViewPagerOnTouchListener(mData.size());
			touchListener.setListener(new ItemClickListener() {

				@Override
				public void itemClick() {
					int selection = mPager.getCurrentItem();
					// The adapter reports a huge count, so the position is taken modulo the banner
					// count; position 7 with 3 banners gives index 1.
					OfferInfo offerInfo = mData.get(selection % mData.size());
					Intent i = new Intent(OfferInfoActivity.this, OfferInfoDetialActivity.class);
					i.putExtra("offerInfoModel", offerInfo);
					startActivity(i);
				}
			});
			mPager.setOnTouchListener(touchListener);
			bannerOfferinfoName = new TextView(OfferInfoActivity.this);
			bannerOfferinfoName.setGravity(Gravity.CENTER_VERTICAL);
			bannerOfferinfoName.setBackgroundResource(R.drawable.banner_news_div_bg);
			bannerOfferinfoName.setPadding(10, 5, 0, 5);
			bannerOfferinfoName.setTextColor(getResources().getColor(R.color.white));
			bannerOfferinfoName.setText(mData.get(0).title);
			LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			mainContainer.addView(bannerOfferinfoName, textParams);

			mProgress = new ProgressBar(this);
			// 通过反射关闭ProgressBar的仅不确定模式
			BeanUtils.setFieldValue(mProgress, "mOnlyIndeterminate", false);
			mProgress.setIndeterminate(false);
			// 3 density-independent pixels, converted to pixels.
			int progressHegiht = (int) (3 * AppContext.getAppContext().getDensity());
			mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.gallery_progress));
			mProgress.setBackgroundColor(getResources().getColor(R.color.white));
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(width, progressHegiht);
			progressParams.addRule(RelativeLayout.BELOW, 1);
			mainContainer.addView(mProgress, progressParams);

			mProgress.setMax(1000);
			// The bar is split into one segment per banner; with 4 banners it starts at 1000 / 4 =
			// 250.
			mProgress.setProgress(mProgress.getMax() / mData.size());

			mPager.setOnPageChangeListener(new ShortNewsOnPageChangeListener(mPager, mProgress, mProgressTask, mData
					.size()) {
				@Override
				public void setDisplayContent(int position) {
					// The caption follows the position the listener reports.
					bannerOfferinfoName.setText(mData.get(position).title);
				}
			});
		}
	}

	/**
	 * 当有1个offer时，直接显示静态图片
	 * 
	 * @param image
	 */
	private void initSingleImage(Bitmap image) {
		mainContainer.removeAllViews();
		int width = AppContext.getAppContext().getWindowWidth();
		int height = (int) (width * aspectRatio);
		String bannerUrl = null;
		// A null image means: look for a cached file. refreshSingleImage passes in a bitmap that
		// is already loaded.
		if (image == null) {
			bannerUrl = mData.get(0).bannerImg;
			// The name keeps the URL's last segment with its leading slash. For ".../a/b.jpg" the
			// file read is the save path + "/b.jpg.tmp".
			String imgName = bannerUrl.substring(bannerUrl.lastIndexOf("/"));
			image = BitmapFactory.decodeFile(AppContext.getAppContext().getImageSavePath() + imgName + ".tmp");
		}
		if (image != null) {
			singleImg = new ImageView(this);
			singleImg.setBackgroundDrawable(new BitmapDrawable(image));
			mainContainer.addView(singleImg, width, height);
			singleImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					OfferInfo offerInfo = mData.get(0);
					Intent i = new Intent(OfferInfoActivity.this, OfferInfoDetialActivity.class);
					i.putExtra("offerInfoModel", offerInfo);
					startActivity(i);
				}
			});
			ImageView lineView = new ImageView(this);
			lineView.setBackgroundResource(R.drawable.gallery_shade_up);
			mainContainer.addView(lineView, width, LayoutParams.WRAP_CONTENT);

			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			bannerOfferinfoName = new TextView(OfferInfoActivity.this);
			bannerOfferinfoName.setBackgroundResource(R.drawable.banner_news_div_bg);
			bannerOfferinfoName.setGravity(Gravity.CENTER_VERTICAL);
			bannerOfferinfoName.setTextColor(getResources().getColor(R.color.white));
			bannerOfferinfoName.setPadding(10, 5, 0, 5);
			mainContainer.addView(bannerOfferinfoName, textParams);
			bannerOfferinfoName.setText(mData.get(0).title);
		} else {
			// Not cached yet: a black placeholder with a spinner is shown while SingleImageLoader
			// fetches the image prefix plus the banner URL.
			RelativeLayout container = new RelativeLayout(this);
			container.setBackgroundColor(getResources().getColor(R.color.black));
			RedLoadingView loadingBar = new RedLoadingView(this,
					getResources().getColor(R.color.progress_bar_color));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			container.addView(loadingBar, params);
			mainContainer.addView(container, width, height);
			new SingleImageLoader(this, AppContext.getAppContext().getImageSavePath())
					.execute(AppContext.getAppContext().getImagePrefix() + bannerUrl);
		}
	}

	/**
	 * 动态设置listview的高度
	 * 
	 * @param listview
	 */
	private void setListViewHeightBasedOnChilren(ListView listview) {
		ListAdapter listAdapter = listview.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each row is built and measured without constraints, so that its natural height can
			// be read.
			View listItem = listAdapter.getView(i, null, listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		// The row heights are summed, plus one divider between each pair of rows. Three 100 px
		// rows with a 1 px divider give 302.
		params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
	}

	/**
	 * Created on first use and then kept, so the list and the pager share one loader.
	 */
	public ImageLoader initImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(AppContext.getAppContext().getImagePrefix(), AppContext.getAppContext()
					.getImageSavePath());
		}
		return imageLoader;
	}

	/**
	 * Builds banner pages on demand. It maps the pager's unbounded positions onto mData by modulo.
	 */
	class MyPageAdapter extends PagerAdapter {

		public MyPageAdapter() {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// The huge count lets the pager keep scrolling in one direction, so the banners loop.
			return Integer.MAX_VALUE; // 为了实现循环切换
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager recreate every page when the data changes, instead of
			// keeping stale pages.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			OfferInfo offerInfo = mData.get(position % mData.size());
			RelativeLayout imageContainer = new RelativeLayout(OfferInfoActivity.this);
			imageContainer.setGravity(Gravity.CENTER);

			// When no bitmap is returned yet, a black page with a spinner is shown instead. The
			// adapter itself is passed to the loader.
			Bitmap bitmap = imageLoader.loadImage(offerInfo.bannerImg, this);

			if (bitmap == null) {
				imageContainer.setBackgroundColor(getResources().getColor(R.color.black));

				RedLoadingView loadingBar = new RedLoadingView(OfferInfoActivity.this, getResources().getColor(
						R.color.progress_bar_color));
				LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				imageContainer.addView(loadingBar, params);
			} else {
				ImageView image = new ImageView(OfferInfoActivity.this);
				image.setBackgroundDrawable(new BitmapDrawable(bitmap));
				imageContainer.addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				ImageView lineView = new ImageView(OfferInfoActivity.this);
				lineView.setBackgroundResource(R.drawable.gallery_shade_up);
				imageContainer.addView(lineView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			((ViewPager) container).addView(imageContainer);

			return imageContainer;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own container view.
			return view == object;
		}
	}

	/**
	 * 当没有数据的时候，移除多余的view，显示无数据图片
	 */
	private void checkHasData() {
		removeLoadingView();
		// 拿到可用数据
		int availableCount = mData.size() + cursor.getCount();
		if (availableCount <= 0) {
			mainContainer.removeAllViews();
			ImageView image = new ImageView(this);
			image.setBackgroundColor(getResources().getColor(R.color.white));
			image.setImageResource(R.drawable.nodata_bg);

			LinearLayout container = new LinearLayout(this);
			container.setBackgroundColor(getResources().getColor(R.color.white));
			container.setGravity(Gravity.CENTER);
			container.addView(image);
			mainContainer.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, getResources()
					.getDisplayMetrics().heightPixels - 200));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all:
			handleAllClick(R.id.all);
			break;
		case R.id.offer:
			handleAllClick(R.id.offer);
			break;
		case R.id.beg:
			handleAllClick(R.id.beg);
			break;
		case R.id.show_left:
			// The menu button opens the main activity's left panel.
			AppContext.getAppContext().getMainActivity().showLeft();
			break;
		default:
			break;
		}

	}

	private void handleAllClick(int id) {
		// Tapping the tab that is already selected does nothing.
		if (currentTypeId != id) {
			currentTypeId = id;
			if (id == R.id.all) {
				type = 0;
				all.setBackgroundResource(R.drawable.tab_down);
				offer.setBackgroundResource(R.drawable.tab_background);
				beg.setBackgroundResource(R.drawable.tab_background);
			} else if (id == R.id.offer) {
				type = 1;
				all.setBackgroundResource(R.drawable.tab_background);
				offer.setBackgroundResource(R.drawable.tab_down);
				beg.setBackgroundResource(R.drawable.tab_background);
			} else if (id == R.id.beg) {
				type = 2;
				all.setBackgroundResource(R.drawable.tab_background);
				offer.setBackgroundResource(R.drawable.tab_background);
				beg.setBackgroundResource(R.drawable.tab_down);
			}
			// The banner is rebuilt, the cursor reopened and then the fetch started, so any cached
			// rows show before the network answers.
			initPageView();
			initListView();
			getLatestData();
		}
	}

	/**
	 * 移除loading
	 */
	private void removeLoadingView() {
		// The null check makes repeat calls harmless.
		if (loadingView != null) {
			contentView.removeView(loadingView);
			loadingView = null;
		}
	}

	/**
	 * Rebuilds the single banner from a bitmap that has been loaded.
	 */
	@Override
	public void refreshSingleImage(Bitmap result) {
		initSingleImage(result);
	}
}
