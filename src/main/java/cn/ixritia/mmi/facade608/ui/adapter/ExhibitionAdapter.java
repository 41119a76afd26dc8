/*
 * A list-backed adapter for exhibitions. Each row shows the title, a description built from the
 * start date, end date and area, a status label, and a thumbnail. getExpoContent returns the
 * description and also sets stateRes as a side effect, so getView reads stateRes right after
 * calling it for the same item. Thumbnails go through the shared ImageFetcher, and only when the
 * image prefix plus listImg forms a web URL.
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
import cn.ixritia.mmi.facade608.model.Expo;
import cn.ixritia.mmi.framework.util.StringUtil;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageFetcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExhibitionAdapter extends BaseAdapter {
	private Context mContext;
	private List<Expo> mData;
	private ImageFetcher mImageFetcher;
	/**
	 * The status drawable from the latest getExpoContent call. It stays 0 when the times fail to
	 * parse.
	 */
	private int stateRes;

	public ExhibitionAdapter(ImageFetcher imageFetcher, Context context,
			List<Expo> datas) {
		this.mImageFetcher = imageFetcher;
		this.mContext = context;
		this.mData = datas;
	}
	/**
	 * 生成页面中展览会的内容,如果转换时间的时候失败,则返回null
	 */
	private String getExpoContent(Expo model){
		String content = null;
		String format = mContext.getResources().getString(R.string.exhibition_description);
		// Both times must carry an hour and minute. A date-only string throws ParseException,
		// which leaves content null. The end format keeps only the date for display.
		SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate;
		Date endDate;
		Date now = new Date(System.currentTimeMillis());
		stateRes = 0;
		try {
			startDate = startFormat.parse(model.startTime);
			endDate = startFormat.parse(model.endTime);
			// Before the start the label is pending, after the end it is finished, and otherwise,
			// including exactly at either bound, it is processing.
			if(now.before(startDate)){
				stateRes = R.drawable.ex_pending;
			}else if(now.after(endDate)){
				stateRes = R.drawable.ex_finished;
			}else{
				stateRes = R.drawable.ex_processing;
			}
			// The description resource takes three arguments in order: start date, end date and
			// area name.
			content = String.format(format, endFormat.format(startDate),endFormat.format(endDate),model.areaName);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return content;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mData != null ? mData.size() : 0;
	}

	public List<Expo> getData() {
		return mData;
	}

	@Override
	public Expo getItem(int position) {
		// A position past the end of the list throws IndexOutOfBoundsException.
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.item_exhibition, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.thumb);
			holder.label = (ImageView) convertView.findViewById(R.id.label);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Expo item = getItem(position);
		// Must come before stateRes is read below.
		String content = getExpoContent(item);
		holder.title.setText(item.title);
		if(content!=null){
			holder.content.setText(content);
		} else {
			// Clears the text on reused rows when the times can't be parsed.
			holder.content.setText("");
		}
		holder.label.setImageResource(stateRes);
		if (StringUtil.notNullAndEmpty(item.listImg)) {
			String imgUrl = AppContext.getAppContext().getImagePrefix()
					+ item.listImg;
			// Relative or bad paths are skipped, so only full web URLs reach the fetcher.
			if (Patterns.WEB_URL.matcher(imgUrl).matches())
				mImageFetcher.loadImage(imgUrl, holder.icon);
		}
		return convertView;
	}


	/**
	 * Replaces the list and redraws, so getCount and getView read the new data.
	 */
	public void setData(List<Expo> datas) {
		this.mData = datas;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView icon;
		ImageView label;
		TextView title;
		TextView content;
	}

}
