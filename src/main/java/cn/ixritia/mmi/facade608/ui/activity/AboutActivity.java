package cn.ixritia.mmi.facade608.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.ixritia.mmi.facade608.ui.activity.fragment.AboutFragment;

/**
 * 关于我们
 *
 */
public class AboutActivity extends FragmentActivity {
	private final static String TAG = "AboutActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {// 重建时系统已恢复原Fragment
			AboutFragment frag = new AboutFragment();
			frag.setArguments(getIntent().getExtras());
			FragmentTransaction tran = getSupportFragmentManager()
					.beginTransaction();
			tran.add(android.R.id.content, frag, TAG);
			tran.commit();
		}
	}
}
