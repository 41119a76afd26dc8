/*
 * Shows one exhibition: an image header above a detail block built in code, with back, favourite
 * and share buttons. The header is either a single picture or an endlessly looping pager with a
 * progress strip. onCreate takes the Expo from the intent and replaces it with the local database
 * copy. It then starts ExpoDetialTask and builds the views from what is known so far. taskCallBack
 * later swaps in new data, marks loading done and rebuilds both areas, so each build method first
 * clears its container.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.ExpoDao;
import cn.ixritia.mmi.facade608.model.Expo;
import cn.ixritia.mmi.facade608.task.ExpoDetialTask;
import cn.ixritia.mmi.facade608.task.ProgressChangeTask;
import cn.ixritia.mmi.facade608.ui.base.BaseActivity;
import cn.ixritia.mmi.facade608.ui.base.SingleImageLoader;
import cn.ixritia.mmi.facade608.ui.listener.SimpleShortNewsOnPageChangeListener;
import cn.ixritia.mmi.facade608.ui.listener.ViewPagerOnTouchListener;
import cn.ixritia.mmi.facade608.ui.view.InfiniteViewPager;
import cn.ixritia.mmi.framework.cache.ImageLoader;
import cn.ixritia.mmi.framework.util.BeanUtils;
import cn.ixritia.mmi.framework.util.StringUtil;
import cn.ixritia.mmi.framework.view.RedLoadingView;

import java.util.Arrays;
import java.util.List;

/**
 * 展会详情界面
 */
public class ExpoDetialActivity extends BaseActivity implements View.OnClickListener {

	/** 整个main界面 */
	private RelativeLayout contentView;
	/** 等待界面 */
	private RedLoadingView loadingView;
	private RelativeLayout mainContainer, detialContainer;
	private ImageButton back, store, share;

	protected InfiniteViewPager mPager;
	protected ProgressBar mProgress;
	private ProgressChangeTask mProgressTask;

