/*
 * Builds a search form whose middle section depends on the root menu's type_id: a category bar for
 * 1, 2 and 4, a supply/demand radio group for 3, and a category bar plus start and end date bars
 * for 5. The search button or keyboard action calls search(), which checks the input, starts one
 * search task with this fragment as its result listener, and shows the loading view. Results
 * arrive in refreshData, which opens SearchResultActivity and hides the loading view after a
 * delay; onConnectionFailed restores the form at once. Tapping the category bar goes through
 * handleSearchClick, which opens a category dialog from local rows or first loads them with a task
 * that calls back into taskCallBack. Arguments set by newInstance are read in onAttach and must
 * hold a menu, because onCreateView dereferences mTypeMenu.
 */
package cn.ixritia.mmi.facade608.ui.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.ChildMenuDao;
import cn.ixritia.mmi.facade608.db.ProductDao;
import cn.ixritia.mmi.facade608.model.ChildMenu;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.task.MenuChildTask;
import cn.ixritia.mmi.facade608.task.ProductTypeTask;
import cn.ixritia.mmi.facade608.task.search.CompanySearch;
import cn.ixritia.mmi.facade608.task.search.ExpoSearch;
import cn.ixritia.mmi.facade608.task.search.NewsSearch;
import cn.ixritia.mmi.facade608.task.search.OfferSearch;
import cn.ixritia.mmi.facade608.task.search.ProductSearch;
import cn.ixritia.mmi.facade608.ui.activity.SearchResultActivity;
import cn.ixritia.mmi.facade608.ui.dialog.DatePickerFragment;
import cn.ixritia.mmi.facade608.ui.listener.OnSearchResultListener;
import cn.ixritia.mmi.framework.util.TimeUtil;
import cn.ixritia.mmi.framework.view.RedLoadingView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * <p>Description: 搜索主表面,包括搜索上部分拼接,如选择供求,选择分类等 </p>
 *
 */
public class SearchFragment extends Fragment implements View.OnClickListener,OnSearchResultListener {

	// 类型根菜单
	private MainMenu mTypeMenu;
	// 被选中的分类二级菜单
	private ChildMenu mCurrentChildMenu;
	// 被选中的企业产品分类
	private Product mCurrentProductType;
	/**
	 * Bound only for type ids 1, 2, 4 and 5; stays null for 3, so writers must check it.
	 */
	private TextView category; 				// 被选中的分类二级菜单 名称
	/**
	 * exStart and exEnd are bound only for type id 5, and only search's type 5 branch reads them.
	 */
	private TextView exStart;					// 展会的开始日期
	private TextView exEnd;	 				// 展会的结束日期
	private EditText field;
	/**
	 * Shown and hidden as a pair with mLinearLayout, so only one of the two is visible at a time.
	 */
	private RedLoadingView mLoadingView;
	private LinearLayout mLinearLayout;
	/**
	 * Bound only for type id 3.
	 */
	private RadioGroup mRadioGroup; 			// 供求的单选择按钮组
	/**
	 * Shared by the category bar and both date bars; any id other than the two date bars is
	 * treated as a category bar tap.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.start_bar:
				new DatePickerFragment(exStart).show(getActivity().getSupportFragmentManager(), "datePicker");
				break;
			case R.id.end_bar:
				new DatePickerFragment(exEnd).show(getActivity().getSupportFragmentManager(), "datePicker");
				break;

			default:
				SearchFragment.this.handleSearchClick(false);
				break;
			}
		}
	};
	
	private String mTitle;
	private int mPosition;

	/**
	 * For type id 4 the categories are product types from ProductDao; for other types they are
	 * child menus whose parent is mTypeMenu.s_id. If rows exist the dialog opens; if not, a task
	 * loads them and calls taskCallBack, which passes true so an empty result shows a toast
	 * instead of starting the task again.
	 */
	private void handleSearchClick(boolean fromTaskCallBack){
		Cursor cursor;
		if(mTypeMenu.type_id != 4) {
			cursor = new ChildMenuDao().getMenuChildCursorByPid(mTypeMenu.s_id);
		}else{
			cursor = new ProductDao().getProductTypeCursor();
		}
		
		if(cursor.getCount() > 0){
			if(mTypeMenu.type_id != 4) {
				AppContext.getAppContext().getMainActivity().showCategoryDialog(SearchFragment.this, false, mTypeMenu.s_id);
			}else{
				AppContext.getAppContext().getMainActivity().showCategoryDialog(SearchFragment.this,  true, mTypeMenu.s_id);
			}
		}else{
			if(fromTaskCallBack){
				Toast.makeText(getActivity(), R.string.error_no_category, Toast.LENGTH_SHORT).show();
			}else{
				if(mTypeMenu.type_id != 4) {
					new MenuChildTask(SearchFragment.this, mTypeMenu).execute();
				}else{
					new ProductTypeTask(SearchFragment.this).execute();
				}
			}
		}
		// Reached on every branch, since the cursor is only needed for its row count.
		cursor.close();
	}
	
