/*
 * Binds offer rows from a cursor to list items. bindView reads the current row into an OfferInfo,
 * picks a supply or demand badge from its type, and fills in the title and company name. getItem
 * reads from getCursor(), so it follows whichever cursor the adapter currently holds.
 */
package cn.ixritia.mmi.facade608.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.model.OfferInfo;
import cn.ixritia.mmi.facade608.ui.activity.OfferInfoActivity;

public class OfferInfoAdapter extends CursorAdapter {

	public OfferInfoAdapter(OfferInfoActivity activity, Cursor cursor) {
		super(activity, cursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		OfferInfo offerInfo = OfferInfo.toOfferInfo(cursor);

		// 类型：1 供应（商家优惠），2 求购（买家求购）
		ImageView img = (ImageView) view.findViewById(R.id.offer_img);
		if (img != null) {
			// Every branch sets visibility because rows are recycled: a row whose badge was hidden
			// for another type must be shown again.
			if (offerInfo.type == 1) {
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.supply);
			} else if (offerInfo.type == 2) {
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.demand);
			} else
				img.setVisibility(View.GONE);
		}

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView companyName = (TextView) view.findViewById(R.id.company_name);

		title.setText(offerInfo.title);
		companyName.setText(offerInfo.companyName);

	}

	@Override
	public OfferInfo getItem(int position) {
		Cursor cursor = getCursor();
		// Returns null when there is no cursor or the position is out of range.
		if (cursor != null && cursor.moveToPosition(position))
			return OfferInfo.toOfferInfo(cursor);
		else
			return null;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.layout_offer_item, null);
	}

}
