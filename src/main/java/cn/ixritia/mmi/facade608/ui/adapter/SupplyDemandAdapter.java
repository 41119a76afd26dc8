/*
 * Backs a list of supply and demand offers, each row showing the title, the company name and a
 * label picked by the offer's type. Rows are recycled through a holder kept in the row's tag, and
 * setData replaces the list and notifies the view.
 */
package cn.ixritia.mmi.facade608.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.model.OfferInfo;

import java.util.List;

/**
 * 收藏夹与搜索结果中的供求信息列表
 */
public class SupplyDemandAdapter extends BaseAdapter {
	private Context mContext;
	private List<OfferInfo> mData;

	public SupplyDemandAdapter(Context context, List<OfferInfo> datas) {
		this.mContext = context;
		this.mData = datas;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	public List<OfferInfo> getData() {
		return mData;
	}

	@Override
	public OfferInfo getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row inflates the layout and caches its three views in a holder stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.item_supply_demand, null);

			holder.label = (ImageView) convertView.findViewById(R.id.label);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getItem returns null only when the list is null, and getCount is then 0, so no row is
		// requested.
		OfferInfo item = getItem(position);
		holder.title.setText(item.title);
		holder.content.setText(item.companyName);
		// 类型：1 供应（商家优惠），2 求购（买家求购）
		if (item.type == 1) {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setImageResource(R.drawable.supply);
		} else if (item.type == 2) {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setImageResource(R.drawable.demand);
		} else {
			holder.label.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setData(List<OfferInfo> datas) {
		this.mData = datas;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView label;
		TextView title;
		TextView content;
	}

}
