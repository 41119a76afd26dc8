/*
 * Displays one company's detail screen. The company comes from an intent extra or an id, is
 * re-read through CompanyDao, and a CompanyDetialTask is started. Rendering happens at once when a
 * stored copy exists, and otherwise in taskCallBack. Rendering builds a logo banner (one image, or
 * an endless pager with a progress strip), a name and product-list block, and up to five contact
 * rows whose backgrounds depend on which neighbouring rows exist. Clicks dispatch by view id to
 * browser, map, dialer, mail, favourite or share, and the fields company, isLoaded and
 * hasDetialInfo steer every redraw.
 */
package cn.ixritia.mmi.facade608.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.CompanyDao;
import cn.ixritia.mmi.facade608.model.Company;
import cn.ixritia.mmi.facade608.task.CompanyDetialTask;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the click listener for the title buttons and the contact rows. The rows use
 * plain ids 1 to 5 so onClick can tell them apart from the R.id title buttons.
 */
public class CompanyDetialActivity extends BaseActivity implements OnClickListener{

	private RelativeLayout mainContainer;
	private LayoutInflater inflater;

	private ImageButton back;
	private ImageButton store;
	private ImageButton share;
	/**
	 * Server id of the company, taken from the model or from the "company_id" extra; 0 is treated
	 * as missing.
	 */
	private long companyId;
	private Company company;
	/**
	 * Logo URLs backing the banner, set from company.logos in initPageView.
	 */
	private List<String> mData;
	private CompanyDao companyDB;
	private RelativeLayout detialContainer;
	private RelativeLayout contentView;
	private RedLoadingView loadingView;
	private LinearLayout nameAndProductLayout;
	private LinearLayout otherLayout;
	/**
	 * Records which of the five contact fields (web, address, phone, mobile, mail) are non-empty.
	 * All five keys are written in initOtherInfo before any get...Bg method reads them, since a
	 * missing key would unbox null.
	 */
	private Map<String,Boolean> hasDetialInfo;
	/**
	 * Becomes true in taskCallBack. Until then, empty sections show a spinner; afterwards they
	 * show a no-data text.
	 */
	private boolean isLoaded = false;
	/**
	 * Mirrors whether CompanyDao holds this company as a favourite, and drives the store button
	 * icon.
	 */
	private boolean isStored = false;

	/**
	 * Inflates the layout with the detail area hidden, binds the title buttons, then resolves the
	 * company. Both branches start the background load, but only the branch with a stored copy
	 * renders at once; otherwise a centered spinner waits for taskCallBack.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = this.getLayoutInflater();
		contentView = (RelativeLayout)inflater.inflate(R.layout.activity_company_detial, null);
		mainContainer = (RelativeLayout)contentView.findViewById(R.id.main_container);
		detialContainer = (RelativeLayout) contentView.findViewById(R.id.detial_container);
		detialContainer.setVisibility(View.GONE);
		setContentView(contentView);
		
		companyDB = new CompanyDao();

		// initTitle has to run before the isStored check below, which sets the store button's
		// background.
		initTitle();
		
		company = this.getIntent().getParcelableExtra("companyModel");
		if (company == null) {
			// Without a parcelable model the id extra is required; a missing id defaults to 0 and
			// aborts with an exception.
			companyId = this.getIntent().getLongExtra("company_id", 0);
			if(companyId == 0){
				throw new RuntimeException("company is null and company id is 0 in CompanyDetialActivity at 77 line.");
			}
			company = companyDB.getDetialCompanyBySid(companyId);
			isStored = companyDB.isStoredBySid(companyId);
		} else {
			// The intent's model only supplies the id and typeId. The detailed copy from
			// CompanyDao replaces it, so typeId is carried over by hand. If the DAO has no row,
			// company becomes null and the loading path below is taken.
			companyId = company.s_id;
			int typeId = company.typeId;
			company = companyDB.getDetialCompanyBySid(companyId);
			if(company != null) company.typeId = typeId;
			isStored = companyDB.isStoredBySid(companyId);
		}
		if(isStored){
			store.setBackgroundResource(R.drawable.product_has_stored_selector);
		}
		
		if(company == null){
			addLoading();
			initData();
		} else {
			initData();
			initAfterLoadData();
		}
	
	}
	
	/**
	 * 数据加载后初始化界面
	 */
	private void initAfterLoadData(){
		// Order matters: initContainer shows the detail area and binds nameAndProductLayout and
		// otherLayout, which initDetial then fills.
		initContainer();
		initPageView();
		initDetial();
	}
	
