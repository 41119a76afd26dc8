/*
 * A cursor adapter for the ScrollType activity. Each row shows an image from the activity's image
 * loader, with a rectangle placeholder until it loads, plus the item's name and subhead. getItem
 * rebuilds a CustomTypeModel from the cursor given at construction.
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
import cn.ixritia.mmi.facade608.model.CustomTypeModel;
import cn.ixritia.mmi.facade608.ui.activity.custom.ScrollType;

public class CustomeTypeListAdapter extends CursorAdapter {

	private ScrollType scrollActivity;
	private Cursor cursor;

	public CustomeTypeListAdapter(ScrollType scrollActivity, Cursor cursor) {
		super(scrollActivity, cursor);
		// Kept so getItem can move to any position. This is the same cursor the base class starts
		// with.
		this.cursor = cursor;
		this.scrollActivity = scrollActivity;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		CustomTypeModel model = new CustomTypeModel(cursor);
		ImageView img = (ImageView) view.findViewById(R.id.icon);
		Bitmap bitmap = null;
		// The loader comes from the activity on each bind. A null bitmap leaves the placeholder in
		// place.
		bitmap = scrollActivity.initImageLoader().loadImage(model.img, this);
		if (bitmap != null)
			img.setImageBitmap(bitmap);
		else {
			img.setImageResource(R.drawable.rectangle_default_loading);
		}
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView summary = (TextView) view.findViewById(R.id.summary);

		name.setText(model.name);
		summary.setText(model.subhead);

	}

	@Override
	public CustomTypeModel getItem(int position) {
		// Returns null when the position is outside the cursor.
		if (cursor.moveToPosition(position))
			return new CustomTypeModel(cursor);
		else
			return null;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.layout_custome_scroll_list_type_item, null);
	}

}
