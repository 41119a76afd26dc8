/*
 * A list-backed adapter that shows products with an image, name, summary and optional price.
 * Inflated rows are reused through the ViewHold tag, so every bind must set or hide each field.
 * The price shows only when it is present and greater than zero after rounding to two decimals.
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

public class CompanyProductListAdapter extends BaseAdapter {
	private List<Product> data;
    private LayoutInflater inflater;
    private ImageLoader imgLoader;
    /**
     * The currency prefix is read from string resources once, at construction.
     */
    String RMB;
	public CompanyProductListAdapter(Context context,
			List<Product> data) {
		super();
		this.data=data;
		this.inflater=LayoutInflater.from(context);
		imgLoader=new ImageLoader(AppContext.getAppContext().getImagePrefix(), AppContext.getAppContext().getImageSavePath());
		RMB=context.getString(R.string.RMB);
	}

	@Override
	public int getCount() {
		// data must be non-null, or this throws.
		return data.size();
	}

	@Override
	public Product getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		// Inflates and caches the child views only for new rows. Reused rows take their holder
		// from the tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.layout_product_list_item, null);
			viewHold=new ViewHold();
			viewHold.img=(ImageView) convertView.findViewById(R.id.product_img);
			viewHold.name=(TextView) convertView.findViewById(R.id.name);
			viewHold.summary=(TextView) convertView.findViewById(R.id.summary);
			viewHold.price=(TextView) convertView.findViewById(R.id.price);
			convertView.setTag(viewHold);
		}else
			viewHold=(ViewHold) convertView.getTag();
		
		Product product=getItem(position);
		
		// A null bitmap means the image isn't ready yet, so the square placeholder shows until the
		// loader has it.
		Bitmap bitmap = imgLoader.loadImage(product.listImg, this);
		if (bitmap != null) {
			viewHold.img.setImageBitmap(bitmap);
		} else
			viewHold.img.setImageResource(R.drawable.square_default_loading);
		
        if(product.price!=null){
        	// A price string that isn't a number throws NumberFormatException here.
        	double dprice=Double.parseDouble(product.price);
        	// Rounds half up to two decimals. For example, "19.999" becomes 20.0, shown as
        	// RMB+"20.0", while "0.004" becomes 0.0 and the price is hidden.
        	dprice=new BigDecimal(dprice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        	if(dprice>0){
        		viewHold.price.setVisibility(View.VISIBLE);
        		viewHold.price.setText(RMB+String.valueOf(dprice));
        	}else
        		viewHold.price.setVisibility(View.GONE);
        }else{
        	// A null price hides the view, so a reused row doesn't keep another product's price.
        	viewHold.price.setVisibility(View.GONE);
        }
		viewHold.name.setText(product.name);
		viewHold.summary.setText(product.summary);
		return convertView;
	}
	
	static class ViewHold{
		ImageView img;
		TextView name;
		TextView summary;
		TextView price;
	}

}