	/**
	 * 获得search Fragment实例
	 * @param position				主菜单pager的哪个位置
	 * @param menu					主菜单
	 */
	public static SearchFragment newInstance(int position, MainMenu menu, String title){
		// The bundle keys must match those read in onAttach.
		SearchFragment fragment = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putParcelable("menu", menu);
		bundle.putString("title", title);
		fragment.setArguments(bundle);
		
		return fragment;
	}

	/**
	 * 搜索,需要根据不同的拼接UI,不同的查询请求
	 */
	private void search(){
		// Trimmed, so a keyword of only spaces counts as empty.
		String keyword = field.getText().toString().trim();
		// -1 means no category; a selection whose p_id is -2 also counts as none, so choosing such
		// an entry leaves cid at -1.
		long cid = -1;
		// 选择二级分类后
		if(mCurrentChildMenu != null && mCurrentChildMenu.p_id != -2){
			cid = mCurrentChildMenu.s_id;
		}else if(mCurrentProductType != null && mCurrentProductType.p_id != -2){
			cid = mCurrentProductType.s_id;
		}
		
		// For exhibitions the empty check looks only at the child menu, and the date period must
		// also pass validPeriod before the task starts.
		if(mTypeMenu.type_id == 5){
			if("".equals(keyword) && (mCurrentChildMenu == null || mCurrentChildMenu.p_id == -2) ){
				Toast.makeText(getActivity(), R.string.error_no_keyword, Toast.LENGTH_SHORT).show();
			}else{
				String start = exStart.getText().toString();
				String end = exEnd.getText().toString();
				if(validPeriod(start, end)){
					new ExpoSearch(getActivity(), this, cid, -1, start, end, keyword).execute();
					showOrHideLoadingView();
				}
				
			}
		} else if(mTypeMenu.type_id == 3){
			// A checked radio button counts as a filter, so with supply or demand chosen an empty
			// keyword is allowed.
			int type = 0; // 0:供求都查询
			switch (mRadioGroup.getCheckedRadioButtonId()) {
				case R.id.r_btn_supply:{ type = 1; break;}	// 供给
				case R.id.r_btn_demand:{type = 2; break;}
				default: ;
			}
			if("".equals(keyword) && type == 0){
				Toast.makeText(getActivity(), R.string.error_no_keyword, Toast.LENGTH_SHORT).show();
			}else{
				new OfferSearch(getActivity(), this, type, -1, keyword).execute();
				showOrHideLoadingView();
			}
		} else {
			// Types 1, 2 and 4 need a keyword or a category; an unknown type id falls to the
			// default and starts nothing, so the loading view is not shown.
			if("".equals(keyword) && cid == -1){
				Toast.makeText(getActivity(), R.string.error_no_keyword, Toast.LENGTH_SHORT).show();
			} else {
				switch (mTypeMenu.type_id) {
				case 1:{
							new CompanySearch(getActivity(), this, cid, -1, keyword).execute();
							showOrHideLoadingView();
							break;
						}
				case 2:{
							new NewsSearch(getActivity(), this, cid, -1, keyword).execute();
							showOrHideLoadingView();
							break;
						}
				case 4:{
							// Passes the product type's s_id whenever one is set, without the p_id
							// check used for cid.
							new ProductSearch(getActivity(), this, 
									mCurrentProductType != null ? mCurrentProductType.s_id : -1, -1, keyword).execute();
							showOrHideLoadingView();
							break;
						}
				default: break;
				}
			}
		}
		
	}

