/*
 * Feeds a list widget with Company rows from a list held by reference. getCount and getItem read
 * that list. getView inflates each row once, keeps its views in a ViewHolder set as the row's tag,
 * and fills in the name, summary and picture. The picture address, or null, goes to the shared
 * ImageFetcher, which handles placeholders and background loading. setData replaces the list and
 * asks the widget to redraw.
 */
package cn.ixritia.mmi.facade608.ui.adapter;

import android.content.Context;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.Company;
import cn.ixritia.mmi.framework.util.StringUtil;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageFetcher;

import java.util.List;

/**
 * 收藏夹与搜索结果中的企业列表
 */
public class EnterpriseAdapter extends BaseAdapter {
	private Context mContext;
	private List<Company> mData;
	private ImageFetcher mImageFetcher;

	public EnterpriseAdapter(ImageFetcher imageFetcher, Context context,
			List<Company> datas) {
		this.mImageFetcher = imageFetcher;
		this.mContext = context;
		this.mData = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the widget can be shown before any list is set.
		return mData != null ? mData.size() : 0;
	}

	public List<Company> getData() {
		return mData;
	}

	@Override
	public Company getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so after setData the same id can point at a different company.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a fresh view is inflated and searched; a recycled one brings its ViewHolder back
		// through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.item_enterprise, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.thumb);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Company item = getItem(position);
		holder.title.setText(item.companyName);
		holder.content.setText(item.companySummary);

		String imgUrl = null;
		// listImg is a relative path appended to the app's image prefix. If the joined string
		// fails the platform's web-URL pattern, it is dropped to null, the same as an empty path.
		if (StringUtil.notNullAndEmpty(item.listImg)) {
			imgUrl = AppContext.getAppContext().getImagePrefix()
					+ item.listImg;
			if (!Patterns.WEB_URL.matcher(imgUrl).matches())
				imgUrl = null;
		}
		// 没有图片时传入null，显示默认图片
		mImageFetcher.loadImage(imgUrl, holder.icon);
		return convertView;
	}

	public void setData(List<Company> datas) {
		this.mData = datas;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
	}

}
