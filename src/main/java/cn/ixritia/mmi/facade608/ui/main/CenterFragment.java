/*
 * Holds the ViewFlipper that the main screen swaps content into. onCreateView inflates the layout
 * and keeps the flipper, and onActivityCreated then tells MainActivity the container is ready;
 * getMainContainer returns null before the view exists.
 */
package cn.ixritia.mmi.facade608.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;

/**
 * 主界面布局中间的容器,可以切换其中的内容
 */
public class CenterFragment extends Fragment {
	
	private ViewFlipper mainContainer;

	public ViewFlipper getMainContainer() {
		return mainContainer;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		MainActivity mainActivity = AppContext.getAppContext().getMainActivity();
		// This runs after onCreateView, so the flipper is already set when MainActivity is
		// notified.
		mainActivity.callAfterContainerInited();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_main_list, null);
		mainContainer = (ViewFlipper) v.findViewById(R.id.main_container);
		return v;
	}

}
