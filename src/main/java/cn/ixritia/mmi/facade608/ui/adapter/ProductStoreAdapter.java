/*
 * Backs a list of products: each row shows a thumbnail from the image loader, the name, the
 * summary and a price that appears only when it parses to a positive number. Rows are recycled
 * through a ViewHolder kept in the row's tag, and setData swaps the whole list and redraws.
 */
package cn.ixritia.mmi.facade608.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.framework.cache.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

/**
 * 收藏夹与搜索结果中的产品列表
 */
public class ProductStoreAdapter extends BaseAdapter {
	private Context mContext;
	private List<Product> mData;
	/**
	 * Built once per adapter from the app-wide image prefix and save path.
	 */
	private ImageLoader imgLoader;
	private String RMB;

	public ProductStoreAdapter(Context context, List<Product> datas) {
		this.mContext = context;
		this.mData = datas;
		imgLoader = new ImageLoader(AppContext.getAppContext().getImagePrefix(),
				AppContext.getAppContext().getImageSavePath());
		RMB = context.getString(R.string.RMB);
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	public List<Product> getData() {
		return mData;
	}

	@Override
	public Product getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.item_product, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.thumb);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Product item = getItem(position);

		// A null bitmap shows the loading placeholder, which must be set explicitly because a
		// recycled row still shows the previous item's image.
		Bitmap bitmap = imgLoader.loadImage(item.listImg, this);
		if (bitmap != null) {
			holder.icon.setImageBitmap(bitmap);
		} else
			holder.icon.setImageResource(R.drawable.square_default_loading);

		holder.title.setText(item.name);
		holder.content.setText(item.summary);

		// Price text is trimmed and rounded half-up to two places, e.g. " 12.345" gives 12.35 and
		// shows as the currency prefix plus "12.35", while "100.00" shows as "100.0". Text that
		// isn't a number, zero and negatives all hide the price; both branches set visibility
		// because the row may be recycled.
		double dprice = 0;
		if (item.price != null) {
			try {
				dprice = new BigDecimal(item.price.trim()).setScale(2,
						BigDecimal.ROUND_HALF_UP).doubleValue();
			} catch (NumberFormatException e) {
				dprice = 0;
			}
		}
		if (dprice > 0) {
			holder.price.setVisibility(View.VISIBLE);
			holder.price.setText(RMB + String.valueOf(dprice));
		} else
			holder.price.setVisibility(View.GONE);
		return convertView;
	}

	public void setData(List<Product> datas) {
		this.mData = datas;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
		TextView price;
	}

}
