/*
 * Shows one offer in detail: a swipeable image gallery or a single image at the top, a detail
 * panel below, and a bottom bar to go back, favourite or share. onCreate reads the OfferInfo
 * passed in the Intent and calls loadData, which checks the stored flag and fills the offer from
 * OfferDao, then starts OfferInfoDetialTask. initView then builds the views from this local data.
 * When the task finishes, taskCallBack swaps in the fetched model and rebuilds both the detail
 * panel and the images. A single image comes from its cached .tmp file when that file exists;
 * otherwise SingleImageLoader is started, and the refreshSingleImage override redraws from a
 * supplied bitmap. Two or more images go into an InfiniteViewPager driven by MyPageAdapter, with a
 * progress bar showing the current page.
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
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.OfferDao;
import cn.ixritia.mmi.facade608.model.OfferInfo;
import cn.ixritia.mmi.facade608.task.OfferInfoDetialTask;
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

public class OfferInfoDetialActivity extends BaseActivity implements  OnClickListener{
	private RelativeLayout mainContainer;
	private RelativeLayout detialContainer;
	private ImageButton back;
	private ImageButton store;
	private ImageButton share;

	private OfferInfo offerInfo;

	private OfferDao offerInfoDao;
	/**
	 * Stays false until taskCallBack runs; initDetialInfoView uses it to pick a loading spinner or
	 * the no-data text when the offer has no company.
	 */
	private boolean isLoaded = false;
	/**
	 * Mirrors OfferDao's favourite state for this s_id; onClick flips it together with the
	 * database and the store icon.
	 */
	private boolean isStored = false;
	
	private ImageView singleImg;
	/**
	 * Image height is width times this ratio, e.g. a 720-pixel-wide window gives 720 * 0.515625 =
	 * 371.25, cast to 371 pixels.
	 */
	private final float aspectRatio = 0.515625f;
	protected InfiniteViewPager mPager;
	protected ProgressBar mProgress;
	private ProgressChangeTask mProgressTask;
	private List<String> mData;
	private ImageLoader imageLoader;
	
	private MyPageAdapter adapter;
	
	/**
	 * Must run after setContentView so the buttons exist, and after loadData so isStored is known;
	 * the unstored icon is whatever the layout defines.
	 */
	private void initBottom(){
		back = (ImageButton) findViewById(R.id.back);
		store = (ImageButton) findViewById(R.id.store);
		share = (ImageButton) findViewById(R.id.share);
		if(isStored){
			store.setBackgroundResource(R.drawable.product_has_stored_selector);
		}
	}
	
	/**
	 * Clears and rebuilds the panel on every call, so taskCallBack can call it again without
	 * duplicating views. Children are placed by RelativeLayout rules that refer to the ids 1 to 4
	 * set below.
	 */
	private void initDetialInfoView(){
		detialContainer.removeAllViews();

		// An offer with companyId <= 0 is treated as not yet loaded, or as having no data.
		if(offerInfo.companyId > 0){
			TextView ivType = new TextView(this);
			ivType.setId(1);
			ivType.setTextSize(18);
			detialContainer.addView(ivType, new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			ivType.setTextColor(getResources().getColor(R.color.black));
			
			if(offerInfo.type == 1){
				ivType.setText("提供");
			}else if(offerInfo.type == 2){
				ivType.setText("求购");
			}
			
			//类型 、 公司
			RelativeLayout ll = new RelativeLayout(this);
			
			TextView tvType = new TextView(this);
			// Ids are resolved within each parent RelativeLayout, so id 1 here, inside ll, does
			// not clash with ivType's id 1 in detialContainer; the same holds for id 2 below.
			tvType.setId(1);
			tvType.setTextColor(getResources().getColor(R.color.text_gray));
			
			LayoutParams paramsT = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsT.setMargins(0, 5, 0, 0);
			paramsT.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			ll.addView(tvType,  paramsT);
			if(offerInfo.type ==1){
				tvType.setText(getString(R.string.offer));
			}else if(offerInfo.type ==2){
				tvType.setText(getString(R.string.need));
			}
			
			TextView tvCompany = new TextView(this);
			tvCompany.setTextColor(getResources().getColor(R.color.text_gray));
			
			LayoutParams paramsC = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Places the company name between the type label (id 1) and the "查看" arrow (id 2)
			// inside the row.
			paramsC.addRule(RelativeLayout.RIGHT_OF, 1);
			paramsC.addRule(RelativeLayout.LEFT_OF, 2);
			paramsC.setMargins(5, 5, 5, 0);
			paramsC.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			ll.addView(tvCompany,  paramsC);

			TextView ivToCompanyDetial = new TextView(this);
			ivToCompanyDetial.setText("查看");
			ivToCompanyDetial.setId(2);
			ivToCompanyDetial.setBackgroundResource(R.drawable.to_company_arrow);
			
			LayoutParams paramsI = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsI.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			paramsI.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			paramsI.setMargins(0, 0, 5, 0);
			ivToCompanyDetial.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads offerInfo when clicked, since taskCallBack can replace it after this
					// listener was built.
					if(offerInfo.companyId > 0){
						Intent intent = new Intent(OfferInfoDetialActivity.this, CompanyDetialActivity.class);
						intent.putExtra("company_id", offerInfo.companyId);
						OfferInfoDetialActivity.this.startActivity(intent);
					}else{
						showToast("请等待数据更新完毕!");
					}
				}
			});
			ll.addView(ivToCompanyDetial,  paramsI);
			
			ll.setId(2);
			LayoutParams paramsL = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Puts the type/company row under the large type heading (id 1).
			paramsL.addRule(RelativeLayout.BELOW, 1);
			detialContainer.addView(ll,  paramsL);
			
			//时间
			TextView tv = new TextView(this);
			tv.setTextColor(getResources().getColor(R.color.text_gray));
			tv.setId(3);
			LayoutParams paramsTime = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The time label lines up with the row's left edge and sits under it; its id 3 anchors
			// the time value, divider and detail heading.
			paramsTime.addRule(RelativeLayout.ALIGN_LEFT, 2);
			paramsTime.addRule(RelativeLayout.BELOW, 2);
			tv.setText("发布时间");
			detialContainer.addView(tv, paramsTime);
			
			TextView tvTime = new TextView(this);
			tvTime.setTextColor(getResources().getColor(R.color.text_gray));
			LayoutParams paramsImg = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsImg.addRule(RelativeLayout.BELOW, 2);
			paramsImg.addRule(RelativeLayout.RIGHT_OF, 3);
			paramsImg.setMargins(5, 0, 0, 0);
			detialContainer.addView(tvTime, paramsImg);
			
			//横线
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.break_line);
			LayoutParams paramsImgLine = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 2);
			// Both the divider and the detail heading hang below id 3; the heading's 20-pixel
			// margin is larger than the divider's 10 plus its 2-pixel height, so they do not
			// overlap.
			paramsImgLine.addRule(RelativeLayout.BELOW, 3);
			paramsImgLine.setMargins(0, 10, 0, 0);
			detialContainer.addView(iv, paramsImgLine);
			
			//详情
			TextView ivDetialLabel = new TextView(this);
			ivDetialLabel.setId(4);
			ivDetialLabel.setTextSize(18);
			ivDetialLabel.setText("详情信息");
			ivDetialLabel.setTextColor(getResources().getColor(R.color.black));
			
			LayoutParams paramsDetial = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsDetial.addRule(RelativeLayout.BELOW, 3);
			paramsDetial.addRule(RelativeLayout.ALIGN_LEFT, 3);
			paramsDetial.setMargins(0, 20, 0, 0);
			detialContainer.addView(ivDetialLabel, paramsDetial);
			
			
			//详情内容
			TextView tvContent = new TextView(this);
			tvContent.setTextColor(getResources().getColor(R.color.text_gray));
			LayoutParams paramsMark = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			paramsMark.addRule(RelativeLayout.BELOW, 4);
			paramsMark.setMargins(0, 10, 0, 0);
			detialContainer.addView(tvContent, paramsMark);
			
			
			// Text is set after the views are attached, which is fine because TextView re-lays
			// itself out when its text changes.
			tvCompany.setText(offerInfo.companyName);
			tvTime.setText(offerInfo.createTime);
			tvContent.setText(offerInfo.content);
		}else{
			// A fixed 40x40 box centres the spinner; after loading, it widens to WRAP_CONTENT so
			// the no-data text fits.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(40, 40);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			if(isLoaded){
				params.width = params.height = LayoutParams.WRAP_CONTENT;
				TextView noDataInfo = new TextView(this);
				noDataInfo.setText(getString(R.string.no_data));
				detialContainer.addView(noDataInfo, params);
			}else{
				RedLoadingView view = new RedLoadingView(this, getResources().getColor(R.color.progress_bar_color));
				detialContainer.addView(view, params);
			}
		}
		
	}
	
	/**
	 * Created lazily and then shared, so every gallery page goes through one ImageLoader with the
	 * app's image prefix and save path.
	 */
	private ImageLoader initImageLoader(){
		if (imageLoader == null) {
			imageLoader = new ImageLoader(AppContext.getAppContext().getImagePrefix(),AppContext.getAppContext().getImageSavePath());
		}
		return imageLoader;
		
	}
	/**
	 * With no images it returns without touching mainContainer, so whatever it holds stays
	 * visible.
	 */
	private void initPageView(){
		if(offerInfo.imgs == null || offerInfo.imgs.length == 0){
			return;
		}
		mData = Arrays.asList(offerInfo.imgs);
		mainContainer.removeAllViews();
		
		final int maxWidth = AppContext.getAppContext().getWindowWidth();
		final int maxHeight = (int) (maxWidth * aspectRatio);
		
		
		if(mData.size() == 1){//只有一张图时特殊处理
			initSingleImage(null);
		}else if(mData.size() > 1){
			initImageLoader();
			mPager = new InfiniteViewPager(this);
			// Id 1 lets the progress bar be placed BELOW the pager.
			mPager.setId(1);
			if (adapter == null){
				adapter = new MyPageAdapter();
			}
			// The adapter reports Integer.MAX_VALUE pages; the real count lets the pager map
			// positions back onto the list.
			mPager.setRealCount(mData.size());
			mPager.setAdapter(adapter);
			mainContainer.addView(mPager, maxWidth, maxHeight);
			mPager.setOnTouchListener(new ViewPagerOnTouchListener(mData.size()));
			mProgress = new ProgressBar(this);
			// Clears the framework ProgressBar field mOnlyIndeterminate through BeanUtils. A
			// ProgressBar built with the default style is indeterminate-only, and while that flag
			// is set setIndeterminate(false) has no effect.
			BeanUtils.setFieldValue(mProgress, "mOnlyIndeterminate", false);
			mProgress.setIndeterminate(false);

			// A 3dp bar in pixels, e.g. density 2.0 gives 6 pixels.
			int progressHeight = (int) (AppContext.getAppContext().getDensity() * 3);
			mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.gallery_progress));
			mProgress.setBackgroundColor(getResources().getColor(R.color.white));
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(maxWidth, progressHeight);
			layoutParams.addRule(RelativeLayout.BELOW, 1);
			mainContainer.addView(mProgress, layoutParams);
			
			// On a 1000 scale the first page fills one segment, e.g. 3 images give 1000 / 3 = 333.
			mProgress.setMax(1000);
			mProgress.setProgress(mProgress.getMax() / mData.size());

			mPager.setOnPageChangeListener(new SimpleShortNewsOnPageChangeListener(mPager, mProgress, mProgressTask, mData.size()));
			
		}
	}
	
	/**
	 * With img null it looks for the first image's cached copy; with a bitmap it draws that bitmap
	 * directly, and url stays null but is not used.
	 */
	private void initSingleImage(Bitmap img){
		mainContainer.removeAllViews();
		final int maxWidth = AppContext.getAppContext().getWindowWidth();
		final int maxHeight = (int) (maxWidth * aspectRatio);
		String url = null;
		Bitmap bm = null;
		if(img == null){
			url = mData.get(0);
			// Each URL must contain a slash. The part from the last slash on names the cache file,
			// e.g. ".../a/b.jpg" becomes savePath + "/b.jpg.tmp".
			String tempPath = url.substring(url.lastIndexOf("/"));
			// decodeFile yields null when the file is missing or unreadable, which leads to the
			// loading branch below.
			bm = BitmapFactory.decodeFile(AppContext.getAppContext().getImageSavePath() + tempPath + ".tmp");
		}else{
			bm = img;
		}
		if(bm !=null){
			singleImg = new ImageView(this);
			// A background drawable stretches the bitmap to the fixed width by ratio-height box.
			singleImg.setBackgroundDrawable(new BitmapDrawable(bm));
			mainContainer.addView(singleImg, maxWidth, maxHeight);
			
			// The top and bottom shade overlays are laid on the image, the lower one pinned to the
			// parent's bottom.
			ImageView ivShadeUp = new ImageView(this);
			ivShadeUp.setBackgroundResource(R.drawable.gallery_shade_up);
			mainContainer.addView(ivShadeUp, maxWidth, LayoutParams.WRAP_CONTENT);
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(maxWidth, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			
			ImageView ivShadeDown = new ImageView(this);
			ivShadeDown.setBackgroundResource(R.drawable.gallery_shade_down);
			mainContainer.addView(ivShadeDown, layoutParams);
		}else{
			// Fills the image box with a black area and a centred spinner while SingleImageLoader
			// downloads prefix + url.
			RelativeLayout tempLayout = new RelativeLayout(this);
			tempLayout.setBackgroundColor(getResources().getColor(R.color.black));
			RedLoadingView view = new RedLoadingView(this, getResources().getColor(R.color.progress_bar_color));
			
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			tempLayout.addView(view, layoutParams2);
			mainContainer.addView(tempLayout, maxWidth, maxHeight);
			SingleImageLoader loader = new SingleImageLoader(this,AppContext.getAppContext().getImageSavePath());
			loader.execute(AppContext.getAppContext().getImagePrefix()+url);
		}
	}
	
	private void initView(){
		mainContainer = (RelativeLayout) findViewById(R.id.main_container);
		detialContainer = (RelativeLayout) findViewById(R.id.detial_container);
		initBottom();
		// Builds the panel from the local data first; taskCallBack rebuilds it once the task
		// returns.
		initDetialInfoView();
		initPageView();
	}
	
	private void loadData(){
		offerInfoDao = new OfferDao();
		// Queried with the s_id from the Intent's model, before getDetialOfferInfo replaces
		// offerInfo.
		isStored = offerInfoDao.isStoreBySid(offerInfo.s_id);
		offerInfo = offerInfoDao.getDetialOfferInfo(offerInfo);

		// The task works on the DAO-filled model and reports back through taskCallBack.
		new OfferInfoDetialTask(this, offerInfo).execute();	
	}
	
	private void setListener(){
		back.setOnClickListener(this);
		store.setOnClickListener(this);
		share.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra "offerInfoModel" must be present, because loadData dereferences offerInfo
		// straight away.
		offerInfo = getIntent().getParcelableExtra("offerInfoModel");
		setContentView(R.layout.activity_offerinfo_detial);
		// The order matters: loadData sets isStored and offerInfo for initView, and setListener
		// needs the buttons that initBottom looks up.
		loadData();
		initView();
		setListener();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.store:
			// Each tap toggles the favourite: the DAO record, the icon, the flag and a toast
			// change together.
			if(isStored){
				offerInfoDao.clearStoreBySid(offerInfo.s_id);
				store.setBackgroundResource(R.drawable.product_store_selector);
				isStored = false;
				showToast("已取消收藏!");
			}else{
				offerInfoDao.storeOfferInfo(offerInfo);
				store.setBackgroundResource(R.drawable.product_has_stored_selector);
				isStored = true;
				showToast(getString(R.string.store_success));
			}
			break;
		case R.id.share:
			// Type 1 is labelled supply; every other type, including 0, is labelled as a purchase
			// request.
			String msg = offerInfo.type ==1 ? "[供应]" : "[求购]";
			String logo = null;
			msg += offerInfo.title +offerInfo.companyName +"--分享来自客户端 Android版";
			// The HTML5 link is appended only when it is non-empty.
			if(StringUtil.notNullAndEmpty(offerInfo.html5URL)){
				msg +=offerInfo.html5URL;
			}
			// Uses the same cache-file naming as initSingleImage; logo stays null when the offer
			// has no images.
			if(offerInfo.imgs != null && offerInfo.imgs.length >0){
				logo = offerInfo.imgs[0];
				logo = logo.substring(logo.lastIndexOf("/"));
				logo = AppContext.getAppContext().getImageSavePath() + logo+".tmp";
			}
			
			share(msg, logo);
			break;
		}
	}



	/**
	 * Simulates endless paging: a huge page count, and positions folded onto mData by modulo.
	 */
	class MyPageAdapter extends PagerAdapter {
		public MyPageAdapter(){
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild its pages whenever the data set is
			// reported as changed.
			return POSITION_NONE;
		}

	
		@Override
		public Object instantiateItem(View container, int position) {
			// Wraps the virtual position, e.g. 3 images and position 7 give index 7 % 3 = 1.
			int listPosition = position % mData.size();
			String url = mData.get(listPosition);
			RelativeLayout tempLayout = new RelativeLayout(OfferInfoDetialActivity.this);
			tempLayout.setGravity(Gravity.CENTER);
			// A null result means the image is not ready yet, so a spinner on black stands in for
			// this page.
			Bitmap bm = initImageLoader().loadImage(url, this);
			if(bm == null){
				tempLayout.setBackgroundColor(getResources().getColor(R.color.black));
				tempLayout.addView(new RedLoadingView(OfferInfoDetialActivity.this, getResources().getColor(R.color.progress_bar_color)),FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			}else{
				ImageView img = new ImageView(OfferInfoDetialActivity.this);
				img.setBackgroundDrawable(new BitmapDrawable(bm));
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
				tempLayout.addView(img, layoutParams);
				
				ImageView ivShadeUp = new ImageView(OfferInfoDetialActivity.this);
				ivShadeUp.setBackgroundResource(R.drawable.gallery_shade_up);
				tempLayout.addView(ivShadeUp,FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				
				ImageView ivShadeDown = new ImageView(OfferInfoDetialActivity.this);
				ivShadeDown.setBackgroundResource(R.drawable.gallery_shade_down);
				tempLayout.addView(ivShadeDown,layoutParams2);
			}
			((ViewPager) container).addView(tempLayout);
			return tempLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}

	/**
	 * A null model keeps the current data but still marks loading as done, so a company-less offer
	 * then shows the no-data text instead of the spinner.
	 */
	public void taskCallBack(OfferInfo model) {
		if(model != null){
			offerInfo = model;
		}
		isLoaded = true;
		initDetialInfoView();
		initPageView();
	}

	@Override
	public void refreshSingleImage(Bitmap bm) {
		initSingleImage(bm);
		
	}
	
}
