/*
 * Binds product rows from a cursor to list items. bindView turns the current row into a Product
 * and fills in the image, name, summary, price and a VIP mark, and getItem reads a Product at a
 * position from the adapter's current cursor. Pictures come from the ProductListActivity's image
 * loader, with the square loading picture as fallback. The currency prefix is read once in the
 * constructor.
 */
package cn.ixritia.mmi.facade608.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.ui.activity.ProductListActivity;

import java.math.BigDecimal;

public class ProductListAdapter extends CursorAdapter {

	private ProductListActivity activity;
	private String RMB;

	/**
	 * flags同CursorAdapter，0表示不自动requery（由ProductListActivity自己requery）
	 */
	public ProductListAdapter(ProductListActivity activity, Cursor cursor,
			int flags) {
		super(activity, cursor, flags);
		this.activity = activity;
		RMB = activity.getString(R.string.RMB);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		Product product = Product.toProductList(cursor);

		ImageView img = (ImageView) view.findViewById(R.id.product_img);
		Bitmap bitmap = null;
		bitmap = activity.initImageLoader().loadImage(product.listImg, this);
		if (bitmap != null)
			img.setImageBitmap(bitmap);
		else {
			img.setImageResource(R.drawable.square_default_loading);
		}

		TextView name = (TextView) view.findViewById(R.id.name);
		TextView summary = (TextView) view.findViewById(R.id.summary);
		TextView price = (TextView) view.findViewById(R.id.price);

		name.setText(product.name);
		summary.setText(product.summary);

		// Price text is trimmed and rounded half up to two places. For example, " 12.345" gives
		// 12.35 and shows as the prefix plus "12.35", while 12.30 shows as "12.3" because the
		// double drops the trailing zero. Null, unparsable, zero or negative prices hide the view.
		double dprice = 0;
		if (product.price != null) {
			try {
				dprice = new BigDecimal(product.price.trim()).setScale(2,
						BigDecimal.ROUND_HALF_UP).doubleValue();
			} catch (NumberFormatException e) {
				dprice = 0;
			}
		}
		if (dprice > 0) {
			price.setVisibility(View.VISIBLE);
			price.setText(RMB + String.valueOf(dprice));
		} else
			price.setVisibility(View.GONE);

		View vip = view.findViewById(R.id.is_vip);
		// The VIP mark is optional in the layout; when present, it shows only for isVip 1.
		if (vip != null)
			vip.setVisibility(product.isVip == 1 ? View.VISIBLE : View.GONE);

	}

	@Override
	public Product getItem(int position) {
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToPosition(position))
			return Product.toProductList(cursor);
		else
			return null;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.layout_product_list_item, null);
	}

}
