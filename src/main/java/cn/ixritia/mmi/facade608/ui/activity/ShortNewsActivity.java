/*
 * Lists short news items from a local database cursor and requests further pages through
 * ShortNewsTask as the user scrolls to the end. initPageView starts a first request for 40 items.
 * Each finished request calls taskCallBack, which requeries the cursor and decides whether paging
 * may continue. isLoading is shared by the scroll listener, nextPage and taskCallBack, so a new
 * page is requested only while no request is marked pending. Each row scales its image to the
 * screen width and has a share button.
 */
package cn.ixritia.mmi.facade608.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.MainMenuDao;
import cn.ixritia.mmi.facade608.db.ShortNewsDao;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.model.ShortNews;
import cn.ixritia.mmi.facade608.task.ShortNewsTask;
import cn.ixritia.mmi.facade608.ui.base.BaseActivity;
import cn.ixritia.mmi.facade608.ui.view.InfiniteViewPager;
import cn.ixritia.mmi.framework.cache.ImageLoader;
import cn.ixritia.mmi.framework.util.DateUtil;
import cn.ixritia.mmi.framework.util.TimeUtil;
import cn.ixritia.mmi.framework.view.RedLoadingView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ShortNewsActivity extends BaseActivity implements
		View.OnClickListener {
	private RedLoadingView loadingView;
	/**
	 * True while a page request is outstanding, or once a short page has marked the end; it stops
	 * the scroll listener from requesting another page.
	 */
	private boolean isLoading = false;
	private LinearLayout layout;
	private LayoutInflater inflater;
	private Cursor mData;
	static class ViewHold {
		TextView tx;
		ImageView img;
		TextView dateTime;
		ImageButton share;
	}

	class ShortNewsAdapter extends CursorAdapter {
		SimpleDateFormat format;

		public ShortNewsAdapter(Context context, Cursor c) {
			super(context, c);
			imageLoader = new ImageLoader(AppContext.getAppContext()
					.getImagePrefix(), AppContext.getAppContext()
					.getImageSavePath());
			// Uses the English locale, so day and month names are spelled in English whatever the
			// device locale.
			format = new SimpleDateFormat("EEEE, MMMM dd, yyyy", new Locale(
					"en"));
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final ImageView img = (ImageView) view.findViewById(R.id.short_img);
			TextView text = (TextView) view.findViewById(R.id.content);
			TextView timeView = (TextView) view
					.findViewById(R.id.short_news_time);
			ImageButton share = (ImageButton) view
					.findViewById(R.id.share_button);
			final ShortNews shortNews = new ShortNews(cursor);
			// Passes the activity's adapter field to the loader; when null comes back, bindView
			// falls back to a placeholder size.
			Bitmap bitmap = imageLoader.loadImage(shortNews.img, adapter);
			float width = 0;
			float height = 0;
			if (bitmap != null) {
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			} else {
				width = screenWidth;
				height = (float) (screenWidth / 2.0);
			}
			// Keeps the image's aspect ratio at screenWidth. A 400x300 bitmap with screenWidth 696
			// gives 300 * 696 / 400 = 522; with no bitmap the height becomes screenWidth / 2, a
			// 2:1 placeholder.
			int imgHeight = (int) (height * screenWidth / width);
			img.setLayoutParams(new RelativeLayout.LayoutParams((int) screenWidth, imgHeight));
			if (bitmap != null) {
				img.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
			text.setText(shortNews.content);
			timeView.setText(format.format(shortNews.time));
			share.setBackgroundResource(R.drawable.share_in_page_selector);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareUtil(shortNews);
				}
			});
		}

		private float screenWidth;

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_short_news,
					null);
			return view;

		}

		@Override
		public ShortNews getItem(int position) {
			// Moves the activity's shared mData cursor, the same one the adapter reads. An
			// out-of-range position, such as -1 on an empty list, returns null.
			if (mData.moveToPosition(position)) {
				return new ShortNews(mData);
			} else {
				return null;
			}
		}

		{
			// Runs before the constructor body, so screenWidth is ready for bindView; it is the
			// display width minus 24 pixels.
			screenWidth = getResources().getDisplayMetrics().widthPixels - 24;
		}
	}

	protected InfiniteViewPager mPager;
	private ShortNewsAdapter adapter;
	private TextView title;
	private ListView listview;
	private ImageLoader imageLoader;
	private ShortNewsTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainMenu model = getIntent().getParcelableExtra("pageModel");
		inflater = getLayoutInflater();
		layout = (LinearLayout) inflater
				.inflate(R.layout.activity_flash_news, null);
		setContentView(layout);
		listview = (ListView) findViewById(R.id.listview);
		findViewById(R.id.show_left).setOnClickListener(this);
		title = (TextView) findViewById(R.id.text_title);
		// Without a pageModel extra, the title comes from the type 6 main menu entry and falls
		// back to a fixed string.
		if (model == null) {
			MainMenu mainMenu = new MainMenuDao()
					.getMainMenubyTypeId(6);
			if (mainMenu != null) {
				title.setText(mainMenu.name);
			} else {
				title.setText("短讯");
			}
		} else {
			title.setText(model.name);
		}
		initPageView();
		setNodataView();
	}

	private void setNodataView() {
		ImageView view=new ImageView(this);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		view.setImageResource(R.drawable.nodata_bg);
		LinearLayout layout=new LinearLayout(this);
		layout.setGravity(Gravity.CENTER);
		layout.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The ImageView, not its wrapper, is the ListView's empty view, so the ListView toggles
		// the image with the adapter's emptiness while the centered wrapper fills the list's
		// parent.
		view.setVisibility(View.GONE);
		((ViewGroup)listview.getParent()).addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		listview.setEmptyView(view);
	}

	private void initPageView() {
		mData = new ShortNewsDao().getShortNews();
		// The activity deactivates, requeries and closes the cursor along with its own lifecycle.
		startManagingCursor(mData);
		if (mData.getCount() == 0) {
			addLoading();
		}
		adapter = new ShortNewsAdapter(this, mData);
		listview.setAdapter(adapter);
		// Set the OnScrollListener
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last item is visible. With an empty list both sides are 0,
				// getItem(-1) returns null, and nextPage does nothing.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& !isLoading) {
					// load next page
					ShortNews last = adapter.getItem(adapter.getCount() - 1);
					nextPage(last);
				}
			}
		});
		task = new ShortNewsTask(this);
		task.execute("0", String.valueOf(40));
		isLoading = true;
	}

	public void taskCallBack(int size) {
		removeLoadingView();
		// Only a full page, meaning a positive multiple of 20 such as 20 or 40, re-enables paging.
		// A count like 13 or 0 leaves isLoading true, so no further page is requested.
		if (size > 0 && (size % 20 == 0)) {
			isLoading = false;
		}
		// Re-runs the query so the list reflects the current database rows.
		adapter.getCursor().requery();
	}

	private void nextPage(ShortNews model) {
		if (model != null) {
			task = new ShortNewsTask(this);
			task.execute(String.valueOf(model.newsId),
					String.valueOf(20));
			isLoading = true;
			addLoading();
		}
	}

	private void shareForWeiBoUtil(ShortNews model) {
		String sText = model.content
				+ " "
				+ TimeUtil.currentLocalCNDateString()
				+ ","
				+ DateUtil.getWeekDay()
				+ "--分享来自客户端 Android版";
		String path = model.img;
		// Takes the last path segment of img, slash included, and appends ".tmp". An img ending in
		// "/pic.jpg" gives the save path plus "/pic.jpg.tmp". img must contain a slash, or
		// substring(-1) throws.
		String imagePath = AppContext.getAppContext().getImageSavePath()
				+ path.substring(path.lastIndexOf("/")) + ".tmp";
		share(sText, imagePath);
	}

	private void shareUtil(ShortNews news) {
		shareForWeiBoUtil(news);
	}

	/**
	 * 添加载入界面
	 */
	private void addLoading() {
		// Created once and placed centered over the content with addContentView; later calls only
		// make it visible again.
		if (loadingView == null) {
			loadingView = new RedLoadingView(this,
					getResources().getColor(R.color.progress_bar_color));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			addContentView(loadingView, params);
		} else {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void removeLoadingView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left:
			AppContext.getAppContext().getMainActivity().showLeft();
			break;
		}
	}
}
