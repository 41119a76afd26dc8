/*
 * Unpacks the search request carried by the launching intent and shows its results by adding a
 * single SearchResultFragment over the activity's content area, with no layout of its own.
 */
package cn.ixritia.mmi.facade608.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.ui.activity.fragment.SearchResultFragment;

public class SearchResultActivity extends FragmentActivity {
	private final static String TAG = "SearchResultActivity";
	private MainMenu mMainMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// The "menu" extra must be present, because its type_id is read without a null check.
		mMainMenu = i.getParcelableExtra("menu");
		SearchResultFragment frag;
		if (mMainMenu.type_id == 5) {
			// 展会的index
			String title = i.getStringExtra("cn.ixritia.mmi.facade608.title");
			String key = i.getStringExtra("key");
			String start = i.getStringExtra("expo_start");
			String end = i.getStringExtra("expo_end");
			// An absent "search_type" extra yields -1.
			int type = i.getIntExtra("search_type", -1);
			// Only this branch forwards the expo start and end extras, using the longer factory.
			frag = SearchResultFragment.newInstance(title, type, key, start, end,
					mMainMenu, i.getParcelableArrayListExtra("data"));
		} else {
			String title = i.getStringExtra("cn.ixritia.mmi.facade608.title");
			String key = i.getStringExtra("key");
			int type = i.getIntExtra("search_type", -1);
			frag = SearchResultFragment.newInstance(title, type, key, mMainMenu,
					i.getParcelableArrayListExtra("data"));
		}
		FragmentTransaction tran = getSupportFragmentManager()
				.beginTransaction();
		// Added under TAG into android.R.id.content, so no setContentView call is needed.
		tran.add(android.R.id.content, frag, TAG);
		tran.commit();
	}
}
