/*
 * An activity that lists the website entries of one menu page, which it reads from a local
 * database cursor and then refreshes with a background task. onCreate takes the page model from
 * the "pageModel" intent extra, sets the title, adds the empty-state view and calls initData.
 * initData opens the cursor, attaches the inner adapter, makes taps open http links, and starts
 * WebSiteTask. websiteCallBack requeries the cursor so that new rows show. The page model's
 * templet_id (1, 2 or 3) picks both the row layout and how the image is sized, so pageModel must
 * be set before any row is built.
 */
package cn.ixritia.mmi.facade608.ui.activity.website;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.NewTpyeDao;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.model.WebSiteModel;
import cn.ixritia.mmi.facade608.task.WebSiteTask;
import cn.ixritia.mmi.facade608.ui.base.BaseActivity;
import cn.ixritia.mmi.framework.cache.ImageLoader;
import cn.ixritia.mmi.framework.util.BitmapUtil;
import cn.ixritia.mmi.framework.util.StringUtil;
import cn.ixritia.mmi.framework.view.RoundImageView;

public class ListType extends BaseActivity implements View.OnClickListener {
	private MyListViewAdapter adapter;
	private ListView listview;
	/**
	 * The cursor shared by the list adapter and by getItem. Moving it in getItem also moves the
	 * adapter's row position.
	 */
	private Cursor mData;
	private NewTpyeDao dao;
	private WebSiteTask task;
	private MainMenu pageModel;

	/**
	 * An inner class, so it reads the activity's pageModel, mData, resources and layout inflater
	 * directly.
	 */
	class MyListViewAdapter extends CursorAdapter {

		ImageLoader imageLoader = new ImageLoader(AppContext.getAppContext()
				.getImagePrefix(), AppContext.getAppContext().getImageSavePath());
		// 获得屏幕的宽度
		float screenWidth = getResources().getDisplayMetrics().widthPixels;

		public MyListViewAdapter(Context context, Cursor cursor) {
			super(context, cursor);

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			TextView name = (TextView) view.findViewById(R.id.name);
			// Wraps the cursor's current row, which the base adapter has already moved to the row
			// being bound.
			WebSiteModel item = new WebSiteModel(cursor);
			Bitmap bitmap = imageLoader.loadImage(item.icon, this);
			if (bitmap != null) {
				// Template 2 stretches the image to the full screen width at a 1.78 ratio and
				// rounds its corners with radius 5. For example, a 1080px wide screen gives a
				// height of (int)(1080/1.78) = 606.
				if (pageModel.templet_id == 2) {
					RoundImageView riv = (RoundImageView) view
							.findViewById(R.id.icon);
					int height = (int) (screenWidth / 1.78f);
					LayoutParams para = new RelativeLayout.LayoutParams(
							(int) screenWidth, height);
					riv.setLayoutParams(para);
					riv.setBackgroundDrawable(new BitmapDrawable(
							BitmapUtil.toRoundCorner(bitmap, 5)));
				} else if (pageModel.templet_id == 3) {
					ImageView riv = (ImageView) view.findViewById(R.id.icon);
					// Template 3 uses a wider ratio: 1080/2.48 = 435.48, so the height is 435.
					int height = (int) (screenWidth / 2.48f);
					LayoutParams para = new RelativeLayout.LayoutParams(
							(int) screenWidth, height);
					riv.setLayoutParams(para);
					riv.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else
					((ImageView) view.findViewById(R.id.icon))
							.setImageBitmap(bitmap);
			} else {
				// With no bitmap yet, the same size is still set so the row keeps its height when
				// the image arrives. The background is cleared so a reused row doesn't show the
				// previous item's picture.
				if (pageModel.templet_id == 2) {
					RoundImageView riv = (RoundImageView) view
							.findViewById(R.id.icon);
					int height = (int) (screenWidth / 1.78f);
					LayoutParams para = new RelativeLayout.LayoutParams(
							(int) screenWidth, height);
					riv.setLayoutParams(para);
					riv.setBackgroundDrawable(null);
				} else if (pageModel.templet_id == 3) {
					ImageView riv = (ImageView) view.findViewById(R.id.icon);
					int height = (int) (screenWidth / 2.48f);
					LayoutParams para = new RelativeLayout.LayoutParams(
							(int) screenWidth, height);
					riv.setLayoutParams(para);
					riv.setBackgroundDrawable(null);
				} else {
					((ImageView) view.findViewById(R.id.icon)).setImageBitmap(null);
					((ImageView) view.findViewById(R.id.icon))
							.setBackgroundResource(R.drawable.square_default_loading);
				}
			}

			name.setText(item.title);

			// Only template 1 fills the summary view.
			if (pageModel.templet_id == 1) {
				((TextView) view.findViewById(R.id.summary))
						.setText(item.content);
			} else if (pageModel.templet_id == 1) {
				((TextView) view.findViewById(R.id.summary))
						.setText(item.content);
			}

		}

		@Override
		public WebSiteModel getItem(int position) {
			// Returns null when the position is outside the cursor's range.
			WebSiteModel websiteModel = null;
			if (mData.moveToPosition(position)) {
				websiteModel = new WebSiteModel(mData);
			}
			return websiteModel;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return initView();
		}

		/**
		 * Picks the row layout by template. Any templet_id other than 1, 2 or 3 inflates nothing
		 * and returns null.
		 */
		private View initView() {
			View view = null;
			if (pageModel.templet_id == 1)
				view = getLayoutInflater().inflate(
						R.layout.layout_website_list_type_item_0, null);
			else if (pageModel.templet_id == 2) {
				view = getLayoutInflater().inflate(
						R.layout.layout_website_list_type_item_1, null);
			} else if (pageModel.templet_id == 3) {
				view = getLayoutInflater().inflate(
						R.layout.layout_website_list_type_item_2, null);
			}
			return view;
		}

	}