	/** 需要显示的图片总的数据 */
	private List<String> mData;
	private MyPageAdapter adapter;
	/** 长宽比 */
	private final float aspectRatio = 0.515625f;
	private ImageView singleImg;
	private Expo expo;
	private ImageLoader imageLoader;
	/**
	 * Set by taskCallBack; until then an Expo without an address keeps the spinner instead of
	 * showing the no-data text.
	 */
	private boolean isLoaded = false;
	private ExpoDao expoDao;
	/** 是否收藏 */
	private boolean isStored = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_offerinfo_detial, null);
		expo = this.getIntent().getParcelableExtra("expoModel");
		setContentView(contentView);
		// Order matters: loadData must run before initView because initBottom reads isStored and
		// the detail builders read expo. setListener must follow initView, which is where the
		// buttons are found.
		addLoading();
		loadData();
		initView();
		setListener();
	}

	/**
	 * 添加等待界面
	 */
	private void addLoading() {
		// Spinner centred over the whole screen; it stays until detail text or images can be
		// shown.
		int color = getResources().getColor(R.color.progress_bar_color);
		loadingView = new RedLoadingView(this, color);
		LayoutParams params = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		contentView.addView(loadingView, params);
	}

	private void removeLoadingView() {
		if (loadingView != null) {
			contentView.removeView(loadingView);
			// Clearing the field makes later calls no-ops, so every build path may call this
			// freely.
			loadingView = null;
		}
	}

	private void setListener() {
		back.setOnClickListener(this);
		store.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		expoDao = new ExpoDao();
		// The stored copy replaces the intent's Expo; its s_id is read on the next line, so the
		// lookup has to return an object.
		expo = expoDao.getDetialExpo(expo);
		isStored = expoDao.isStoredBySid(expo.s_id);
		// Runs ExpoDetialTask with this activity and the current Expo; the views built next use
		// the local copy until taskCallBack supplies new data.
		ExpoDetialTask task = new ExpoDetialTask(this, expo);
		task.execute();
	}

	private void initView() {
		mainContainer = (RelativeLayout) this.findViewById(R.id.main_container);
		detialContainer = (RelativeLayout) this
				.findViewById(R.id.detial_container);
		// 初始化底部按钮
		initBottom();
		// 初始化详情内容
		initDetialInfoView();
		// 初始化图片显示界面
		initPageView();
	}

	private void initBottom() {
		back = (ImageButton) this.findViewById(R.id.back);
		store = (ImageButton) this.findViewById(R.id.store);
		share = (ImageButton) this.findViewById(R.id.share);
		// Otherwise the store button keeps the background from the layout file.
		if (isStored) {
			store.setBackgroundResource(R.drawable.product_has_stored_selector);
		}
	}

	private void initDetialInfoView() {
		// Cleared first so a rebuild after taskCallBack does not stack a second set of rows.
		detialContainer.removeAllViews();
		// A non-empty address is taken as the sign that detail data is present; only then is the
		// spinner removed.
		if (StringUtil.notNullAndEmpty(expo.address)) {
			removeLoadingView();
			LayoutParams params;

			// 标题
			TextView title = new TextView(this);
			// Ids 1 to 9 are local ids used only by the RelativeLayout rules in detialContainer:
			// title 1, host label and owner 2 and 3, start row 4 and 5, end row 6 and 7, address
			// row 8, details header 9.
			title.setId(1);
			title.setTextSize(20f);
			detialContainer.addView(title, RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// 画册主办方
			TextView master = new TextView(this);
			master.setId(2);
			master.setText(getString(R.string.master));
			master.setTextColor(getResources().getColor(R.color.text_gray));
			params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 1);
			params.addRule(RelativeLayout.ALIGN_LEFT, 1);
			params.setMargins(0, 10, 5, 0);
			detialContainer.addView(master, params);
			// 画册主办方
			TextView owner = new TextView(this);
			owner.setId(3);
			owner.setTextColor(getResources().getColor(R.color.text_gray));
			params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 1);
			params.addRule(RelativeLayout.RIGHT_OF, 2);
			params.setMargins(0, 10, 0, 0);
			detialContainer.addView(owner, params);

			// 开始时间
			TextView sTime = new TextView(this);
			sTime.setId(4);
			sTime.setText("开始时间");
			sTime.setTextColor(getResources().getColor(R.color.text_gray));
			params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 3);
			params.addRule(RelativeLayout.ALIGN_LEFT, 2);
			params.setMargins(0, 0, 5, 0);
			detialContainer.addView(sTime, params);
			// 开始时间和实际时间
			TextView sTimeReal = new TextView(this);
			sTimeReal.setId(5);
			sTimeReal.setTextColor(getResources().getColor(R.color.text_gray));
			params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 3);
			params.addRule(RelativeLayout.RIGHT_OF, 4);
			detialContainer.addView(sTimeReal, params);
			// 结束时间
			TextView fTime = new TextView(this);
			fTime.setId(6);
			fTime.setText("结束时间");
			fTime.setTextColor(getResources().getColor(R.color.text_gray));
			params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_LEFT, 4);
			params.addRule(RelativeLayout.BELOW, 5);
			params.setMargins(0, 0, 5, 0);
			detialContainer.addView(fTime, params);
			// 结束时间和实际时间
			TextView fTimeReal = new TextView(this);
			fTimeReal.setId(7);
			fTimeReal.setTextColor(getResources().getColor(R.color.text_gray));
			params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 5);
			params.addRule(RelativeLayout.RIGHT_OF, 6);
			detialContainer.addView(fTimeReal, params);

			// 地址
			RelativeLayout addressLayout = new RelativeLayout(this);
			// addressLayout is its own RelativeLayout, so ids 1 and 2 reused inside it do not
			// clash with the outer ones; outer rules refer to the whole row as 8.
			addressLayout.setId(8);
			// 地址
			TextView address = new TextView(this);
			address.setId(1);
			address.setTextColor(getResources().getColor(R.color.text_gray));
			params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Keeps the text left of the map icon (id 2) when the icon exists; without an icon
			// this rule has no anchor and the text spans the row.
			params.addRule(RelativeLayout.LEFT_OF, 2);
			// 左边界
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			addressLayout.addView(address, params);
			// 地图icon
			if (StringUtil.notNullAndEmpty(expo.lat)
					&& StringUtil.notNullAndEmpty(expo.lng)) {
				TextView icon = new TextView(this);
				icon.setText("地图");
				icon.setBackgroundResource(R.drawable.location_icon);
				// onClick matches this id in its case 2 to open the map.
				icon.setId(2);
				// 右边界
				params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				icon.setOnClickListener(this);
				addressLayout.addView(icon, params);
			}
			params = new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 7);
			detialContainer.addView(addressLayout, params);

			// 分割线
			ImageView icon = new ImageView(this);
			icon.setBackgroundResource(R.drawable.break_line);
			// A 2 px tall divider under the address row.
			params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2);
			params.addRule(RelativeLayout.BELOW, 8);
			params.setMargins(0, 20, 0, 0);
			detialContainer.addView(icon, params);

			TextView content = new TextView(this);
			content.setId(9);
			content.setText("详情信息");
			content.setTextSize(20f);
			params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 8);
			params.addRule(RelativeLayout.ALIGN_LEFT, 6);
			params.setMargins(0, 40, 0, 0);
			detialContainer.addView(content, params);

			TextView contentValue = new TextView(this);
			contentValue
					.setTextColor(getResources().getColor(R.color.text_gray));
			params = new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 9);
			params.addRule(RelativeLayout.ALIGN_LEFT, 9);
			detialContainer.addView(contentValue, params);
			// 赋值
			title.setText(expo.title);
			owner.setText(expo.owner);
			sTimeReal.setText(expo.startTime);
			fTimeReal.setText(expo.endTime);
			address.setText(expo.address);
			contentValue.setText(expo.description);
		} else {
			// 没有数据
			LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// 如果已经加载完成
			if (isLoaded) {
				removeLoadingView();
				TextView noData = new TextView(this);
				noData.setText(getString(R.string.no_data));
				detialContainer.addView(noData, params);
			}
		}
	}

	/**
	 * 初始化图片展示界面
	 */
	private void initPageView() {
		// Without images the header stays empty and the spinner is left for the detail block to
		// remove.
		if (expo.imgs == null || expo.imgs.length == 0) {
			return;
		}
		mData = Arrays.asList(expo.imgs);
		if (mData.size() > 0) {
			removeLoadingView();
		}
		// Cleared because taskCallBack calls this again after the first build.
		mainContainer.removeAllViews();
		int windowWidth = AppContext.getAppContext().getWindowWidth();
		int height = (int) (windowWidth * aspectRatio);
		// 单张图片处理
		if (mData.size() == 1) {
			initSingleImage(null);
		}
		// 多张图片处理
		else if (mData.size() > 1) {
			// viewPager
			mPager = new InfiniteViewPager(this);
			mPager.setId(1);
			// The adapter is kept across rebuilds; it reads mData each time a page is built, so a
			// new image list is still used.
			if (adapter == null) {
				adapter = new MyPageAdapter();
			}
			// Gives the pager the real page count behind the adapter's Integer.MAX_VALUE count.
			mPager.setRealCount(mData.size());
			mPager.setAdapter(adapter);
			mainContainer.addView(mPager, windowWidth, height);
			mPager.setOnTouchListener(new ViewPagerOnTouchListener(mData.size()));

			// 进度条
			mProgress = new ProgressBar(this);
			// A ProgressBar built this way is indeterminate-only. Clearing this private field by
			// reflection lets setIndeterminate(false) turn it into a determinate bar.
			BeanUtils.setFieldValue(mProgress, "mOnlyIndeterminate", false);
			mProgress.setIndeterminate(false);
			// 3 dp in pixels: a density of 2.0 gives a 6 px strip.
			int size = (int) (3 * AppContext.getAppContext().getDensity());
			mProgress
					.setProgressDrawable(getResources().getDrawable(R.drawable.gallery_progress));
			mProgress.setBackgroundColor(getResources().getColor(R.color.white));
			LayoutParams params = new LayoutParams(windowWidth, size);
			// Id 1 is the pager, so the strip sits right under the images.
			params.addRule(RelativeLayout.BELOW, 1);
			mainContainer.addView(mProgress, params);

			mProgress.setMax(1000);
			// Starts at the first page's share of 1000: with 3 images, 1000 / 3 = 333.
			mProgress.setProgress(mProgress.getMax() / mData.size());
			mPager.setOnPageChangeListener(new SimpleShortNewsOnPageChangeListener(mPager, mProgress,
					mProgressTask, mData.size()));
		}
	}

	/**
	 * 初始化单张图片
	 */
	private void initSingleImage(Bitmap bitmap) {
		mainContainer.removeAllViews();
		int windowWidth = AppContext.getAppContext().getWindowWidth();
		int height = (int) (windowWidth * aspectRatio);
		String url = null;
		// A null bitmap means try the disk cache first. The file name is the URL's last segment
		// with its slash, plus .tmp: "x/y/a.jpg" becomes savePath + "/a.jpg.tmp".
		if (bitmap == null) {
			url = mData.get(0);
			String imageName = url.substring(url.lastIndexOf("/"));
			String imagePath = AppContext.getAppContext()
					.getImageSavePath() + imageName + ".tmp";
			bitmap = BitmapFactory.decodeFile(imagePath);
		}
		// The bitmap came either from the cache file or from the caller through
		// refreshSingleImage.
		if (bitmap != null) {
			// 如果已经加载， 则直接显示
			singleImg = new ImageView(this);
			singleImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
			mainContainer.addView(singleImg, windowWidth, height);

			// 上方阴影
			ImageView shadowUp = new ImageView(this);
			shadowUp.setBackgroundResource(R.drawable.gallery_shade_up);
			mainContainer
					.addView(shadowUp, windowWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// 下方阴影
			LayoutParams params = new LayoutParams(windowWidth,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			ImageView shadowDown = new ImageView(this);
			shadowDown.setBackgroundResource(R.drawable.gallery_shade_down);
			mainContainer.addView(shadowDown, params);
		} else {
			// 如果没有加载，先显示加载页面
			RelativeLayout loadingLayout = new RelativeLayout(this);
			loadingLayout.setBackgroundColor(getResources().getColor(R.color.black));
			int color = getResources().getColor(R.color.progress_bar_color);
			// A local spinner, not the field; it disappears when mainContainer is cleared on the
			// next call.
			RedLoadingView loadingView = new RedLoadingView(this, color);
			LayoutParams params = new LayoutParams(windowWidth, height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			loadingLayout.addView(loadingView, params);

			mainContainer.addView(loadingLayout, windowWidth, height);
			// 开始在后台下载
			SingleImageLoader loader = new SingleImageLoader(this,
					AppContext.getAppContext().getImageSavePath());
			loader.execute(AppContext.getAppContext().getImagePrefix() + url);
		}
	}

	/**
	 * Built lazily once and shared by every pager page.
	 */
	public ImageLoader initImageLoader() {
		if (imageLoader == null) {
			String imagePrefix = AppContext.getAppContext().getImagePrefix();
			String imagePath = AppContext.getAppContext().getImageSavePath();
			imageLoader = new ImageLoader(imagePrefix, imagePath);
		}
		return imageLoader;
	}

	@Override
	public void refreshSingleImage(Bitmap bitmap) {
		initSingleImage(bitmap);
	}

	public void taskCallBack(Expo data) {
		// A null result keeps the current Expo, so the screen still shows the local copy.
		if (data != null) {
			expo = data;
		}
		// Set before rebuilding so initDetialInfoView shows the no-data text instead of keeping
		// the spinner.
		isLoaded = true;
		initDetialInfoView();
		initPageView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.store:
			// Database state, the isStored flag and the button background are switched together so
			// they stay in step.
			if (isStored) {
				// 取消收藏
				expoDao.clearStoreBySid(expo.s_id);
				showToast("已取消收藏!");
				isStored = false;
				store.setBackgroundResource(R.drawable.product_store_selector);
			} else {
				// 收藏
				expoDao.storeExpo(expo);
				showToast(getString(R.string.store_success));
				isStored = true;
				store.setBackgroundResource(R.drawable.product_has_stored_selector);
			}
			break;
		case R.id.share:
			// Share text is the title, then start to end time, then the address, with the share
			// URL appended when present.
			String shareTitle = expo.title + "时间:" + expo.startTime
					+ "至" + expo.endTime + ",地址:" + expo.address;
			String path = null;
			// path uses the same cache-file naming as initSingleImage and stays null when the Expo
			// has no images.
			if (expo.imgs != null && expo.imgs.length > 0) {
				String url = expo.imgs[0];
				String imageName = url.substring(url.lastIndexOf("/"));
				path = AppContext.getAppContext().getImageSavePath()
						+ imageName + ".tmp";
			}
			if (StringUtil.notNullAndEmpty(expo.html5ForShareUrl)) {
				shareTitle += expo.html5ForShareUrl;
			}
			share(shareTitle, path);
			break;
		// 2 is the id of the map icon in the address row; lat and lng are checked again before
		// MyMapActivity starts.
		case 2:
			// 地图的位置
			if (StringUtil.notNullAndEmpty(expo.lat)
					&& StringUtil.notNullAndEmpty(expo.lng)) {
				Intent intent = new Intent(this, MyMapActivity.class);
				intent.putExtra("name", expo.title).putExtra("lat", expo.lat)
						.putExtra("lng", expo.lng);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Maps a practically endless page count onto mData so the pager loops in both directions.
	 */
	class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// 返回一个最大值，这样可以在水平方向实现无限循环
			return Integer.MAX_VALUE;
		}

		/**
		 * View是否对应Object
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on a data change, instead
			// of keeping pages built before their bitmaps were ready.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View view, int position) {

			// Wraps the huge position onto the list: with 3 images, position 7 gives 7 % 3 = 1,
			// the second image.
			String url = mData.get(position % mData.size());
			RelativeLayout layout = new RelativeLayout(ExpoDetialActivity.this);
			layout.setGravity(Gravity.CENTER);
			Bitmap bitmap = initImageLoader().loadImage(url, this);
			// No bitmap yet: the page shows a black background with a spinner filling it instead
			// of the picture.
			if (bitmap == null) {
				// 如果加载不到图片，先显示加载等待界面
				layout.setBackgroundColor(getResources().getColor(R.color.black));
				int color = ExpoDetialActivity.this.getResources().getColor(R.color.progress_bar_color);
				RedLoadingView loadingView = new RedLoadingView(
						ExpoDetialActivity.this, color);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				layout.addView(loadingView, params);
				
			} else {
				// 显示图片
				ImageView img = new ImageView(ExpoDetialActivity.this);
				img.setBackgroundDrawable(new BitmapDrawable(bitmap));
				layout.addView(img, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				
				// 上方阴影
				ImageView shadowUp = new ImageView(ExpoDetialActivity.this);
				shadowUp.setBackgroundResource(R.drawable.gallery_shade_up);
				layout.addView(shadowUp, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// 下方阴影
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				ImageView shadowDown = new ImageView(ExpoDetialActivity.this);
				shadowDown.setBackgroundResource(R.drawable.gallery_shade_down);
				layout.addView(shadowDown, params);
			}
			((ViewPager) view).addView(layout);

			return layout;
		}
	}

}
