/*
 * Shows one page of search results of a single kind and loads more pages as the user scrolls. The
 * kind is the menu's type_id from the arguments: 1 company, 2 article, 3 supply/demand, 4 product,
 * 5 exhibition. onActivityCreated reads the arguments and builds the matching typed adapter. When
 * the list rests at its last row, nextPage starts a search task keyed by that row's s_id; the task
 * reports back through refreshData, which appends to the adapter. The shared isLoading flag blocks
 * overlapping requests, and tapping a row opens the matching detail activity.
 */
package cn.ixritia.mmi.facade608.ui.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.Company;
import cn.ixritia.mmi.facade608.model.Expo;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.model.News;
import cn.ixritia.mmi.facade608.model.OfferInfo;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.task.search.CompanySearch;
import cn.ixritia.mmi.facade608.task.search.ExpoSearch;
import cn.ixritia.mmi.facade608.task.search.NewsSearch;
import cn.ixritia.mmi.facade608.task.search.OfferSearch;
import cn.ixritia.mmi.facade608.task.search.ProductSearch;
import cn.ixritia.mmi.facade608.ui.activity.CompanyDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.ExpoDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.NewsDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.OfferInfoDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.ProductDetialActivity;
import cn.ixritia.mmi.facade608.ui.adapter.EnterpriseAdapter;
import cn.ixritia.mmi.facade608.ui.adapter.ExhibitionAdapter;
import cn.ixritia.mmi.facade608.ui.adapter.NewsStoreAdapter;
import cn.ixritia.mmi.facade608.ui.adapter.ProductStoreAdapter;
import cn.ixritia.mmi.facade608.ui.adapter.SupplyDemandAdapter;
import cn.ixritia.mmi.facade608.ui.listener.OnSearchResultListener;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageCache;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends ListFragment implements View.OnClickListener,OnSearchResultListener {
	
	/**
	 * Assigned in onCreateView, which runs before onActivityCreated sets the title on it.
	 */
	private TextView titleView;
	private String mTitle;
	private String mStart;
	private String mEnd;
	private MainMenu mTypeMenu;
	private String mSearchString;
	private int mSearchType;
	/**
	 * Raw first-page results from the arguments; setAdapter casts each element to the type that
	 * type_id selects.
	 */
	private ArrayList<Parcelable> mData;
	private AbsListView.OnScrollListener mScrollListener;
	private BaseAdapter mAdapter;
	/**
	 * True while a page request is in flight, and also once a short page shows no more results
	 * remain; while true, nextPage does nothing.
	 */
	private boolean isLoading=false;
	/**位图加载工具*/
	private ImageFetcher mImageFetcher;
	/** 缩略图宽度 */
	private static final int mImageThumbWidth = (int) (107 * AppContext.getAppContext().getDensity());
	/** 缩略图高度 */
	private static final int mImageThumbHeight = (int) (60 * AppContext.getAppContext().getDensity());
	
	/**
	 * Adapter position of the last row on screen, kept current by onScroll.
	 */
	private int lastVisibileItem;
	
	public SearchResultFragment() {
		super();
		// Built in the constructor so the same listener can be attached to the list each time
		// setAdapter runs.
		mScrollListener=new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部时加载下一页
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibileItem + 1 ==mAdapter.getCount()){
					// Reached only when scrolling has stopped and the last visible row is the
					// adapter's final item; that item is passed on so its s_id can serve as the
					// paging cursor.
					if(mAdapter instanceof NewsStoreAdapter){
						News news=((NewsStoreAdapter)mAdapter).getItem(lastVisibileItem);
						nextPage(news);
					}else if(mAdapter instanceof EnterpriseAdapter){
						Company company=((EnterpriseAdapter)mAdapter).getItem(lastVisibileItem);
						nextPage(company);
					}else if(mAdapter instanceof ProductStoreAdapter){
						Product product=((ProductStoreAdapter)mAdapter).getItem(lastVisibileItem);
						nextPage(product);
					}else if(mAdapter instanceof ExhibitionAdapter){
						Expo expo=((ExhibitionAdapter)mAdapter).getItem(lastVisibileItem);
						nextPage(expo);
					}else if(mAdapter instanceof SupplyDemandAdapter){
						OfferInfo offerInfo=((SupplyDemandAdapter)mAdapter).getItem(lastVisibileItem);
						nextPage(offerInfo);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				  // With the first visible row at 10 and 10 rows showing, this gives 19; with 20
				  // items, 19 + 1 equals the count and the next idle state asks for more.
				  lastVisibileItem = firstVisibleItem + visibleItemCount - 1;
			}
		};
	}
	
	private void initImageFetcher(int thumbWidth, int thumbHeight) {
		// The cache is bound to the fragment manager in addImageCache, so it needs an attached
		// activity; onCreate meets that.
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(getActivity(), "images");
		// Gives the memory cache a quarter of the memory the app may use.
		params.setMemCacheSizePercent(getActivity(), 0.25f);
		mImageFetcher = new ImageFetcher(getActivity(), thumbWidth, thumbHeight);
		mImageFetcher.setLoadingImage(R.drawable.rectangle_default_loading);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), params);
	}
	
	/**
	 * Packs everything into the arguments bundle under fixed keys that onActivityCreated reads
	 * back.
	 */
	public static SearchResultFragment newInstance(String title,int searchType,String searchString, MainMenu typeMenu, ArrayList<Parcelable> data) {
		SearchResultFragment f = new SearchResultFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putInt("search_type", searchType);
		b.putString("key", searchString);
		b.putParcelable("menu", typeMenu);
		b.putParcelableArrayList("data", data);
		f.setArguments(b);
		return f;
	}
	
	/**
	 * Adds the exhibition date range, which onActivityCreated reads only when type_id is 5.
	 */
	public static SearchResultFragment newInstance(String title,int searchType,String searchString,String start, String end, MainMenu typeMenu, ArrayList<Parcelable> data) {
		SearchResultFragment f = new SearchResultFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putInt("search_type", searchType);
		b.putString("key", searchString);
		b.putString("expo_start", start);
		b.putString("expo_end", end);
		b.putParcelable("menu", typeMenu);
		b.putParcelableArrayList("data", data);
		f.setArguments(b);
		return f;
	}
	
	/**
	 * Each branch sends the search type, the last row's s_id and the search string, and passes
	 * this fragment as the listener whose refreshData or onConnectionFailed clears isLoading
	 * again.
	 */
	private void nextPage(Parcelable parcelable){
		if(!isLoading){
			if(parcelable instanceof News){
				new NewsSearch(getActivity(),this,mSearchType,((News)parcelable).s_id,mSearchString).execute();
				isLoading=true;
			}else if(parcelable instanceof Product){
				new ProductSearch(getActivity(),this,mSearchType,((Product)parcelable).s_id,mSearchString).execute();
				isLoading=true;
			}else if(parcelable instanceof Company){
				new CompanySearch(getActivity(),this,mSearchType,((Company)parcelable).s_id,mSearchString).execute();
				isLoading=true;
			}else if(parcelable instanceof Expo){
				// Exhibition searches also carry the start and end dates from the arguments.
				new ExpoSearch(getActivity(),this,mSearchType,((Expo)parcelable).s_id,mStart,mEnd,mSearchString).execute();
				isLoading=true;
			}else if(parcelable instanceof OfferInfo){
				new OfferSearch(getActivity(),this,mSearchType,((OfferInfo)parcelable).s_id,mSearchString).execute();
				isLoading=true;
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setAdapter() {
		// With no menu or no data there is nothing to show, so no adapter or scroll listener is
		// set.
		if (mTypeMenu == null || mData == null) {
			return;
		}
		switch (mTypeMenu.type_id) {
		case 1:// 企业
			List<Company> companies=new ArrayList<Company>();
			for(Parcelable parcelable : mData){
				// Each element is cast to the type chosen by type_id; an element of another type
				// throws ClassCastException.
				companies.add((Company) parcelable);
			}
			mAdapter = new EnterpriseAdapter(mImageFetcher, getActivity(), companies);
			setListAdapter(mAdapter);
			break;
		case 2:// 文章
			List<News> newsList=new ArrayList<News>();
			for(Parcelable parcelable : mData){
				newsList.add((News) parcelable);
			}
			mAdapter = new NewsStoreAdapter(mImageFetcher, getActivity(), newsList);
			setListAdapter(mAdapter);
			break;
		case 3: // 供求
			List<OfferInfo> offerInfos=new ArrayList<OfferInfo>();
			for(Parcelable parcelable : mData){
				offerInfos.add((OfferInfo) parcelable);
			}
			mAdapter = new SupplyDemandAdapter(getActivity(), offerInfos);
			setListAdapter(mAdapter);
			break;
		case 4: // 商品
			List<Product> products=new ArrayList<Product>();
			for(Parcelable parcelable : mData){
				products.add((Product) parcelable);
			}
			mAdapter = new ProductStoreAdapter(getActivity(), products);
			setListAdapter(mAdapter);
			break;
		case 5: // 展会
			List<Expo> expos=new ArrayList<Expo>();
			for(Parcelable parcelable : mData){
				expos.add((Expo) parcelable);
			}
			mAdapter = new ExhibitionAdapter(mImageFetcher, getActivity(), expos);
			setListAdapter(mAdapter);
			break;
		}
		// Attached after the adapter so the listener's bottom check compares against the new
		// adapter's count.
		getListView().setOnScrollListener(mScrollListener);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle=getArguments();
		if (bundle != null) {
			mTitle = bundle.getString("title");
			// Depends on onCreateView having already assigned titleView.
			titleView.setText(mTitle);
			mTypeMenu = bundle.getParcelable("menu");
			mSearchString = bundle.getString("key");
			// Only exhibition results are filtered by dates, so the range is stored just for type
			// 5.
			if(mTypeMenu.type_id == 5){
				mStart = bundle.getString("expo_start");
				mEnd = bundle.getString("expo_end");
			}
			mSearchType = bundle.getInt("search_type");
			mData = bundle.getParcelableArrayList("data");
			setAdapter();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onConnectionFailed() {
		// Clears the flag so the next stop at the bottom retries the same page.
		isLoading=false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fetcher exists from onCreate to onDestroy; the adapters, onPause and onResume all
		// use it.
		initImageFetcher(mImageThumbWidth, mImageThumbHeight);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must hold the back button, the title, the list and the android.R.id.empty
		// view, which ListFragment shows when the list has no rows.
		View currentView = inflater.inflate(R.layout.activity_search_result, container, false);
		View backView = currentView.findViewById(R.id.back);
		backView.setBackgroundResource(R.drawable.news_back_selector);
		((TextView) currentView.findViewById(R.id.show_left_text)).setText("返回");
		backView.setOnClickListener(this);
		titleView = (TextView)currentView.findViewById(R.id.text_title);
		TextView emptyView=(TextView)currentView.findViewById(android.R.id.empty);
		emptyView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.empty_search,0, 0);
		emptyView.setText(R.string.no_search_result);
		return currentView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closed here, the last use of the fetcher in this fragment's life.
		mImageFetcher.closeCache();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ListAdapter listAdapter= getListAdapter();
		Intent intent=null;	
		switch (mTypeMenu.type_id) {
		case 1:
			Company company=((EnterpriseAdapter)listAdapter).getItem(position);
			intent=new Intent(getActivity(),CompanyDetialActivity.class);
			intent.putExtra("companyModel", company);
			break;
		case 2:
			News news=((NewsStoreAdapter)listAdapter).getItem(position);
			// Articles whose s_id is not positive open nothing, as intent stays null and the
			// method returns below.
			if(news.s_id > 0){
				intent=new Intent(getActivity(),NewsDetialActivity.class);
				intent.putExtra("news", news);
			}
			break;
		case 3:
			OfferInfo offerInfo=((SupplyDemandAdapter)listAdapter).getItem(position);
			intent=new Intent(getActivity(),OfferInfoDetialActivity.class);
			intent.putExtra("offerInfoModel", offerInfo);
			break;
		case 4:
			Product product=((ProductStoreAdapter)listAdapter).getItem(position);
			intent=new Intent(getActivity(),ProductDetialActivity.class);
			intent.putExtra("productModel", product);
			intent.putExtra("search", true);
			break;
		case 5:
			Expo expo=((ExhibitionAdapter)listAdapter).getItem(position);
			intent=new Intent(getActivity(),ExpoDetialActivity.class);
			intent.putExtra("expoModel", expo);
			break;
		}
		// Also covers a type_id outside 1 to 5, which leaves intent unset.
		if(intent == null){
			return;
		}
		intent.putExtra("search", true);
		startActivity(intent);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pending image work is told to stop early and the cache is written out while the fragment
		// is hidden.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Lets image loading resume, and notifyDataSetChanged rebinds visible rows so their
		// thumbnails are requested again.
		mImageFetcher.setExitTasksEarly(false);
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void refreshData(ArrayList<Parcelable> data, long total, String notice) {
		if(data != null){
			// A full page of 20 clears isLoading so paging can go on; any other size keeps it set,
			// and no further page is requested. For example, a page of 7 ends paging.
			isLoading=data.size()==20?false:true;
			ListAdapter listAdapter=getListAdapter();	
			switch (mTypeMenu.type_id) {
			case 1:
				// Appends to the list the adapter already holds, then hands it back and redraws,
				// so older rows stay in place above the new page.
				List<Company> oldCompanys=((EnterpriseAdapter)listAdapter).getData();
				for(Parcelable parcelable:data){
					oldCompanys.add((Company)parcelable);
				}
				((EnterpriseAdapter)listAdapter).setData(oldCompanys);
				((EnterpriseAdapter)listAdapter).notifyDataSetChanged();
				break;
			case 2:
				List<News> oldNews=((NewsStoreAdapter)listAdapter).getData();
				for(Parcelable parcelable:data){
					oldNews.add((News)parcelable);
				}
				((NewsStoreAdapter)listAdapter).setData(oldNews);
				((NewsStoreAdapter)listAdapter).notifyDataSetChanged();
				break;
			case 3:
				List<OfferInfo> offerInfos=((SupplyDemandAdapter)listAdapter).getData();
				for(Parcelable parcelable:data){
					offerInfos.add((OfferInfo)parcelable);
				}
				((SupplyDemandAdapter)listAdapter).setData(offerInfos);
				((SupplyDemandAdapter)listAdapter).notifyDataSetChanged();
				break;
			case 4:
				List<Product> products=((ProductStoreAdapter)listAdapter).getData();
				for(Parcelable parcelable:data){
					products.add((Product)parcelable);
				}
				((ProductStoreAdapter)listAdapter).setData(products);
				((ProductStoreAdapter)listAdapter).notifyDataSetChanged();
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshData(ArrayList<Parcelable> data, long total,String notice, String start, String end) {
		if(data != null){
			isLoading=data.size()==20?false:true;
			if(mTypeMenu.type_id == 5){
				ExhibitionAdapter listAdapter=(ExhibitionAdapter) getListAdapter();
				List<Expo> expos= listAdapter.getData();
				for(Parcelable parcelable:data){
					expos.add((Expo)parcelable);
				}
				listAdapter.setData(expos);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

}
