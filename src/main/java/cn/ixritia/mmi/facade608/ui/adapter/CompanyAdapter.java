/*
 * A cursor adapter that shows company rows: a list image from the owning CompanyActivity's image
 * loader, with a placeholder until it loads, plus the company name and summary. getItem turns the
 * row at a position into a Company using the cursor kept from the constructor.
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
import cn.ixritia.mmi.facade608.model.Company;
import cn.ixritia.mmi.facade608.ui.activity.CompanyActivity;
import cn.ixritia.mmi.framework.cache.ImageLoader;

public class CompanyAdapter extends CursorAdapter {

	private CompanyActivity activity;
	/**
	 * getItem reads this constructor cursor, not any cursor the base class is given later.
	 */
	private Cursor cursor;

	public CompanyAdapter(CompanyActivity activity, Cursor cursor) {
		super(activity, cursor);
		this.activity = activity;
		this.cursor = cursor;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		Company company = Company.cursorToListCompany(cursor);

		ImageView img = (ImageView) view.findViewById(R.id.company_img);
		Bitmap bitmap = null;
		// Fetches the loader from the activity on every bind. A null result means the image isn't
		// ready yet.
		bitmap = getImgLoader().loadImage(company.listImg,
				this);
		if (bitmap != null)
			img.setImageBitmap(bitmap);
		else {
			img.setImageResource(R.drawable.rectangle_default_loading);
		}

		TextView name = (TextView) view.findViewById(R.id.name);
		TextView summary = (TextView) view.findViewById(R.id.summary);

		name.setText(company.companyName);
		summary.setText(company.companySummary);

	}

	public ImageLoader getImgLoader() {
		return activity.initImageLoader();
	}

	@Override
	public Company getItem(int position) {
		// Moves the shared cursor and returns null when the position is out of range.
		if (cursor.moveToPosition(position))
			return Company.cursorToListCompany(cursor);
		else
			return null;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with no parent, so the list applies its own layout params.
		return LayoutInflater.from(context).inflate(
				R.layout.layout_company_item, null);
	}

}
