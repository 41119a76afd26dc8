/*
 * Search-category dialog listing either the child menus under a parent id or, when isProduct is
 * set, the product types. Two extra rows go at the top, "please choose" (p_id -2) and "all" (p_id
 * -1), and the adapter adds a cancel row after the data. Choosing any row except cancel passes
 * that item to the main activity's changeCategory, and every click dismisses the dialog.
 */
package cn.ixritia.mmi.facade608.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.ChildMenuDao;
import cn.ixritia.mmi.facade608.db.ProductDao;
import cn.ixritia.mmi.facade608.model.ChildMenu;
import cn.ixritia.mmi.facade608.model.Product;

import java.util.List;

/**
 * 搜索分类dialog
 */
public class CategoryDialog extends Dialog {

	private Context mContext;
	private ListAdapter mAdapter;
	private int mParentId;
	/**
	 * Selects both the DAO used in onCreate and the cast applied to items in getView and in the
	 * click handler.
	 */
	private boolean isProduct = false;
	
	public CategoryDialog(Context context, boolean isProduct,int parentId) {
		super(context, R.style.DialogTheme);
		mContext = context;
		mParentId = parentId;
		this.isProduct = isProduct;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_search_category);
		ListView lv = (ListView) findViewById(R.id.list);
		// Raw List because it holds either ChildMenu or Product items.
		List data = null;
		if(!isProduct){
			data = new ChildMenuDao().getMenuChildByPid(mParentId);
			ChildMenu pleaseChoose = new ChildMenu();
			pleaseChoose.name = mContext.getResources().getString(R.string.please_choose);
			pleaseChoose.p_id = -2 ;
			// The DAO's list must be modifiable, since the extra rows are inserted into it.
			data.add(0, pleaseChoose);
			ChildMenu askAll = new ChildMenu();
			askAll.name = mContext.getResources().getString(R.string.offer_all);
			askAll.p_id = -1 ;
			data.add(1, askAll);
		}else{
			data = new ProductDao().getProductTypeList();
			Product pleaseChoose = new Product();
			pleaseChoose.name = mContext.getResources().getString(R.string.please_choose);
			pleaseChoose.p_id = -2 ;
			data.add(0, pleaseChoose);
			Product askAll = new Product();
			askAll.name = mContext.getResources().getString(R.string.offer_all);
			askAll.p_id = -1 ;
			data.add(1, askAll);
		}
		
		mAdapter = new CategoryAdapter(mContext, data);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CategoryAdapter adapter = (CategoryAdapter) parent.getAdapter();
				// With n DAO rows there are n+3 rows: 0 and 1 are the extra rows and n+2 is
				// cancel. For example, 3 menus give 6 rows, and position 5 only dismisses.
				if (position == adapter.getCount() - 1) {// 取消点击
					 // do nothing , 只触发消失事件
				} else {// 选择类型点击
					// The extra rows reach changeCategory too; only their negative p_id tells them
					// apart.
					if(!isProduct){
						ChildMenu cm = (ChildMenu) adapter.getItem(position);
						AppContext.getAppContext().getMainActivity().changeCategory(cm) ;
					}else{
						Product pt = (Product) adapter.getItem(position);
						AppContext.getAppContext().getMainActivity().changeCategory(pt);
					}
					
				}
				dismiss();
			}

		});
	}

	class CategoryAdapter extends BaseAdapter {

		private List<Object> mData;

		public CategoryAdapter(Context context, List<Object> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			// One row more than the data for cancel; getItem must not be called for that last
			// index, since mData has no element there.
			return mData == null ? 0 : mData.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return mData == null ? null : mData.get(position);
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
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.dialog_search_category_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Backgrounds are set on every bind because a recycled row may previously have been
			// the cancel row.
			if (position == mData.size()) {
				convertView.setBackgroundResource(R.drawable.dialog_search_category_selector_02);
				holder.tv.setText(android.R.string.cancel);
			} else {
				convertView.setBackgroundResource(R.drawable.dialog_search_category_selector_01);
				if(!isProduct){
					ChildMenu cm = (ChildMenu) getItem(position);
					holder.tv.setText(cm.name);
				}else{
					Product pt = (Product) getItem(position);
					holder.tv.setText(pt.name);
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}
	}
}
