/*
 * Hosts the favourites tabs, one FavouritesFragment per MainMenu in mDynamic, all sharing one
 * thumbnail ImageFetcher. Attached fragments are tracked through weak references in fragList.
 * getFragment reuses a live fragment for a position and creates one only when none is found.
 * onMenuTypeChanged records the current tab and updates the main activity's right-hand menu.
 * setChildMenu reloads that tab's stored items for a child menu, and onResume rebuilds the current
 * page.
 */
package cn.ixritia.mmi.facade608.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.CompanyDao;
import cn.ixritia.mmi.facade608.db.ExpoDao;
import cn.ixritia.mmi.facade608.db.NewsDao;
import cn.ixritia.mmi.facade608.db.ProductDao;
import cn.ixritia.mmi.facade608.model.ChildMenu;
import cn.ixritia.mmi.facade608.model.Company;
import cn.ixritia.mmi.facade608.model.Expo;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.model.News;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.ui.activity.fragment.FavouritesFragment;
import cn.ixritia.mmi.facade608.ui.adapter.EnterpriseAdapter;
import cn.ixritia.mmi.facade608.ui.adapter.ExhibitionAdapter;
import cn.ixritia.mmi.facade608.ui.adapter.NewsStoreAdapter;
import cn.ixritia.mmi.facade608.ui.adapter.ProductStoreAdapter;
import cn.ixritia.mmi.facade608.ui.base.BaseTabActivity;
import cn.ixritia.mmi.facade608.ui.listener.OnMenuTypeChangedListener;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageCache;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageFetcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FavouritesActivity extends BaseTabActivity implements
		OnMenuTypeChangedListener {

	/** 内容图片的宽 */
	private static final int mImageThumbWidth = (int) (107f * AppContext
			.getAppContext().getDensity());
	/** 内容图片的高 */
	private static final int mImageThumbHeight = (int) (60f * AppContext
			.getAppContext().getDensity());

	private ImageFetcher mImageFetcher;
	/** 当前Frgment在viewPager中的索引 */
	private int currentPosition;

	/**
	 * 根据位置找到Fragment
	 */
	private FavouritesFragment getFragmentByPosition(int position) {
		FavouritesFragment result = null;
		// Iterates over a copy so cleared references can be removed from fragList during the loop;
		// the last live match wins and null means none.
		for (WeakReference<FavouritesFragment> ref : new ArrayList<WeakReference<FavouritesFragment>>(fragList)) {
			FavouritesFragment frag = ref.get();
			if (frag != null) {
				if (frag.getPosition() == position) {
					result = frag;
				}
			} else {
				fragList.remove(ref);
			}
		}
		return result;
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	/**
	 * 初始化列表图的信息
	 */
	private void initImageFetcher(int width, int height) {
		// The memory cache is limited to a quarter of the app's memory; the fetcher decodes
		// thumbnails to the given width and height.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, "images");
		// 设置图片缓存根据内存的比例
		cacheParams.setMemCacheSizePercent(this, 0.25f);

		mImageFetcher = new ImageFetcher(this, width, height);
		// 设置加载时显示的默认图;
		mImageFetcher.setLoadingImage(R.drawable.rectangle_default_loading);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	@Override
	public Fragment getFragment(int position) {
		Fragment fragment = getFragmentByPosition(position);
		if (fragment == null) {
			// A new fragment gets the shared fetcher, its position and the menu at that index.
			fragment = FavouritesFragment.newInstance(mImageFetcher, position,
					mDynamic.get(position), null);
		}
		return fragment;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		Class<? extends Fragment> clazz = fragment.getClass();
		// Only FavouritesFragment instances are tracked, weakly, so fragments freed by the system
		// drop out in getFragmentByPosition.
		if (clazz == FavouritesFragment.class) {
			FavouritesFragment frag = (FavouritesFragment) fragment;
			fragList.add(new WeakReference<FavouritesFragment>(frag));
		}
	}

	@Override
	public void onMenuTypeChanged(int index, MainMenu mainMenu) {
		currentPosition = index;
		// Menu type 3 clears the right-hand menu and hides its button and label; any other type
		// passes the menu on and shows them again.
		if (mainMenu.type_id == 3) {
			AppContext.getAppContext().getMainActivity()
					.refreshRightMenu(null);
			mBtnRight.setVisibility(View.INVISIBLE);
			findViewById(R.id.show_right_text).setVisibility(View.INVISIBLE);
		} else {
			AppContext.getAppContext().getMainActivity()
					.refreshRightMenu(mainMenu);
			if (mBtnRight.getVisibility() != View.VISIBLE) {
				mBtnRight.setVisibility(View.VISIBLE);
				findViewById(R.id.show_right_text).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.show_left:
			AppContext.getAppContext().getMainActivity().showLeft();
			break;
		case R.id.show_right:
			AppContext.getAppContext().getMainActivity().showRight();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getAppContext().setFavouritesActivity(this);
		// Selects the first menu so the right-hand menu matches the first tab even before any tab
		// change.
		if (mDynamic.size() > 0) {
			currentPosition = 0;
			onMenuTypeChanged(0, mDynamic.get(0));
		}
		initImageFetcher(mImageThumbWidth, mImageThumbHeight);
	}

	private List<WeakReference<FavouritesFragment>> fragList = new ArrayList<WeakReference<FavouritesFragment>>();

	@Override
	protected void onPause() {
		System.out.println("FavouritesActivity onPause...");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPagerAdapter != null) {
			FavouritesFragment fragment = getFragmentByPosition(currentPosition);
			if (fragment != null) {
				// Destroying and re-creating the current page rebuilds its list on return, for
				// example after a favourite was removed elsewhere.
				mPagerAdapter.destroyItem(mPager, currentPosition, fragment);
				mPagerAdapter.instantiateItem(mPager, currentPosition);
			}
		}
	}

	/**
	 * 按子菜单刷新当前Fragment中的收藏列表
	 */
	public void setChildMenu(ChildMenu childMenu) {
		FavouritesFragment fragment = (FavouritesFragment) getFragment(currentPosition);
		ListAdapter adapter = fragment.getListAdapter();
		MainMenu mainMenu = fragment.getMainMenu();
		// Each type id needs its matching adapter: 2 news, 4 products, 5 exhibitions, 1 companies;
		// any other id leaves the list unchanged.
		switch (mainMenu.type_id) {
		case 2:
			List<News> mNewsList = new NewsDao().getStoredNews(childMenu.s_id);
			((NewsStoreAdapter) adapter).setData(mNewsList);
			break;
		case 4:
			List<Product> mProductList = new ProductDao()
					.getStoredProduct(childMenu.s_id);
			((ProductStoreAdapter) adapter).setData(mProductList);
			break;
		case 5:
			List<Expo> mExpoList = new ExpoDao().getStoredExpo(childMenu.s_id);
			((ExhibitionAdapter) adapter).setData(mExpoList);
			break;
		case 1:
			List<Company> mCompanyList = new CompanyDao()
					.getStoredCompany(childMenu.s_id);
			((EnterpriseAdapter) adapter).setData(mCompanyList);
			break;
		}
	}

}
