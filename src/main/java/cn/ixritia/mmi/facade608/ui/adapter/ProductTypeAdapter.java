/*
 * Binds product types from a database cursor into rows of icon and name, converting the cursor's
 * current row to a Product both for display and for getItem; images come from the hosting
 * activity's loader.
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
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.ui.activity.ProductTypeActivity;

public class ProductTypeAdapter extends CursorAdapter {

	private ProductTypeActivity activity;

	public ProductTypeAdapter(ProductTypeActivity activity, Cursor cursor) {
		super(activity, cursor);
		this.activity = activity;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		Product product = Product.toProductType(cursor);

		ImageView img = (ImageView) view.findViewById(R.id.icon);
		Bitmap bitmap = null;
		// The loader is fetched from the activity on every bind; a null bitmap falls back to the
		// loading placeholder.
		bitmap = activity.initImageLoader().loadImage(product.listImg, this);
		if (bitmap != null)
			img.setImageBitmap(bitmap);
		else {
			img.setImageResource(R.drawable.square_default_loading);
		}

		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(product.name);

	}

	@Override
	public Product getItem(int position) {
		// Moving the shared cursor changes its current row; a null cursor or an unreachable
		// position returns null.
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToPosition(position))
			return Product.toProductType(cursor);
		else
			return null;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.layout_product_type_item, null);
	}

}
