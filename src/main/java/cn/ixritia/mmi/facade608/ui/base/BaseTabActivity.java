/*
 * Tab screen that loads the main menus, minus the short-news entry, once in onCreate and shows one
 * fragment page and one tab button per entry. onCreate sets the layout, fills mDynamic, then sets
 * up the title, the pager and the tabs in that order. The tab strip is bound to mPager, so the
 * pager must exist first. Subclasses supply each page through getFragment. The left and right
 * header buttons forward to the main activity's showLeft and showRight.
 */
package cn.ixritia.mmi.facade608.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.MainMenuDao;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.ui.adapter.TabsAdapter;
import cn.ixritia.mmi.facade608.ui.view.FixedTabsView;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseTabActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Shared by both adapters: its size is the page count, and each tab label is an entry's name.
	 */
	protected List<MainMenu> mDynamic ;
	protected String mTitle ;
	protected ImageButton mBtnRight ;
	
	/**
	 * Quintic ease-out: f(t) = (t-1)^5 + 1 runs from 0 to 1 with most of the motion early, e.g. t
	 * = 0.5 gives 1 - 0.03125 = 0.96875.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1;
		}
	};
	
	private FixedTabsView mFixedTabs;
	private TabsAdapter mFixedTabsAdapter;
	protected ViewPager mPager;
	protected PagerAdapter mPagerAdapter;
	
	private void initTabs(){
		LinearLayout container = (LinearLayout) findViewById(R.id.tab_container);
		mFixedTabs = new FixedTabsView(this);
		mFixedTabs.setBackgroundColor(Color.parseColor("#3C3C3C"));
		container.addView(mFixedTabs, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mFixedTabsAdapter = new FixedTabsAdapter(this);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mPager);
	}
	
	private void initTitle(){
		// The title comes from an intent extra; if the extra is absent, mTitle is null.
		mTitle = getIntent().getStringExtra("cn.ixritia.mmi.facade608.title");
		TextView tv = (TextView)findViewById(R.id.text_title);
		tv.setText(mTitle);
	}
	
	private void initViewPager(int length){
		// ViewPager and its adapters use support library fragments, so use
		// getSupportFragmentManager.
		mPager = (ViewPager) findViewById(R.id.view_pager);
		mPagerAdapter = new ExamplePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setPageMargin(1);

		// Replaces ViewPager's private mScroller by reflection so page changes go through
		// FixedSpeedScroller with sInterpolator. If the field is missing or inaccessible, the
		// exceptions are swallowed and the pager keeps its default scroller.
		try {
			Field mScroller = null;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext(), sInterpolator);
			mScroller.set(mPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}
	
	private class FixedTabsAdapter implements TabsAdapter
	{
		private Activity mContext;
		
		public FixedTabsAdapter(Activity context)
		{
			mContext = context;
		}

		@Override
		public View getView(int position)
		{
			Button tv = (Button) mContext.getLayoutInflater().inflate(R.layout.tab_fixed, null);
			// A position past the end of mDynamic gets an unlabeled button rather than an index
			// error.
			if (position<mDynamic.size())
			{
				tv.setText(mDynamic.get(position).name);
			}
			return tv;
		}
	}
	
	public class ExamplePagerAdapter extends FragmentPagerAdapter {

		public ExamplePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mDynamic.size();
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter reuses a fragment it already holds for a position, so
			// getFragment runs only when none exists yet.
			return getFragment(position);
		}
	}
	
	public abstract Fragment getFragment(int position);
	
	public class FixedSpeedScroller extends Scroller {
		/**
		 * Both overrides replace the caller's duration with this value, which is always 0 here.
		 */
		private int mDuration = 0;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

	}
	
	private void setListener(){
		findViewById(R.id.show_left).setOnClickListener(this);
		mBtnRight = (ImageButton) findViewById(R.id.show_right);
		mBtnRight.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The ids match the two buttons registered in setListener; clicks from other views fall
		// through.
		switch (v.getId()) {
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
		setContentView(R.layout.activity_favourites);	
		// Must be loaded before initViewPager, since the pager adapter's getCount reads its size.
		mDynamic = new MainMenuDao().getMainMenusWithOutShortNews();
		initTitle();
		initViewPager(mDynamic.size());
		// Runs after initViewPager because setViewPager needs the mPager assigned there.
		initTabs();
		setListener();
	}
}