	/**
	 * A toggle, not a setter: each task start calls it once and refreshData calls it again later,
	 * so the two calls must stay paired.
	 */
	private void showOrHideLoadingView() {
		if(mLoadingView.getVisibility() != View.VISIBLE){
			mLinearLayout.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
		}else{
			mLinearLayout.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 验证展会开始与结束时间
	 */
	private boolean validPeriod(String start, String end){
		// Both strings use the yyyy-MM-dd pattern; after() is strict, so a start and end on the
		// same day pass.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			if(sdf.parse(start).after(sdf.parse(end))){
				Toast.makeText(getActivity(), R.string.error_end_before_start, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		} catch (ParseException e) {
			// Any text that does not parse, such as an empty label, gives a toast and blocks the
			// search.
			Toast.makeText(getActivity(), R.string.error_sdf_parse, Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	/**
	 * 中间栏发生了改变(用户选择了新的分类二级菜单)
	 * @param childMenu
	 */
	public void changeCategory(ChildMenu childMenu) {
		// The child menu and product type selections exclude each other, so search sees at most
		// one of them.
		mCurrentChildMenu = childMenu;
		mCurrentProductType = null; // 选择了二级菜单,去掉企业产品分类
		if(childMenu != null && category != null){
			category.setText(childMenu.name);
		}
	}

	/**
	 * 中间栏发生了改变(用户选择了新的企业产品分类)
	 * 
	 */
	public void changeCategory(Product productType) {
		mCurrentProductType = productType;
		mCurrentChildMenu = null; // 选择了企业产品分类,去掉二级菜单
		if(productType != null && category != null){
			category.setText(productType.name);
		}
	}

	public int getPosition() {
		return mPosition;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Without arguments the fields fall back to -1, null and an empty title; a null menu would
		// then fail in onCreateView.
		mPosition = getArguments() != null ? getArguments().getInt("position") : -1;
		mTypeMenu = getArguments() != null ? getArguments().getParcelable("menu") : null;
		mTitle = getArguments() != null ? getArguments().getString("title") : "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:{
			search();
			break;
		}
		default:break;
		}
	}

	@Override
	public void onConnectionFailed() {
		// Unlike showOrHideLoadingView, this only restores the form and never shows the loading
		// view.
		if(mLoadingView.getVisibility() == View.VISIBLE){
			mLinearLayout.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout root must be a RelativeLayout, since the loading view is added to it by cast.
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.linear_search);
		
		// Laid over the whole form, centred and hidden until a search starts.
		mLoadingView = new RedLoadingView(getActivity(), getResources().getColor(R.color.progress_bar_color));
		mLoadingView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		((RelativeLayout)view).addView(mLoadingView, params);
		
		LinearLayout llayout = (LinearLayout) view.findViewById(R.id.container_middle);
		field = (EditText) view.findViewById(R.id.search_field);
		field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft keyboard actions arrive with a null event; a hardware Enter sends both down
				// and up, and only the down starts a search. Returning true consumes the action
				// either way.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) // 硬键盘回车的抬起不再搜索
					search();
				return true;
			}
		});
		view.findViewById(R.id.btn_search).setOnClickListener(this);
		View containerView = null;
		switch (mTypeMenu.type_id) {
		case 1:
		case 2:
		case 4: {	// 企业 新闻 企业产品
			// Inflated without a parent; its width and height are supplied when it is added to the
			// container below.
			containerView = inflater.inflate(R.layout.search_category_bar, null);
			category = (TextView) containerView.findViewById(R.id.category_name);
			containerView.setOnClickListener(listener);
			break;
		}
		case 3:{	// 供求
			containerView = inflater.inflate(R.layout.radio_group_supply_demand, null);
			mRadioGroup = (RadioGroup) containerView;
			break;
		}
		case 5:{	// 展会
			containerView = inflater.inflate(R.layout.middle_search_exhibition, null);
			View categoryBar = containerView.findViewById(R.id.category_bar);
			categoryBar.setOnClickListener(listener);
			category = (TextView) categoryBar.findViewById(R.id.category_name);
			// Both dates start as today, so an untouched period passes validPeriod.
			String today = TimeUtil.currentLocalDateString();
			View startBar = containerView.findViewById(R.id.start_bar);
			startBar.setOnClickListener(listener);
			// Each date bar reuses the category bar layout, so the chosen date sits in the
			// category_name view and DatePickerFragment writes into it.
			exStart = (TextView) startBar.findViewById(R.id.category_name);
			((TextView)startBar.findViewById(R.id.category_hint)).setText(getResources().getString(R.string.start_time));
			exStart.setText(today);
			View endBar = containerView.findViewById(R.id.end_bar);
			endBar.setOnClickListener(listener);
			exEnd = (TextView) endBar.findViewById(R.id.category_name);
			((TextView)endBar.findViewById(R.id.category_hint)).setText(getResources().getString(R.string.end_time));
			exEnd.setText(today);
			break;
		}
		default: break;
		}
		if(containerView != null){
			llayout.addView(containerView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		return view;
	}

	/**
	 * 内容刷新
	 */
	@Override
	public void refreshData(ArrayList<Parcelable> data, long type, String key) {
		// Non-exhibition results carry no dates, so the period extras are passed as null.
		refreshData(data, type, key, null, null);
	}
	
	@Override
	public void refreshData(ArrayList<Parcelable> data, long type, String key, String start, String end) {
		// CLEAR_TOP keeps repeated searches from stacking result activities on top of one another.
		Intent intent = new Intent(getActivity(), SearchResultActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("cn.ixritia.mmi.facade608.title", mTitle);
		// The task's long type is narrowed to int for the result activity.
		intent.putExtra("search_type", (int)type);
		intent.putExtra("key", key);
		intent.putExtra("menu", mTypeMenu);
		// The period extras are added only for exhibitions.
		if(mTypeMenu.type_id == 5){
			intent.putExtra("expo_start", start);
			intent.putExtra("expo_end", end);
		}
		intent.putParcelableArrayListExtra("data", data);
		startActivity(intent);
		// 必须得延缓一点时间,才能保证Loading效果被看到
		getView().postDelayed(new Runnable(){
			@Override
			public void run() {
				showOrHideLoadingView();
			}
		}, 1200);
	}
	
	/**
	 * 为异步任务准备的回调函数
	 */
	public void taskCallBack(){
		// Runs after a category loading task; passing true makes an empty result show a toast
		// instead of loading again.
		handleSearchClick(true);
	}
	
}
