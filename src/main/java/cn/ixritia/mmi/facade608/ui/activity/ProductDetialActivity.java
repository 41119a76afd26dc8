/*
 * Shows one product's detail screen: an image header, text details, and back, store and share
 * buttons. onCreate reads the product from the intent, replaces it with the stored copy unless it
 * came from search, checks whether it is already stored, and starts ProductDetialTask. It then
 * builds the views. taskCallBack sets isLoaded and rebuilds the text and the image header from the
 * returned product. The header is a single image when there is one picture, or an endless pager
 * with a progress bar when there are several. The red loading view stays up until either part has
 * something to show.
 */
package cn.ixritia.mmi.facade608.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.ProductDao;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.task.ProductDetialTask;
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

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class ProductDetialActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Image height is screen width times this ratio; a 1080 px wide screen gives (int)556.875 =
	 * 556 px.
	 */
	private final float aspectRatio = 0.515625f;
	private ImageButton back, store, share;
	private RelativeLayout contentView, mainContainer, detialContainer;
	private RedLoadingView loadingView;
	private Product product;
	private ProductDao productDao;
	/**
	 * isLoaded separates "still waiting" from "task finished with no detail data", so the no-data
	 * text is shown only in the second case.
	 */
	private boolean fromSearch, isStored = false, isLoaded = false;
	
	protected InfiniteViewPager mPager;
    private ProgressChangeTask mProgressTask;
    private ImageLoader imageLoader;
    protected ProgressBar mProgress;
	private List<String> mData;
	private MyPageAdapter adapter;
	private ImageView singleImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated into a field so the loading spinner can be added to and removed
		// from its root later.
		contentView = (RelativeLayout)getLayoutInflater().inflate(R.layout.activity_product_detial, null);
		product = getIntent().getParcelableExtra("productModel");
		fromSearch = getIntent().getBooleanExtra("search", false);
		setContentView(contentView);
		// loadData must run before initView: initBottom reads isStored and the detail and image
		// views read product. setListener must follow initView because the buttons are looked up
		// in initBottom.
		addLoading();
		loadData();
		initView();
		setListener();
	}
	
	private void addLoading() {
		loadingView = new RedLoadingView(this,
				getResources().getColor(R.color.progress_bar_color));
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		contentView.addView(loadingView, lp);
	}
	
	private void removeLoadingView() {
		if (loadingView != null) {
			contentView.removeView(loadingView);
			loadingView = null;
		}
	}
	
	private void initView() {
		mainContainer = (RelativeLayout)findViewById(R.id.main_container);
		detialContainer = (RelativeLayout)findViewById(R.id.detial_container);
		initBottom();
		initDetialInfoView();
		initPageView();
	}

	private void loadData() {
		productDao = new ProductDao();
		// Products opened from search skip the database lookup; otherwise a stored copy, if one
		// exists, replaces the product passed in the intent.
		if (!fromSearch) {
			Product dbProduct = productDao.getProductDetial(product.s_id);
			if (dbProduct != null)
				product = dbProduct;
		}
		
		// Stored state is keyed by s_id, so it holds for whichever product object is kept.
		isStored = productDao.isStoredBySid(product.s_id);
		// 根据s_id获取详细数据
		new ProductDetialTask(this, product).execute();
	}
	
	private void initBottom() {
		back = (ImageButton) findViewById(R.id.back);
		store = (ImageButton) findViewById(R.id.store);
		share = (ImageButton) findViewById(R.id.share);
		// Only the stored case changes the icon; the default background from the layout stands for
		// "not stored".
		if (isStored) {
			store.setBackgroundResource(R.drawable.product_has_stored_selector);
		}
	}
	
	private void setListener() {
		back.setOnClickListener(this);
		store.setOnClickListener(this);
		share.setOnClickListener(this);
	}
	
	private void initDetialInfoView() {
		// Clearing first makes this safe to call again from taskCallBack without stacking
		// duplicate views.
		detialContainer.removeAllViews();
		
		// A positive companyId is what this code treats as "details present"; otherwise the
		// spinner stays until the task has finished.
		if (product.companyId > 0) {
			removeLoadingView();
			
			TextView proName = new TextView(this);
			// The small ids 1 to 5 exist only so the RelativeLayout rules below can point at
			// sibling views inside detialContainer.
			proName.setId(1);
			proName.setTextSize(19);
			proName.setTextColor(getResources().getColor(R.color.black));
			detialContainer.addView(proName, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			TextView company = new TextView(this);
			company.setId(2);
			company.setTextSize(16);
			company.setTextColor(getResources().getColor(R.color.text_gray));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_LEFT, 1);
			lp.addRule(RelativeLayout.BELOW, 1);
			// Keeping the company name left of the price (id 3) stops a long name from running
			// under the price, which sits on the same baseline at the right edge.
			lp.addRule(RelativeLayout.LEFT_OF, 3);
			lp.setMargins(0, 10, 0, 5);
			detialContainer.addView(company, lp);
			
			
			TextView price = new TextView(this);
			price.setTextSize(16);
			price.setId(3);
			price.setTextColor(getResources().getColor(R.color.price_color));
			lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			detialContainer.addView(price, lp);
			
			ImageView line = new ImageView(this);
			line.setId(4);
			lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					2);
			lp.addRule(RelativeLayout.BELOW, 2);
			line.setBackgroundResource(R.drawable.break_line);
			lp.setMargins(0, 20, 0, 20);
			detialContainer.addView(line, lp);
			
			TextView title = new TextView(this);
			title.setId(5);
			title.setText("详情信息");
			title.setTextSize(19);
			title.setTextColor(getResources().getColor(R.color.black));
			lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, 4);
			lp.addRule(RelativeLayout.ALIGN_LEFT, 2);
			detialContainer.addView(title, lp);
			
			TextView description = new TextView(this);
			lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, 5);
			lp.addRule(RelativeLayout.ALIGN_LEFT, 2);
			lp.setMargins(0, 10, 0, 0);
			description.setTextSize(15);
			description.setTextColor(getResources().getColor(R.color.text_gray));
			detialContainer.addView(description, lp);
			
			proName.setText(product.name);
			company.setText(product.companyName);
			
			if (product.price != null) {
				// The price string is rounded half-up to two decimals. For example "19.999"
				// becomes 20.0 and is shown as the RMB prefix plus "20.0", since String.valueOf
				// drops trailing zeros. A zero or negative result leaves the price empty.
				double d = Double.parseDouble(product.price);
				BigDecimal bd = new BigDecimal(d);
				d = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				if (d > 0)
					price.setText(getString(R.string.RMB) + String.valueOf(d));
			}
			
			description.setText(product.description);
		} else {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// Before the task finishes, nothing is added, so only the centred loading view shows.
			if (isLoaded) {
				removeLoadingView();
				TextView nodata = new TextView(this);
				nodata.setText(getString(R.string.no_data));
				detialContainer.addView(nodata, lp);
			}
		}
		
	}
	
	private void initPageView() {
		// With no images the header is left untouched and the loading view is not removed here.
		if (product.imgs == null || product.imgs.length == 0)
			return;
		
		mData = Arrays.asList(product.imgs);
		
		removeLoadingView();
		// The header is rebuilt from scratch, so a second call after taskCallBack replaces the
		// first pager or image.
		mainContainer.removeAllViews();
		
		int windowWidth = AppContext.getAppContext().getWindowWidth();
		int imageHeight = (int)(windowWidth * aspectRatio);

		if (mData.size() == 1) {
			initSingleImage(null);
		} else if (mData.size() > 1) {
			initImageLoader();
			RelativeLayout.LayoutParams lp;
			
			mPager = new InfiniteViewPager(this);
			mPager.setId(1);
			
			// One adapter is reused across rebuilds; it reads mData on each page request, so it
			// follows the latest list.
			if (adapter == null)
				adapter = new MyPageAdapter();
			
			mPager.setRealCount(mData.size());
	        mPager.setAdapter(adapter);

	        mainContainer.addView(mPager, windowWidth, imageHeight);
	        mPager.setOnTouchListener(new ViewPagerOnTouchListener(mData.size()));
	        //添加progress
	        mProgress = new ProgressBar(this);
	        // The progress bar's private mOnlyIndeterminate flag is set to false through
	        // reflection, and indeterminate mode is turned off, so the bar can show a fixed fill
	        // level.
	        BeanUtils.setFieldValue(mProgress, "mOnlyIndeterminate", false);
	        mProgress.setIndeterminate(false);
	        // A 3 dp bar, converted to pixels with the screen density.
	        int progressHeight = (int)(3 * AppContext.getAppContext().getDensity());
	        mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.gallery_progress));
	        mProgress.setBackgroundColor(getResources().getColor(R.color.white));
			lp = new RelativeLayout.LayoutParams(
					windowWidth,
					progressHeight);
			lp.addRule(RelativeLayout.BELOW, 1);
			mainContainer.addView(mProgress, lp);
			
			mProgress.setMax(1000);
			// The bar starts at one page's share of 1000; with 3 images it starts at 333.
			mProgress.setProgress(mProgress.getMax() / mData.size());
			
	        // The listener gets the pager, the bar and the image count so page changes can move
	        // the bar.
	        mPager.setOnPageChangeListener(new SimpleShortNewsOnPageChangeListener(mPager,mProgress,mProgressTask,mData.size()));
		}
	}
	
	/**
	 * tempBmp is null on the first call; refreshSingleImage passes the downloaded bitmap back in.
	 */
	private void initSingleImage(Bitmap tempBmp) {
		mainContainer.removeAllViews();
		int windowWidth = AppContext.getAppContext().getWindowWidth();
		int imageHeight = (int)(windowWidth * aspectRatio);

		Bitmap bmp = null;
		String urlStr = null;

		if (tempBmp == null) {
			urlStr = mData.get(0);
			// The cache file name is the part of the URL from its last "/" plus ".tmp". For
			// "a/b/c.jpg" the file is save path + "/c.jpg.tmp". This is the same file the share
			// action points to.
			String name = urlStr.substring(urlStr.lastIndexOf("/"));
			bmp = BitmapFactory.decodeFile(AppContext.getAppContext().getImageSavePath() + name + ".tmp");
		} else {
			bmp = tempBmp;
		}

		// When tempBmp is given, bmp is never null, so the download branch below runs only on the
		// first call, where urlStr has been set.
		if (bmp != null) {
			singleImg = new ImageView(this);

			singleImg.setBackgroundDrawable(new BitmapDrawable(bmp));

			mainContainer.addView(singleImg, windowWidth, imageHeight);
			// Top and bottom shade images lie over the picture; the bottom one is pinned with
			// ALIGN_PARENT_BOTTOM.
			ImageView shadeUp = new ImageView(this);
            shadeUp.setBackgroundResource(R.drawable.gallery_shade_up);
            
            mainContainer.addView(shadeUp, windowWidth, LayoutParams.WRAP_CONTENT);
            
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    				windowWidth,
    				LayoutParams.WRAP_CONTENT);
            
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            ImageView shadeDown = new ImageView(this);
            shadeDown.setBackgroundResource(R.drawable.gallery_shade_down);
			mainContainer.addView(shadeDown, lp);
		} else {
			// Not cached yet: a black box of the final image size holds a spinner while
			// SingleImageLoader fetches the image prefix plus the relative URL.
			RelativeLayout rl = new RelativeLayout(this);
			rl.setBackgroundColor(getResources().getColor(R.color.black));
			
			//添加加载
			RedLoadingView loadingView = new RedLoadingView(this,
					getResources().getColor(R.color.progress_bar_color));
			LayoutParams lp = new RelativeLayout.LayoutParams(
					windowWidth, imageHeight);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			rl.addView(loadingView, lp);
			
			mainContainer.addView(rl, windowWidth, imageHeight);
			
			SingleImageLoader loader = new SingleImageLoader(this, AppContext.getAppContext().getImageSavePath());
			String url= AppContext.getAppContext().getImagePrefix() + urlStr;
			loader.execute(url);
		}
	}
	
	@Override
	public void refreshSingleImage(Bitmap tempBmp) {
		initSingleImage(tempBmp);
	}
	
	/**
	 * Created lazily and kept, so every pager page shares one loader and its cache.
	 */
	public ImageLoader initImageLoader() {
		if (imageLoader == null)
			imageLoader = new ImageLoader(AppContext.getAppContext().getImagePrefix(),
					AppContext.getAppContext().getImageSavePath());
		return imageLoader;
	}
	
	public void taskCallBack(Product data) {
		// A null result keeps the current product but still counts as loaded, so the no-data text
		// can appear.
		if (data != null)
			product = data;
		isLoaded = true;
		initDetialInfoView();
		initPageView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back :
			finish();
			break;
		case R.id.store :
			// Stored state toggles: removal by s_id or storing the whole product. The field and
			// the icon are updated in step with the database call.
			if (isStored) {
				productDao.clearStore(product.s_id);
				showToast("已取消收藏!");
				isStored = false;
				store.setBackgroundResource(R.drawable.product_store_selector);
			} else {
				productDao.storeProduct(product);
				showToast(getString(R.string.store_success));
				isStored = true;
				store.setBackgroundResource(R.drawable.product_has_stored_selector);
			} 
			break;
		case R.id.share :
			// The message joins the name, an optional summary, an optional price with "元", a fixed
			// suffix, and the HTML5 link when that is not null or empty.
			String shareMessage = product.name + (product.summary != null ? product.summary : "")
					+ (product.price != null ? product.price + "元" : "") + "--分享来自客户端 Android版";
			if (StringUtil.notNullAndEmpty(product.html5URL)) {
				shareMessage += product.html5URL;
			}
			String imgUrl = null;
			// The share image path is the local cached file for the first image, not its URL; it
			// is null when there are no images.
			if (product.imgs != null && product.imgs.length > 0) {
				String img = product.imgs[0];
				imgUrl = AppContext.getAppContext().getImageSavePath()
						+ img.substring(img.lastIndexOf("/")) + ".tmp";
			}
			share(shareMessage, imgUrl);
			break;
		default :
			break;
			
		}
		
	}
	
	//----------------------------------------------------------------------
    // ViewPageAdapter
    //----------------------------------------------------------------------
     
    class MyPageAdapter extends PagerAdapter {
         
        /**
         * The count is Integer.MAX_VALUE so the pager can scroll without end; positions are folded
         * back onto mData by modulo.
         */
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }
 
        @Override
        public Object instantiateItem(View container, int position) {
            // With 3 images, position 7 maps to 7 % 3 = 1, the second image.
            String url = mData.get(position % mData.size());
            RelativeLayout rl = new RelativeLayout(ProductDetialActivity.this);
            rl.setGravity(Gravity.CENTER);
            
            // The adapter is handed to the loader along with the URL. A null return means the
            // image is not ready, so a black page with a spinner is shown instead.
            Bitmap bmp = initImageLoader().loadImage(url, this);
			if (bmp == null) {
				rl.setBackgroundColor(getResources().getColor(R.color.black));
				rl.addView(new RedLoadingView(ProductDetialActivity.this,
						getResources().getColor(R.color.progress_bar_color)), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			} else {
				ImageView iv = new ImageView(ProductDetialActivity.this);
				iv.setBackgroundDrawable(new BitmapDrawable(bmp));
	            
				rl.addView(iv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ImageView shadeUp = new ImageView(ProductDetialActivity.this);
	            shadeUp.setBackgroundResource(R.drawable.gallery_shade_up);
	            
	            rl.addView(shadeUp, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	            
	            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	    				LayoutParams.MATCH_PARENT,
	    				LayoutParams.WRAP_CONTENT);
	            
	            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	            ImageView shadeDown = new ImageView(ProductDetialActivity.this);
	            shadeDown.setBackgroundResource(R.drawable.gallery_shade_down);
	            rl.addView(shadeDown, lp);
			}
            
            ((ViewPager) container).addView(rl);
             
            // The page's own view is the key object, which is why isViewFromObject compares by
            // identity.
            return rl;
        }
 
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View)object);
        }
 
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
 
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create every page when the adapter reports
            // a data change, so spinner pages can be replaced by loaded images.
            return POSITION_NONE;
        }
    }

}
