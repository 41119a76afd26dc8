/*
 * Lists one category of stored favourites, chosen by the menu's type_id: 1 companies, 2 news, 3
 * supply-and-demand offers, 4 products, 5 exhibitions. newInstance packs a position, a menu and an
 * optional list of parcelables into the arguments, and onAttach reads them back and takes the host
 * activity as the menu callback if it implements that interface. onActivityCreated then loads the
 * list for that type from its DAO, or for news from the passed list, and installs the matching
 * adapter. onListItemClick casts the adapter back the same way and opens the detail screen for the
 * tapped item. The image fetcher comes from the constructor or, after the system recreates the
 * fragment, from the hosting FavouritesActivity, and the pause, resume and destroy callbacks are
 * forwarded to it.
 */
package cn.ixritia.mmi.facade608.ui.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.db.CompanyDao;
import cn.ixritia.mmi.facade608.db.ExpoDao;
import cn.ixritia.mmi.facade608.db.NewsDao;
import cn.ixritia.mmi.facade608.db.OfferDao;
import cn.ixritia.mmi.facade608.db.ProductDao;
import cn.ixritia.mmi.facade608.model.Company;
import cn.ixritia.mmi.facade608.model.Expo;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.model.News;
import cn.ixritia.mmi.facade608.model.OfferInfo;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.ui.activity.CompanyDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.ExpoDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.FavouritesActivity;
import cn.ixritia.mmi.facade608.ui.activity.NewsDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.OfferInfoDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.ProductDetialActivity;
import cn.ixritia.mmi.facade608.ui.adapter.EnterpriseAdapter;
import cn.ixritia.mmi.facade608.ui.adapter.ExhibitionAdapter;
import cn.ixritia.mmi.facade608.ui.adapter.NewsStoreAdapter;
import cn.ixritia.mmi.facade608.ui.adapter.ProductStoreAdapter;
import cn.ixritia.mmi.facade608.ui.adapter.SupplyDemandAdapter;
import cn.ixritia.mmi.facade608.ui.listener.OnMenuTypeChangedListener;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class FavouritesFragment extends ListFragment {

    /**
     * Position, menu and passed data are read from the arguments in onAttach, before any other
     * callback uses them.
     */
    private int mPosition;
    private MainMenu mTypeMenu;
    private BaseAdapter mAdapter;
    /**
     * Stays null when the host activity does not implement the listener; only type 3 calls it,
     * after a null check.
     */
    private OnMenuTypeChangedListener mCallback;
    private ArrayList<Parcelable> mDataInBundle;// 不为空的话就为search intent
                                                // 打开
    private ImageFetcher mImageFetcher;

    /**
     * The no-argument constructor is what the system uses to recreate the fragment, leaving the
     * fetcher null until onActivityCreated.
     */
    public FavouritesFragment() {
    }

    /**
     * The fetcher passed here is not stored in the arguments, so it survives only as long as this
     * instance.
     */
    public FavouritesFragment(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }

    public static FavouritesFragment newInstance(ImageFetcher imageFetcher, int position, MainMenu menu,
            ArrayList<Parcelable> dataInBundle) {
        FavouritesFragment fragment = new FavouritesFragment(imageFetcher);

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable("menu", menu);
        // A null list is stored as null, so mDataInBundle is null and news is read from the DAO
        // instead.
        bundle.putParcelableArrayList("data", dataInBundle);
        fragment.setArguments(bundle);

        return fragment;
    }

    public MainMenu getMainMenu() {
        return mTypeMenu;
    }

    public OnMenuTypeChangedListener getOnMenuTypeChangedListener() {
        return mCallback;
    }

    public int getPosition() {
        return mPosition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.ListFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This cast requires the host to be FavouritesActivity whenever no fetcher was passed in.
        if (mImageFetcher == null) {// 系统重建时取所在Activity的位图加载工具
            mImageFetcher = ((FavouritesActivity) getActivity()).getImageFetcher();
        }

        // mTypeMenu must be non-null here, which requires the fragment to have been created with a
        // menu argument.
        switch (mTypeMenu.type_id) {
        case 1:
            CompanyDao companyDao = new CompanyDao();
            List<Company> companyList = companyDao.getStoredCompany(-1);
            mAdapter = new EnterpriseAdapter(mImageFetcher, getActivity(), companyList);
            setListAdapter(mAdapter);
            break;

        case 2:
            List<News> newsList;
            // Only the news type uses the passed list. Each entry is cast to News, so the list may
            // hold nothing else.
            if (mDataInBundle == null) {
                NewsDao newsDao = new NewsDao();
                newsList = newsDao.getStoredNews(-1);
            } else {
                newsList = new ArrayList<News>();
                for (Parcelable p : mDataInBundle) {
                    newsList.add((News) p);
                }
            }
            mAdapter = new NewsStoreAdapter(mImageFetcher, getActivity(), newsList);
            setListAdapter(mAdapter);
            break;

        case 3:
            OfferDao offerDao = new OfferDao();
            List<OfferInfo> offerInfoList = offerDao.getStoredOfferInfo();
            mAdapter = new SupplyDemandAdapter(getActivity(), offerInfoList);
            setListAdapter(mAdapter);
            // Only the offer type reports back to the host, passing 0 and the menu.
            if (mCallback != null) {
                mCallback.onMenuTypeChanged(0, mTypeMenu);
            }
            break;

        case 4:
            ProductDao productDao = new ProductDao();
            List<Product> productList = productDao.getStoredProduct(-1);
            mAdapter = new ProductStoreAdapter(getActivity(), productList);
            setListAdapter(mAdapter);
            break;

        case 5:
            ExpoDao exhibitionDao = new ExpoDao();
            List<Expo> exhibitionList = exhibitionDao.getStoredExpo(-1);
            mAdapter = new ExhibitionAdapter(mImageFetcher, getActivity(), exhibitionList);
            setListAdapter(mAdapter);
            break;

        // An unknown type_id installs no adapter, which is why onResume checks mAdapter for null.
        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Without arguments the fields fall back to position -1, no menu and no passed data.
        mPosition = (getArguments() != null) ? getArguments().getInt("position") : -1;
        mTypeMenu = (getArguments() != null) ? getArguments().getParcelable("menu") : null;
        mDataInBundle = (getArguments() != null) ? getArguments().<Parcelable> getParcelableArrayList("data") : null;

        // A host that does not implement the listener only produces a printed message, and
        // mCallback stays null.
        try {
            mCallback = (OnMenuTypeChangedListener) activity;
        } catch (ClassCastException e) {
            System.out.println(activity.toString() + " does not implement OnMenuTypeChangedListener");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pager_list, container, false);
        TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
        // ListFragment shows the android.R.id.empty view when the list has no rows, here the menu
        // name followed by the "no favourites" text.
        emptyView.setText(mTypeMenu.name + getResources().getString(R.string.no_favourites));

        return view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the fetcher's cache when the fragment is destroyed.
        mImageFetcher.closeCache();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent;
        // The adapter type for each case matches the one built for the same type_id in
        // onActivityCreated, so the casts below line up.
        ListAdapter listAdapter = getListAdapter();
        switch (mTypeMenu.type_id) {
        case 1:
            // 企业库
            EnterpriseAdapter enterpriseAdapter = (EnterpriseAdapter) listAdapter;
            Company company = enterpriseAdapter.getItem(position);

            intent = new Intent(getActivity(), CompanyDetialActivity.class);
            intent.putExtra("companyModel", company);
            break;

        case 2:
            // 资讯库
            NewsStoreAdapter newsAdapter = (NewsStoreAdapter) listAdapter;
            News news = newsAdapter.getItem(position);
            // News items whose s_id is zero or negative open nothing, and the click is ignored.
            if (news.s_id > 0) {
                intent = new Intent(getActivity(), NewsDetialActivity.class);
                intent.putExtra("news", news);
            } else {
                return;
            }
            break;

        case 3:
            // 供求库
            SupplyDemandAdapter supplyDemandAdapter = (SupplyDemandAdapter) listAdapter;
            OfferInfo offerInfo = supplyDemandAdapter.getItem(position);

            intent = new Intent(getActivity(), OfferInfoDetialActivity.class);
            intent.putExtra("offerInfoModel", offerInfo);
            break;

        case 4:
            // 产品库
            ProductStoreAdapter productStoreAdapter = (ProductStoreAdapter) listAdapter;
            Product product = productStoreAdapter.getItem(position);

            intent = new Intent(getActivity(), ProductDetialActivity.class);
            intent.putExtra("productModel", product);
            // Products always carry the search flag, whether or not the fragment was opened with
            // passed data.
            intent.putExtra("search", true);
            break;

        case 5:
            // 展会库
            ExhibitionAdapter exhibitionAdapter = (ExhibitionAdapter) listAdapter;
            Expo exhibition = exhibitionAdapter.getItem(position);

            intent = new Intent(getActivity(), ExpoDetialActivity.class);
            intent.putExtra("expoModel", exhibition);
            break;

        default:
            intent = null;
            break;
        }
        // Opening with passed data marks every detail screen as coming from a search.
        if (mDataInBundle != null) intent.putExtra("search", true);

        startActivity(intent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        // Pending image loads are stopped early and the cache is flushed while paused. onResume
        // clears the flag.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        mImageFetcher.setExitTasksEarly(false);

        // The null check covers an unknown type_id, for which no adapter was built.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
