/*
 * Binds news rows from a database cursor to list items. newView inflates the item layout, and
 * bindView turns the current cursor row into a News and fills in the picture, title, subtitle and
 * time. The picture comes from the NewsActivity's image loader. getItem moves the cursor passed to
 * the constructor to the wanted position and reads a News from there.
 */
package cn.ixritia.mmi.facade608.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.model.News;
import cn.ixritia.mmi.facade608.ui.activity.NewsActivity;

public class NewsAdapter extends CursorAdapter {

	private NewsActivity newsActivity;
	private Cursor cursor;

	public NewsAdapter(NewsActivity newsActivity, Cursor cursor) {
		super(newsActivity, cursor);
		this.cursor = cursor;
		this.newsActivity = newsActivity;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		News news = News.toNews(cursor);

		ImageView img = (ImageView) view.findViewById(R.id.news_img);
		Bitmap bitmap = null;
		// The loader is asked with this adapter. When no bitmap comes back, the rectangular
		// loading picture is set, so a recycled row never keeps the previous row's image.
		bitmap = newsActivity.initImageLoader().loadImage(news.listImg,
				this);
		if (bitmap != null)
			img.setImageBitmap(bitmap);
		else {
			img.setImageResource(R.drawable.rectangle_default_loading);
		}

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView subTitle = (TextView) view.findViewById(R.id.sub_title);
		TextView time = (TextView) view.findViewById(R.id.time);

		title.setText(news.title);
		subTitle.setText(news.subTitle);
		time.setText(news.createTime);

	}

	@Override
	public News getItem(int position) {
		// moveToPosition fails for positions outside the cursor, and then null is returned.
		if (cursor.moveToPosition(position))
			return News.toNews(cursor);
		else
			return null;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.layout_news_item,
				null);
	}

}
