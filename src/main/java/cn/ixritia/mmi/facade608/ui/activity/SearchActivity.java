/*
 * Supplies a tabbed pager of search pages whose page count follows mDynamic, reusing fragments the
 * fragment manager has already attached. Each attached fragment is recorded as a weak reference in
 * onAttachFragment, and getFragment searches those records by position before it creates a fresh
 * SearchFragment. SearchPagerAdapter routes getItem through getFragment and reads the same records
 * in getItemPosition to decide whether a page's fragment must be rebuilt.
 */
package cn.ixritia.mmi.facade608.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.ui.activity.fragment.FavouritesFragment;
import cn.ixritia.mmi.facade608.ui.activity.fragment.SearchFragment;
import cn.ixritia.mmi.facade608.ui.base.BaseTabActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseTabActivity {
	private PagerAdapter mAdapter;
	/**
	 * Weak references mean the list does not keep detached fragments alive; cleared entries are
	 * pruned lazily by getFragmentByPosition.
	 */
	private List<WeakReference<Fragment>> fragList = new ArrayList<WeakReference<Fragment>>();

	// Returns the last attached fragment that still exists for the given position
	private Fragment getFragmentByPosition(int position) {
		Fragment frag = null;
		// Iterates over a copy because entries whose fragment has been collected are removed from
		// fragList inside the loop.
		for (WeakReference<Fragment> wf : new ArrayList<WeakReference<Fragment>>(fragList)) {
			Fragment f = wf.get();
			if (f != null) {
				// There is no break, so if several live fragments report the same position, the
				// one attached most recently wins.
				if (f instanceof SearchFragment
						&& ((SearchFragment) f).getPosition() == position) {
					frag = f;
				} else if ((f instanceof FavouritesFragment)
						&& ((FavouritesFragment) f).getPosition() == position) {
					frag = f;
				}
			} else {
				fragList.remove(wf);
			}
		}
		return frag;
	}

	@Override
	public Fragment getFragment(int position) {
		Fragment frag = getFragmentByPosition(position);
		if (frag == null) {
			frag = SearchFragment.newInstance(position,
					mDynamic.get(position), mTitle);
		}
		return frag;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		fragList.add(new WeakReference<Fragment>(fragment));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.show_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.show_right_text).setVisibility(View.INVISIBLE);
		mAdapter = new SearchPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
	}

	public class SearchPagerAdapter extends FragmentStatePagerAdapter {

		public SearchPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mDynamic.size();
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}

		@Override
		public int getItemPosition(Object object) {
			int pS = POSITION_UNCHANGED;
			if (object instanceof SearchFragment) {
				int pos = ((SearchFragment) object).getPosition();
				// Looks up fragList by list index, not by the position a fragment reports. If the
				// fragment stored there is of another class, the page gets POSITION_NONE so the
				// pager recreates it; otherwise, including when the reference is cleared, it stays
				// put.
				Fragment wf = fragList.get(pos).get();
				if (wf != null) {
					if (wf instanceof SearchFragment) {
						pS = POSITION_UNCHANGED;
					} else {
						pS = POSITION_NONE;
					}
				}
			} else if (object instanceof FavouritesFragment) {
				int pos = ((FavouritesFragment) object).getPosition();
				Fragment wf = fragList.get(pos).get();
				if (wf != null) {
					if (wf instanceof FavouritesFragment) {
						pS = POSITION_UNCHANGED;
					} else {
						pS = POSITION_NONE;
					}
				}
			}
			return pS;
		}
	}

}
