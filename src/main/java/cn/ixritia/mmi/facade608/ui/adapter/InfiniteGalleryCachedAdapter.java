/*
 * An adapter for a looping image gallery. With more than one URL it reports Integer.MAX_VALUE
 * items and maps each position back to a URL by modulo, so scrolling never reaches an end. getView
 * builds a new RelativeLayout on each call. It holds a centred loading view while the bitmap isn't
 * available, or the image with shade overlays at the top and bottom.
 */
package cn.ixritia.mmi.facade608.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.framework.cache.ImageLoader;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageFetcher;
import cn.ixritia.mmi.framework.view.RedLoadingView;

public class InfiniteGalleryCachedAdapter extends BaseAdapter {

	private String[] imgUrls;
	private ImageLoader imageLoader;
	private Context mContext;

	public InfiniteGalleryCachedAdapter(Context context,
			ImageFetcher imageFetcher, String[] imgUrls) {
		this.mContext = context;
		this.imgUrls = imgUrls;
		initImageLoader();
	}

	private void initImageLoader() {
		if (imageLoader == null)
			imageLoader = new ImageLoader(AppContext.getAppContext()
					.getImagePrefix(), AppContext.getAppContext()
					.getImageSavePath());

	}

	@Override
	public int getCount() {
		// Three URLs give Integer.MAX_VALUE, one URL gives 1, and null gives 0, so a single image
		// doesn't loop.
		return getRealCount() > 1 ? Integer.MAX_VALUE : getRealCount();
	}

	@Override
	public Object getItem(int position) {
		// The item is just its position. Callers map it to a URL with modulo getRealCount().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getRealCount() {
		return  imgUrls == null ? 0 :imgUrls.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		ImageView shade1;
		ImageView shade2;

		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Bitmap bitmap = null;

		if (imgUrls != null) {
			// For example, position 7 with 3 URLs shows URL index 7 % 3 = 1.
			final int realPosition = position % imgUrls.length;
			// A null result is treated as still loading, and the loading view is shown.
			bitmap = imageLoader.loadImage(imgUrls[realPosition], this);
		}
		if (bitmap == null) {
			RedLoadingView progressBar = new RedLoadingView(mContext,
					mContext.getResources().getColor(R.color.progress_bar_color));

			RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Centres the loading view in the page.
			loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			relativeLayout.addView(progressBar, loadingParams);
		} else {
			img = new ImageView(mContext);
			img.setBackgroundDrawable(new BitmapDrawable(bitmap));
			relativeLayout.addView(img, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			shade1 = new ImageView(mContext);
			// Added with no layout rules, so RelativeLayout places this shade at the top.
			shade1.setBackgroundResource(R.drawable.gallery_shade_up);
			relativeLayout.addView(shade1, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			RelativeLayout.LayoutParams shadeParam = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Pins the second shade to the bottom edge.
			shadeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			shade2 = new ImageView(mContext);
			shade2.setBackgroundResource(R.drawable.gallery_shade_down);
			relativeLayout.addView(shade2, shadeParam);
		}

		return relativeLayout;
	}

	/**
	 * Replacing the array changes the count and the modulo mapping. notifyDataSetChanged makes the
	 * gallery rebuild its pages.
	 */
	public void setImgUrls(String[] imgUrls) {
		this.imgUrls = imgUrls;
		notifyDataSetChanged();
	}

}