	/**
	 * Centers a spinner over the whole content view and keeps its reference so removeLoadingView
	 * can take it out.
	 */
	private void addLoading(){
		loadingView = new RedLoadingView(this, getResources().getColor(R.color.progress_bar_color));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		contentView.addView(loadingView, lp);
	}
	
	/**
	 * Shown when loading finished with no company: a centered text message takes the place of the
	 * details.
	 */
	private void addnotFoundCompanyTip(){
		TextView tip = new TextView(this);
		tip.setText("抱歉，无法获取该企业信息!");
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		contentView.addView(tip, lp);
	}
	
	private void initContainer(){
		detialContainer.setVisibility(View.VISIBLE);
		
		nameAndProductLayout = (LinearLayout)detialContainer.findViewById(R.id.name_and_product_layout);
		otherLayout = (LinearLayout)detialContainer.findViewById(R.id.other_info_layout);
	}
	
	/**
	 * 加载企业详情数据
	 */
	private void initData(){
		// The task receives the current company, which may be null, plus the id as a string.
		CompanyDetialTask task = new CompanyDetialTask(this,company);
		task.execute(String.valueOf(companyId));
	}

	private ProgressChangeTask mProgressTask;
	private MyPageAdapter adapter;

	/**
	 * Banner height over width; a 720-pixel-wide window gives a banner of (int)(720 × 0.515625) =
	 * 371 pixels.
	 */
	private final float aspectRatio = 0.515625f;
	private ImageView singleImg;
	/**
	 * Builds the banner from company.logos. With no logos it returns before touching
	 * mainContainer; otherwise the container is cleared first so repeated calls do not stack
	 * banners. One logo uses a still image, and more than one uses an InfiniteViewPager with a
	 * thin progress bar beneath it.
	 */
	private void initPageView() {
		if (company.logos == null || company.logos.length==0) {
			return;
		}
		mData = Arrays.asList(company.logos);
		mainContainer.removeAllViews();
		int windowWidth = AppContext.getAppContext().getWindowWidth();
		int viewHeight = (int) (windowWidth * aspectRatio);
		if(mData.size() == 1){
			initSingleImage(null);
		} else if(mData.size()>1){
			mPager = new InfiniteViewPager(this);
			// Id 1 lets the progress bar's BELOW rule refer to the pager inside mainContainer.
			mPager.setId(1);
			if (adapter == null) {
				adapter = new MyPageAdapter();
			}
			mPager.setRealCount(mData.size());
			mPager.setAdapter(adapter);
			mainContainer.addView(mPager, windowWidth, viewHeight);

			mPager.setOnTouchListener(new ViewPagerOnTouchListener(mData.size()));
			mProgress = new ProgressBar(this);
			
			// ProgressBar ignores setIndeterminate(false) while this private field is true, so the
			// field is cleared by reflection first.
			BeanUtils.setFieldValue(mProgress, "mOnlyIndeterminate", false);
			mProgress.setIndeterminate(false);
			
			// POGRESS_HEIGHT is in density-independent units; at a density of 2.0 this gives 3 ×
			// 2.0 = 6 pixels.
			int progressHeight = (int) (POGRESS_HEIGHT * AppContext.getAppContext().getDensity());
			mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.gallery_progress));
			mProgress.setBackgroundColor(getResources().getColor(R.color.white));
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(windowWidth, progressHeight);
			rlp.addRule(RelativeLayout.BELOW, 1);
			mainContainer.addView(mProgress, rlp);

