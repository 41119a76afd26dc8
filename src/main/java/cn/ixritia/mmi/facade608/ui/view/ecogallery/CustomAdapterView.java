/*
 * Base for adapter-backed views that tracks one selected position and tells a listener about
 * changes. Subclasses update mSelectedPosition and call checkSelectionChanged; the notice is
 * posted to the message queue, so several changes in one pass reach the listener once, with the
 * last position. fireSelectionChanged compares against the last notified position, and
 * resetSelectionNotification clears it so the same index is reported again after an adapter swap.
 */
package cn.ixritia.mmi.facade608.ui.view.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 由Adapter提供子View的ViewGroup（参照android.widget.AdapterView，只保留选中相关的部分）
 */
public abstract class CustomAdapterView<T extends Adapter> extends ViewGroup {

	public static final int INVALID_POSITION = -1;

	/**
	 * 选中项变化的监听
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(CustomAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(CustomAdapterView<?> parent);
	}

	private OnItemSelectedListener mOnItemSelectedListener;

	// 当前选中的位置
	int mSelectedPosition = INVALID_POSITION;
	// 最后一次通知给监听者的位置
	private int mOldSelectedPosition = INVALID_POSITION;

	private final Runnable mSelectionNotifier = new Runnable() {
		@Override
		public void run() {
			fireSelectionChanged();
		}
	};

	public CustomAdapterView(Context context) {
		super(context);
	}

	public CustomAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public abstract void setSelection(int position);

	public abstract View getSelectedView();

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	/**
	 * 换了Adapter之后，新的选中项要重新通知
	 */
	void resetSelectionNotification() {
		mOldSelectedPosition = INVALID_POSITION;
	}

	/**
	 * 选中项可能变了：延后通知监听者，连续变化只通知最后一次
	 */
	void checkSelectionChanged() {
		removeCallbacks(mSelectionNotifier);
		post(mSelectionNotifier);
	}

	/**
	 * A position outside 0 to count - 1, or no adapter, is reported as nothing selected; the last
	 * notified position is updated even when no listener is set.
	 */
	private void fireSelectionChanged() {
		if (mSelectedPosition == mOldSelectedPosition) {
			return;
		}
		mOldSelectedPosition = mSelectedPosition;
		if (mOnItemSelectedListener == null) {
			return;
		}
		T adapter = getAdapter();
		if (mSelectedPosition >= 0 && adapter != null && mSelectedPosition < adapter.getCount()) {
			mOnItemSelectedListener.onItemSelected(this, getSelectedView(), mSelectedPosition,
					adapter.getItemId(mSelectedPosition));
		} else {
			mOnItemSelectedListener.onNothingSelected(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops a pending notice so it does not run against a detached view.
		removeCallbacks(mSelectionNotifier);
	}
}
