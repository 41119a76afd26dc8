/*
 * A cursor adapter for ExpoActivity rows. Each shows an image from the activity's image loader, a
 * status tip chosen from TimeUtil.compareTime, a "start to end" date range, and the area name.
 * getItem rebuilds an Expo from the cursor kept at construction.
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
import cn.ixritia.mmi.facade608.model.Expo;
import cn.ixritia.mmi.facade608.ui.activity.ExpoActivity;
import cn.ixritia.mmi.framework.util.TimeUtil;

public class ExpoAdapter extends CursorAdapter {

	private ExpoActivity expoActivity;
	private Cursor cursor;

	public ExpoAdapter(ExpoActivity expoActivity, Cursor cursor) {
		super(expoActivity, cursor);
		this.cursor = cursor;
		this.expoActivity = expoActivity;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		Expo expo = Expo.toExpo(cursor);

		ImageView img = (ImageView) view.findViewById(R.id.expo_img);
		Bitmap bitmap = null;
		bitmap = expoActivity.initImageLoader().loadImage(expo.listImg,
				this);
		if (bitmap != null)
			img.setImageBitmap(bitmap);
		else {
			img.setImageResource(R.drawable.rectangle_default_loading);
		}

		ImageView tip = (ImageView) view.findViewById(R.id.tip);
		// Result 0 gives the processing tip, -1 pending, and 1 finished. Any other value hides the
		// tip.
		int ret = TimeUtil.compareTime(expo.startTime, expo.endTime);
		// Reset first because a reused row may have been hidden by an earlier bind.
		tip.setVisibility(View.VISIBLE);
		if (ret == 0) {
			tip.setBackgroundResource(R.drawable.ex_processing);
		} else if (ret == -1) {
			tip.setBackgroundResource(R.drawable.ex_pending);
		} else if (ret == 1) {
			tip.setBackgroundResource(R.drawable.ex_finished);
		} else
			tip.setVisibility(View.GONE);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView area = (TextView) view.findViewById(R.id.area);

		title.setText(expo.title);
		// Keeps the first ten characters of each time, joined by the "to" string. Either time must
		// be at least ten characters long, or substring throws.
		time.setText(expo.startTime.substring(0, 10)
				+ context.getString(R.string.to) + expo.endTime.substring(0, 10));
		area.setText(expo.areaName);

	}

	@Override
	public Expo getItem(int position) {
		// Returns null when the position is outside the cursor.
		if (cursor.moveToPosition(position))
			return Expo.toExpo(cursor);
		else
			return null;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.layout_expo_item,
				null);
	}

}