			mProgress.setMax(1000);
			// The initial fill equals one page's share of 1000, so with four logos it starts at
			// 250.
			mProgress.setProgress(mProgress.getMax()/mData.size());
			mPager.setOnPageChangeListener(new SimpleShortNewsOnPageChangeListener(mPager,mProgress, mProgressTask, mData.size()));
		}
	}
	
	
	/**
	 * Shows the single logo. With no bitmap given, it tries the cached file for the first URL; the
	 * file name keeps the leading slash, so a URL ending "/a.png" reads save path + "/a.png.tmp".
	 * When a bitmap is available, it is drawn with top and bottom shade overlays. Otherwise a
	 * black box with a spinner is shown and SingleImageLoader fetches the prefixed URL.
	 */
	private void initSingleImage(Bitmap bitmap){
		mainContainer.removeAllViews();
		int windowWidth = AppContext.getAppContext().getWindowWidth();
		int viewHeight = (int) (windowWidth * aspectRatio);
		String url = null;
		if(bitmap==null){
			url = mData.get(0);
			String fileName = url.substring(url.lastIndexOf("/"));
			bitmap = BitmapFactory.decodeFile(AppContext.getAppContext().getImageSavePath() + fileName + ".tmp");
		}
		if (bitmap != null) {
			singleImg = new ImageView(this);
			singleImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
			mainContainer.addView(singleImg, windowWidth, viewHeight);
			ImageView shadeUp = new ImageView(this);
			shadeUp.setBackgroundResource(R.drawable.gallery_shade_up);
			mainContainer.addView(shadeUp, windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(windowWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			ImageView shadeDown = new ImageView(this);
			shadeDown.setBackgroundResource(R.drawable.gallery_shade_down);
			mainContainer.addView(shadeDown, rllp);
		} else {
			RelativeLayout imageContainer = new RelativeLayout(this);
			imageContainer.setBackgroundColor(getResources().getColor(R.color.black));
			RedLoadingView loading = new RedLoadingView(this, getResources().getColor(R.color.progress_bar_color));
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(windowWidth, viewHeight);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			imageContainer.addView(loading, rlp);
			mainContainer.addView(imageContainer, windowWidth, viewHeight);
			
			// Downloads into the image save path; refreshSingleImage re-enters this method with a
			// bitmap to replace the placeholder.
			SingleImageLoader task = new SingleImageLoader(this, AppContext.getAppContext().getImageSavePath());
			String singleUrl = AppContext.getAppContext().getImagePrefix() + url;
			task.execute(singleUrl);
		}
	}
	
	
	private ImageLoader imageLoader;

	/**
	 * Creates the ImageLoader lazily on first use and reuses it for every pager page, so all pages
	 * share one prefix and save path.
	 */
	public ImageLoader initImageLoader() {
		if(imageLoader==null){
			imageLoader=new ImageLoader(
					AppContext.getAppContext().getImagePrefix(), AppContext.getAppContext().getImageSavePath());
		}
		return imageLoader;

	}

	/**
	 * Adapter for the logo pager. It reports Integer.MAX_VALUE pages and maps each position back
	 * onto mData by modulo, which lets the pager scroll without reaching an end.
	 */
	class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and rebuild its pages whenever the data set is
			// reported as changed.
			return POSITION_NONE;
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
			// For example, position 7 with three logos gives index 7 % 3 = 1, the second logo.
			int pos = position % mData.size();
			String url = mData.get(pos);
			
			RelativeLayout imageContainer = new RelativeLayout(CompanyDetialActivity.this);
			imageContainer.setGravity(Gravity.CENTER);

			ImageLoader loader = initImageLoader();
			// A null bitmap means the image is not available yet, so a spinner fills the page as a
			// placeholder.
			Bitmap bitmap = loader.loadImage(url, this);
			
			if (bitmap == null) {
				RedLoadingView loading = new RedLoadingView(CompanyDetialActivity.this, getResources().getColor(R.color.progress_bar_color));
				imageContainer.addView(loading, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				ImageView img = new ImageView(CompanyDetialActivity.this);
				img.setBackgroundDrawable(new BitmapDrawable(bitmap));
				imageContainer.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				
				ImageView shadeUp = new ImageView(CompanyDetialActivity.this);
				shadeUp.setBackgroundResource(R.drawable.gallery_shade_up);
				imageContainer.addView(shadeUp, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				ImageView shadeDown = new ImageView(CompanyDetialActivity.this);
				shadeDown.setBackgroundResource(R.drawable.gallery_shade_down);
				imageContainer.addView(shadeDown, rllp);
			}
			
			((ViewPager) container).addView(imageContainer);
			
			return imageContainer;
		}
	}

	protected static int NUM_IMAGES;
	/**
	 * Height of the pager's progress strip before it is scaled by screen density.
	 */
	protected static final int POGRESS_HEIGHT = 3;
	protected InfiniteViewPager mPager;
	protected ProgressBar mProgress;

	/**
	 * Binds the three title buttons and routes their clicks to onClick by R.id.
	 */
	private void initTitle() {
		back = (ImageButton)this.findViewById(R.id.back);
		back.setOnClickListener(this);
		store = (ImageButton)this.findViewById(R.id.store);
		store.setOnClickListener(this);
		share = (ImageButton)this.findViewById(R.id.share);
		share.setOnClickListener(this);
	}
	
	/**
	 * Redraws every detail section from the company field. taskCallBack also calls it on its own
	 * when a stored copy is already on screen.
	 */
	private void initDetial(){
		initNameAndProductsInfo();
		initOtherInfo();
		initPageView();
	}
	
	/**
	 * 企业名称、简介
	 * 列表
	 */
	private void initNameAndProductsInfo(){
		// Cleared first so that a second draw after loading replaces the first. Name and
		// description appear only when the name is non-empty, and the description is set even if
		// it is empty.
		nameAndProductLayout.removeAllViews();
		
		if(StringUtil.notNullAndEmpty(company.companyName)){
			TextView nameTv = new TextView(this);
			nameTv.setText(company.companyName);
			nameTv.setTextColor(getResources().getColor(R.color.black));
			nameTv.setTextSize(18);
			nameTv.setPadding(10, 5, 10, 5);
			nameAndProductLayout.addView(nameTv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			TextView tv = new TextView(this);
			tv.setText(company.desc);
			tv.setPadding(10, 5, 10, 10);
			tv.setTextColor(getResources().getColor(R.color.text_gray));
			nameAndProductLayout.addView(tv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			ImageView breakLine = new ImageView(this);
			breakLine.setBackgroundResource(R.drawable.break_line);
			nameAndProductLayout.addView(breakLine, LayoutParams.MATCH_PARENT, 1);
		}
		
		// The product-list row appears only when type_name is set, and it opens
		// CompanyProductListActivity with the whole company. Otherwise the section shows a small
		// spinner before loading ends and a no-data text after.
		if(StringUtil.notNullAndEmpty(company.type_name)){
			View listView = inflater.inflate(R.layout.layout_company_detial_product_list, null);
			listView.setBackgroundResource(R.drawable.company_list_item_bottom_selector);
			TextView title = (TextView) listView.findViewById(R.id.title);
			title.setTextColor(getResources().getColor(R.color.black));
			TextView content = (TextView) listView.findViewById(R.id.content);
			content.setTextColor(getResources().getColor(R.color.text_gray));
			ImageView right_icon = (ImageView) listView.findViewById(R.id.right_icon);
			title.setText(getString(R.string.product_list));
			content.setText(company.type_name);
			right_icon.setBackgroundResource(R.drawable.to_list_company_products);
			nameAndProductLayout.addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			listView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentListActivity=new Intent(CompanyDetialActivity.this, CompanyProductListActivity.class);
					intentListActivity.putExtra("companyModel", company);
					startActivity(intentListActivity);
				}
			});
		} else {
			if(isLoaded){
				TextView nameTv = new TextView(this);
				nameTv.setText(getString(R.string.no_data));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 20, 0, 20);
				lp.gravity = Gravity.CENTER;
				nameAndProductLayout.addView(nameTv,lp);
			} else {
				RedLoadingView loadingView = new RedLoadingView(this, getResources().getColor(R.color.progress_bar_color));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40, 40);
				lp.setMargins(0, 5, 0, 5);
				lp.gravity = Gravity.CENTER;
				nameAndProductLayout.addView(loadingView,lp);
			}
		}
	}
	
	
	/**
	 * Background code for the phone row. Web and address can come before it, and mobile and mail
	 * after it. -2 means it stands alone (top and bottom corners), -1 first, 0 middle, 1 last. For
	 * example, with only phone and mail set there is nothing before and mail after, so the result
	 * is -1.
	 */
	private int getPhoneBg(){
		if(!hasDetialInfo.get("web") && !hasDetialInfo.get("address")){
			if(!hasDetialInfo.get("mobile") && !hasDetialInfo.get("mail")){
				return -2;//顶部+底部
			}
			return -1;//顶部
		} else if(!hasDetialInfo.get("mobile") && !hasDetialInfo.get("mail")){
			return 1;//底部
		} else {
			return 0;//中间
		}
		
	}
	
	/**
	 * Returns true when any row follows the web row, which is always first; the web row then takes
	 * the top-only background.
	 */
	private boolean getWebBg(){
		if(hasDetialInfo.get("address") || hasDetialInfo.get("phone") || hasDetialInfo.get("mobile") || hasDetialInfo.get("mail")){
			return true;//后面还有其他项
		}
		return false;
	}
	
	/**
	 * Address code on the same scale as getPhoneBg. Web is the only row that can precede it, and
	 * phone, mobile and mail follow it. For example, with only web and address set the result is
	 * 1, the last row.
	 */
	private int getAddressBg(){
		if(hasDetialInfo.get("web")){
			if(!hasDetialInfo.get("phone") && !hasDetialInfo.get("mobile") && !hasDetialInfo.get("mail")){
				return 1;
			}
			return 0;
		} else if(!hasDetialInfo.get("phone") && !hasDetialInfo.get("mobile") && !hasDetialInfo.get("mail")){
			return -2;
		} else {
			return -1;
		}
	}
	
	/**
	 * Mobile code: web, address and phone can precede it, and mail alone can follow. For example,
	 * with address, mobile and mail set there is a row before and mail after, so the result is 0.
	 */
	private int getMobileBg(){
		if(!hasDetialInfo.get("web") && !hasDetialInfo.get("address") && !hasDetialInfo.get("phone")){
			if(hasDetialInfo.get("mail")){
				return -1;//顶部
			}
			return -2;//顶部+底部
		} else if(hasDetialInfo.get("mail")){
			return 0;//中部
		} else {
			return 1;//底部
		}
		
	}
	
	/**
	 * Returns true when any row precedes the mail row, which is always last; the mail row then
	 * gets a break line and the bottom background.
	 */
	private boolean getMailBg(){
		if(hasDetialInfo.get("web") || hasDetialInfo.get("address") || hasDetialInfo.get("phone") || hasDetialInfo.get("mobile")){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Rebuilds the contact rows in the fixed order web, address, phone, mobile, mail. The map is
	 * refreshed first because every get...Bg method reads it, and each row gets an id from 1 to 5
	 * for onClick. For codes 0 and 1, a 1-pixel break line is added before the row to separate it
	 * from the row above.
	 */
	private void initOtherInfo(){
		
		if(hasDetialInfo == null){
			hasDetialInfo = new HashMap<String, Boolean>();
		}
		hasDetialInfo.put("web", StringUtil.notNullAndEmpty(company.web_url));
		hasDetialInfo.put("address", StringUtil.notNullAndEmpty(company.address));
		hasDetialInfo.put("phone", StringUtil.notNullAndEmpty(company.phone));
		hasDetialInfo.put("mobile", StringUtil.notNullAndEmpty(company.mobile));
		hasDetialInfo.put("mail", StringUtil.notNullAndEmpty(company.mail));
		
		// Clearing avoids duplicate rows when this runs a second time after the load completes.
		otherLayout.removeAllViews();
		if(hasDetialInfo.get("web")){
			View listView = inflater.inflate(R.layout.layout_company_detial_product_list, null);
			listView.setId(1);
			TextView title = (TextView) listView.findViewById(R.id.title);
			TextView content = (TextView) listView.findViewById(R.id.content);
			content.setTextColor(getResources().getColor(R.color.text_gray));
			ImageView right_icon = (ImageView) listView.findViewById(R.id.right_icon);
			title.setText("网站");
			content.setText(company.web_url);
			right_icon.setBackgroundResource(R.drawable.web);
			listView.setOnClickListener(this);
			otherLayout.addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			if(getWebBg()){//后面还有其他项
				listView.setBackgroundResource(R.drawable.company_list_item_top_selector);
			} else {
				listView.setBackgroundResource(R.drawable.company_list_item_top_bottom_selector);
			}
		}
		
		if(hasDetialInfo.get("address")){
			View listView = inflater.inflate(R.layout.layout_company_detial_product_list, null);
			listView.setId(2);
			// Placeholder background, replaced below by the choice from getAddressBg.
			listView.setBackgroundResource(R.drawable.company_list_item_center_selector);
			TextView title = (TextView) listView.findViewById(R.id.title);
			TextView content = (TextView) listView.findViewById(R.id.content);
			content.setTextColor(getResources().getColor(R.color.text_gray));
			ImageView right_icon = (ImageView) listView.findViewById(R.id.right_icon);
			title.setText("地址");
			content.setText(company.address);
			right_icon.setBackgroundResource(R.drawable.address);
			listView.setOnClickListener(this);
			int bgId = getAddressBg();
			if(bgId==-2){
				listView.setBackgroundResource(R.drawable.company_list_item_top_bottom_selector);
			} else{
				if(bgId==-1){
					listView.setBackgroundResource(R.drawable.company_list_item_top_selector);
				} else{
					if(bgId==0){
						ImageView breakLine = new ImageView(this);
						breakLine.setBackgroundResource(R.drawable.break_line);
						otherLayout.addView(breakLine, LayoutParams.MATCH_PARENT, 1);
						listView.setBackgroundResource(R.drawable.company_list_item_center_selector);
					} else {
						ImageView breakLine = new ImageView(this);
						breakLine.setBackgroundResource(R.drawable.break_line);
						otherLayout.addView(breakLine, LayoutParams.MATCH_PARENT, 1);
						listView.setBackgroundResource(R.drawable.company_list_item_bottom_selector);
					}
				}
				
			}
			otherLayout.addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		if(hasDetialInfo.get("phone")){
			View listView = inflater.inflate(R.layout.layout_company_detial_product_list, null);
			listView.setId(3);
			listView.setBackgroundResource(R.drawable.company_list_item_center_selector);
			TextView title = (TextView) listView.findViewById(R.id.title);
			TextView content = (TextView) listView.findViewById(R.id.content);
			content.setTextColor(getResources().getColor(R.color.text_gray));
			ImageView right_icon = (ImageView) listView.findViewById(R.id.right_icon);
			title.setText("联系电话");
			content.setText(company.phone);
			right_icon.setBackgroundResource(R.drawable.phone);
			listView.setOnClickListener(this);
			
			int bgId = getPhoneBg();
			if(bgId==-2){
				listView.setBackgroundResource(R.drawable.company_list_item_top_bottom_selector);
			} else{
				if(bgId==-1){
					listView.setBackgroundResource(R.drawable.company_list_item_top_selector);
				}  else{
					if(bgId==0){
						ImageView breakLine = new ImageView(this);
						breakLine.setBackgroundResource(R.drawable.break_line);
						otherLayout.addView(breakLine, LayoutParams.MATCH_PARENT, 1);
						listView.setBackgroundResource(R.drawable.company_list_item_center_selector);
					} else {
						ImageView breakLine = new ImageView(this);
						breakLine.setBackgroundResource(R.drawable.break_line);
						otherLayout.addView(breakLine, LayoutParams.MATCH_PARENT, 1);
						listView.setBackgroundResource(R.drawable.company_list_item_bottom_selector);
					}
				}
			}
			otherLayout.addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		if(hasDetialInfo.get("mobile")){
			View listView = inflater.inflate(R.layout.layout_company_detial_product_list, null);
			listView.setId(4);
			listView.setBackgroundResource(R.drawable.company_list_item_center_selector);
			TextView title = (TextView) listView.findViewById(R.id.title);
			TextView content = (TextView) listView.findViewById(R.id.content);
			content.setTextColor(getResources().getColor(R.color.text_gray));
			ImageView right_icon = (ImageView) listView.findViewById(R.id.right_icon);
			title.setText("移动电话");
			content.setText(company.mobile);
			right_icon.setBackgroundResource(R.drawable.mobile);
			listView.setOnClickListener(this);
			
			int bgId = getMobileBg();
			if(bgId==-2){
				listView.setBackgroundResource(R.drawable.company_list_item_top_bottom_selector);
			} else{
				if(bgId==-1){
					listView.setBackgroundResource(R.drawable.company_list_item_top_selector);
				} else{
					if(bgId==0){
						ImageView breakLine = new ImageView(this);
						breakLine.setBackgroundResource(R.drawable.break_line);
						otherLayout.addView(breakLine, LayoutParams.MATCH_PARENT, 1);
						listView.setBackgroundResource(R.drawable.company_list_item_center_selector);
					} else {
						ImageView breakLine = new ImageView(this);
						breakLine.setBackgroundResource(R.drawable.break_line);
						otherLayout.addView(breakLine, LayoutParams.MATCH_PARENT, 1);
						listView.setBackgroundResource(R.drawable.company_list_item_bottom_selector);
					}
				}
				
			}
			otherLayout.addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		if(hasDetialInfo.get("mail")){
			View listView = inflater.inflate(R.layout.layout_company_detial_product_list, null);
			listView.setId(5);
			TextView title = (TextView) listView.findViewById(R.id.title);
			TextView content = (TextView) listView.findViewById(R.id.content);
			content.setTextColor(getResources().getColor(R.color.text_gray));
			ImageView right_icon = (ImageView) listView.findViewById(R.id.right_icon);
			title.setText("邮件");
			content.setText(company.mail);
			right_icon.setBackgroundResource(R.drawable.mail);
			listView.setOnClickListener(this);
			
			if(getMailBg()){
				ImageView breakLine = new ImageView(this);
				breakLine.setBackgroundResource(R.drawable.break_line);
				otherLayout.addView(breakLine, LayoutParams.MATCH_PARENT, 1);
				listView.setBackgroundResource(R.drawable.company_list_item_bottom_selector);
			} else {
				listView.setBackgroundResource(R.drawable.company_list_item_top_bottom_selector);
			}
			otherLayout.addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		
		// With no contact field at all, the section shows a 40×40 spinner until loading ends, then
		// a no-data text.
		if(!hasDetialInfo.get("web") && !hasDetialInfo.get("address") && !hasDetialInfo.get("phone") && !hasDetialInfo.get("mobile") && !hasDetialInfo.get("mail")){
			if(isLoaded){
				TextView nameTv = new TextView(this);
				nameTv.setText(getString(R.string.no_data));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 20, 0, 20);
				lp.gravity = Gravity.CENTER;
				otherLayout.addView(nameTv,lp);
			} else {
				RedLoadingView loadingView = new RedLoadingView(this, getResources().getColor(R.color.progress_bar_color));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40, 40);
				lp.setMargins(0, 30, 0, 30);
				lp.gravity = Gravity.CENTER;
				otherLayout.addView(loadingView,lp);
			}
		}
	}
	
	/**
	 * Clears the field after removing the view, so a later call does nothing.
	 */
	private void removeLoadingView(){
		if(loadingView!=null){
			contentView.removeView(loadingView);
			loadingView = null;
		}
	}
	
	/**
	 * Ids 1 to 5 are the contact rows set in initOtherInfo. Each action also checks that company
	 * and the field it uses are non-empty.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case 1:{
				//网站
				if(company!=null && StringUtil.notNullAndEmpty(company.web_url)){
					Uri uri=null;
					if(!company.web_url.startsWith("http://") && !company.web_url.startsWith("https://")){
						uri = Uri.parse("http://" + company.web_url);
					} else {
						uri = Uri.parse(company.web_url);
					}
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);    
					startActivity(intent);
				}
				break;
			}
			case 2:{
				//地址
				if(company!=null && StringUtil.notNullAndEmpty(company.lat) && StringUtil.notNullAndEmpty(company.lng)){
					Intent intent = new Intent(this, MyMapActivity.class);
					intent.putExtra("name", company.companyName).putExtra("lat", company.lat)
							.putExtra("lng", company.lng);
					startActivity(intent);
				}
				break;
			}
			case 3:{
				//联系电话
				if(company!=null && StringUtil.notNullAndEmpty(company.phone)){
					Uri uri = Uri.parse("tel:" + company.phone);    
					// ACTION_DIAL opens the dialer with the number filled in rather than placing
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL,uri);
					startActivity(intent);
				}
				
				break;
			}
			case 4:{
				//移动电话
				if(company!=null && StringUtil.notNullAndEmpty(company.mobile) ){
					Uri uri = Uri.parse("tel:" + company.mobile);    
					Intent intent = new Intent(Intent.ACTION_DIAL,uri);
					startActivity(intent);
				}
				
				break;
			}
			case 5:{
				//邮件
				if(company!=null && StringUtil.notNullAndEmpty(company.mail)){
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					// The message/rfc822 type marks the content as an email message for the
					// chooser, and EXTRA_EMAIL takes an array of recipients.
					intent.setType("message/rfc822");
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{company.mail});
					startActivity(Intent.createChooser(intent, "请选择邮件客户端..."));
				}
				break;
			}
			case R.id.back:{
				finish();
				break;
			}
			case R.id.store:{//收藏
				// Toggles the favourite. Removing needs only companyId, while storing needs a
				// loaded company and does nothing if there is none.
				if(isStored){
					companyDB.clearStoreBySid(companyId);
					showToast("已取消收藏!");
					isStored = false;
					store.setBackgroundResource(R.drawable.product_store_selector);
				} else {
					if(company!=null ){
						companyDB.storeCompany(company);
						showToast("收藏成功");
						isStored = true;
						store.setBackgroundResource(R.drawable.product_has_stored_selector);
					}
				}
				
				break;
			}
			case R.id.share:{//分享
				//分享文本 + 第一张logo的本地路径
				if(company!=null){
					// The share text is name plus summary, then at most 40 characters of the
					// description with a suffix; for example, a 50-character description is cut to
					// its first 40. The image path uses the same cached-file naming as
					// initSingleImage.
					String shareText = company.companyName + company.companySummary;
					if(company.desc != null && company.desc.length()> 40){
						shareText += company.desc.substring(0, 40) + "--分享来自客户端Android版";
					} else if(company.desc != null){
						shareText += company.desc + "--分享来自客户端Android版";
					}
					
					String imagePath = null;
					if(company.logos!=null && company.logos.length > 0){
						String url = company.logos[0];
						imagePath = AppContext.getAppContext().getImageSavePath() + url.substring(url.lastIndexOf("/")) + ".tmp";
					}
					
					// The share link is appended last, after the description suffix.
					if(StringUtil.notNullAndEmpty(company.Html5UrlForShare)){
						shareText = shareText + company.Html5UrlForShare;
					}
					share(shareText,imagePath);
					
				}
				break;
			}
		
		}
	}

	@Override
	public void refreshSingleImage(Bitmap bitmap) {
		initSingleImage(bitmap);
	}

	/**
	 * Takes a loaded company, or null. isLoaded is set first so empty sections now show no-data
	 * text instead of spinners, and a null result replaces the spinner with the not-found message.
	 * If nothing was shown yet, the result becomes the company field and the full layout is built.
	 * Otherwise initDetial redraws from the existing field and the argument is not stored.
	 */
	public void taskCallBack(Company company) {
		isLoaded = true;
		removeLoadingView();
		if(company == null){
			addnotFoundCompanyTip();
		} else {
			if(this.company == null){
				this.company = company;
				initAfterLoadData();
			} else {
				initDetial();
			}
		}
		
	}
}