	/**
	 * Must run after listview and pageModel are set in onCreate.
	 */
	private void initData() {
		dao = new NewTpyeDao();
		// Queries stored websites by the page's s_id and template id.
		mData = dao.getWebsites(pageModel.s_id, pageModel.templet_id);
		// Hands the cursor's lifecycle to the activity, which deactivates, requeries and closes it
		// with the activity's own lifecycle.
		startManagingCursor(mData);
		adapter = new MyListViewAdapter(this, mData);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WebSiteModel websiteModel = adapter.getItem(position);

				if (StringUtil.notNullAndEmpty(websiteModel.website)) {
					// Only links that start with "http" open in a viewer through ACTION_VIEW.
					// Empty or other values do nothing on tap.
					if (websiteModel.website.startsWith("http")) {
						Uri uri = Uri.parse(websiteModel.website);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				}
			}
		});
		dao = null;

		task = new WebSiteTask(this, pageModel);
		// The task takes its arguments as strings: s_id, is_outside_link, then "0".
		task.execute(pageModel.s_id + "", pageModel.is_outside_link + "", "0");
	}
	/**
	 * Requeries the adapter's cursor so rows stored since the first query appear, then defers to
	 * the base class.
	 */
	@Override
	public void websiteCallBack() {
		adapter.getCursor().requery();
		super.websiteCallBack();
		
	}

	/**
	 * Wraps a hidden no-data image in a centred LinearLayout that fills the list's parent, then
	 * makes the image the list's empty view. ListView then shows it only while the adapter has no
	 * rows. Needs listview to be found first.
	 */
	private void setNodataView() {
		ImageView iv = new ImageView(this);
		iv.setBackgroundColor(getResources().getColor(R.color.white));
		iv.setImageResource(R.drawable.nodata_bg);
		LinearLayout view = new LinearLayout(this);
		view.setGravity(Gravity.CENTER);
		view.addView(iv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iv.setVisibility(View.GONE);
		((ViewGroup) listview.getParent()).addView(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listview.setEmptyView(iv);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The show_left button opens the main activity's left menu.
		case R.id.show_left:
			AppContext.getAppContext().getMainActivity().showLeft();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before anything else, since the title, initData and every row bind use it.
		pageModel = getIntent().getParcelableExtra("pageModel");

		setContentView(R.layout.activity_web_type_list);
		listview = (ListView) findViewById(R.id.website_list);

		findViewById(R.id.show_left).setOnClickListener(this);

		((TextView) findViewById(R.id.text_title)).setText(pageModel.name);
		// Runs before initData so the empty view is in place when the adapter is attached.
		setNodataView();
		initData();
	}
}
