/*
 * Builds a horizontal row of equal-width tabs, one per page of a ViewPager, and keeps the row in
 * step with the pager. The tab views come from the TabsAdapter, but how many there are comes from
 * the pager's own adapter. Tabs are built only once both setAdapter and setViewPager have been
 * called, in either order. Tapping a tab moves the pager, and the pager's page-selected callback
 * marks the matching tab. When the hosting context is the favourites activity, each page change
 * also passes the current fragment's main menu to its listener.
 */
package cn.ixritia.mmi.facade608.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ixritia.mmi.facade608.ui.activity.FavouritesActivity;
import cn.ixritia.mmi.facade608.ui.activity.SearchActivity;
import cn.ixritia.mmi.facade608.ui.activity.fragment.FavouritesFragment;
import cn.ixritia.mmi.facade608.ui.adapter.TabsAdapter;
import cn.ixritia.mmi.facade608.ui.base.BaseTabActivity;
import cn.ixritia.mmi.facade608.ui.listener.OnMenuTypeChangedListener;

import java.util.ArrayList;

/**
 * A Tabs implementation which always makes the tabs as big as the screen
 */
public class FixedTabsView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final String TAG = "com.astuetz.viewpager.extensions";

    private ArrayList<View> mTabs = new ArrayList<View>();

    private ViewPager mPager;
    private TabsAdapter mAdapter;

    private static final int ACTIVITY_TYPE_FAVOURITE = 0;
    private static final int ACTIVITY_TYPE_SEARCH = 1;

    public FixedTabsView(Context context) {
        this(context, null);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public FixedTabsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public FixedTabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * 判断当前的Activity的类型。 0：表示当前的Activity是收藏夹的
     */
    private int getActivityType() {
        // Stays -1 when the context is neither activity, so onPageSelected skips the fragment
        // notification.
        int activityType = -1;
        if (this.getContext() instanceof FavouritesActivity) {
            activityType = ACTIVITY_TYPE_FAVOURITE;
        } else if (this.getContext() instanceof SearchActivity) {
            activityType = ACTIVITY_TYPE_SEARCH;
        }
        return activityType;
    }

    private void initTabs() {
        // Clearing the views and the list first lets a later call for a new adapter or pager
        // rebuild the row instead of appending to it.
        removeAllViews();

        mTabs.clear();

        if (mAdapter != null) {
            for (int i = 0; i < mPager.getAdapter().getCount(); i++) {

                View tabView = mAdapter.getView(i);
                // Zero width with weight 1 splits the row's width evenly among the tabs.
                LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                tabView.setLayoutParams(params);
                addView(tabView);

                final int index = i;

                tabView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mPager.setCurrentItem(index);
                    }
                });

                mTabs.add(tabView);

            }

            // Marks the tab for the pager's current page, so the row shows a selection before any
            // page change arrives.
            selectTab(mPager.getCurrentItem());
        }
    }

    private void selectTab(int position) {
        // Only Button children are counted, so position indexes the Buttons alone: with children
        // Button, TextView, Button and position 1, the third child is selected and the first
        // cleared, while non-Button tabs are never marked.
        int tabIndex = 0;
        for (int i = 0; i < this.getChildCount(); i++) {
            if (getChildAt(i) instanceof Button) {
                getChildAt(i).setSelected(tabIndex == position);
                tabIndex++;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        // 假如是收藏夹的
        if (getActivityType() == ACTIVITY_TYPE_FAVOURITE) {
            // In the favourites activity the pager's adapter must be an ExamplePagerAdapter whose
            // pages are FavouritesFragments, or these casts throw ClassCastException.
            BaseTabActivity.ExamplePagerAdapter exampleAdapter = (BaseTabActivity.ExamplePagerAdapter) mPager.getAdapter();
            FavouritesFragment currentFragment = (FavouritesFragment) exampleAdapter.getItem(position);
            final OnMenuTypeChangedListener listener = currentFragment.getOnMenuTypeChangedListener();
            if (listener != null) {
                // 通知主菜单类型的更改
                listener.onMenuTypeChanged(position, currentFragment.getMainMenu());
            }

        }

    }

    public void setAdapter(TabsAdapter adapter) {
        this.mAdapter = adapter;

        if (mPager != null && mAdapter != null) {
            initTabs();
        }
    }

    public void setViewPager(ViewPager pager) {
        this.mPager = pager;

        mPager.setOnPageChangeListener(this);

        if (mPager != null && mAdapter != null) {
            initTabs();
        }
    }
}
