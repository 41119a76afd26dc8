/*
 * Shows one adapter item at a time across the full width, with the neighbours on each side kept
 * ready so a drag reveals them. The selected position drives fillSlots, which fills three slots
 * from the adapter; a drag moves the children through setOffset, and on release or fling moveBy
 * changes the selection while SlideRunnable eases the offset back to zero. Data changes arrive
 * through the registered observer, which clamps the selection and refills the slots, and listeners
 * hear of changes through the base class's posted notice.
 */
package cn.ixritia.mmi.facade608.ui.view.ecogallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import java.util.Arrays;

import cn.ixritia.mmi.facade608.R;

/**
 * 横向图片展示（参照android.widget.Gallery）：每项占满整个宽度，只显示选中项，
 * 拖动、甩动或左右方向键切换到相邻项。
 * 只为选中项和它左右两项创建子View，Adapter的项数再多（如Integer.MAX_VALUE）也不受影响。
 */
public class EcoGallery extends CustomAdapterView<SpinnerAdapter> implements GestureDetector.OnGestureListener {

	private static final int DEFAULT_ANIMATION_DURATION = 400;
	private static final float DEFAULT_UNSELECTED_ALPHA = 0.5f;

	// 子View的槽位：上一项、选中项、下一项
	private static final int SLOT_COUNT = 3;
	private static final int CENTER_SLOT = 1;

	private SpinnerAdapter mAdapter;
	private int mItemCount;
	private DataSetObserver mDataSetObserver;

	/**
	 * Children indexed by slot, with the adapter view type each was created as, so a view is only
	 * reused for an item of the same type.
	 */
	private final View[] mSlotViews = new View[SLOT_COUNT];
	private final int[] mSlotTypes = new int[SLOT_COUNT];
	// mSlotViews 对应的选中位置
	private int mSlotPosition = INVALID_POSITION;

	// 属性
	private int mGravity = Gravity.CENTER_VERTICAL;
	private int mAnimationDuration;
	private float mUnselectedAlpha;
	private int mSpacing;

	// 选中项相对正常位置的水平偏移，拖动或滑动动画时不为0
	private int mOffset;
	/**
	 * Drag position as a float, so fractional finger movement adds up instead of being lost to
	 * rounding.
	 */
	private float mDragOffset;
	private boolean mIsDragging;

	private GestureDetector mGestureDetector;
	private SlideRunnable mSlideRunnable;

	public EcoGallery(Context context) {
		this(context, null);
	}

	public EcoGallery(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.ecoGalleryStyle);
	}

	public EcoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 主题中没有ecoGalleryStyle时全部取默认值
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EcoGallery, defStyle, 0);
		// A gravity of -1 means the attribute is absent, keeping CENTER_VERTICAL.
		int gravity = a.getInt(R.styleable.EcoGallery_gravity, -1);
		if (gravity >= 0) {
			mGravity = gravity;
		}
		mAnimationDuration = a.getInt(R.styleable.EcoGallery_animationDuration, DEFAULT_ANIMATION_DURATION);
		mUnselectedAlpha = a.getFloat(R.styleable.EcoGallery_unselectedAlpha, DEFAULT_UNSELECTED_ALPHA);
		mSpacing = a.getDimensionPixelOffset(R.styleable.EcoGallery_spacing, 0);
		a.recycle();

		mGestureDetector = new GestureDetector(context, this);
		// Long press is off so holding still before dragging still yields scroll events;
		// focusability lets the arrow keys reach onKeyDown.
		mGestureDetector.setIsLongpressEnabled(false);
		mSlideRunnable = new SlideRunnable();
		setFocusable(true);
	}

	/**
	 * 未选中项的透明度
	 */
	public void setUnselectedAlpha(float unselectedAlpha) {
		mUnselectedAlpha = unselectedAlpha;
		updateChildrenAlpha();
		invalidate();
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// The old observer is dropped first and the slots emptied, so no view from the previous
		// adapter is kept or handed to the new one as a convertView; the observer object itself is
		// reused. A non-empty adapter starts at position 0.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mSlideRunnable.stop();
		removeAllViewsInLayout();
		Arrays.fill(mSlotViews, null);
		mSlotPosition = INVALID_POSITION;
		mOffset = 0;

		mAdapter = adapter;
		resetSelectionNotification();
		if (mAdapter != null) {
			if (mDataSetObserver == null) {
				mDataSetObserver = new AdapterDataSetObserver();
			}
			mAdapter.registerDataSetObserver(mDataSetObserver);
			mItemCount = mAdapter.getCount();
		} else {
			mItemCount = 0;
		}
		mSelectedPosition = mItemCount > 0 ? 0 : INVALID_POSITION;

		fillSlots(true);
		checkSelectionChanged();
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mItemCount <= 0) {
			return;
		}
		// Out-of-range values are clamped, e.g. 15 with 10 items selects 9; the jump happens
		// without a slide.
		position = Math.max(0, Math.min(mItemCount - 1, position));
		if (position == mSelectedPosition) {
			return;
		}
		mSlideRunnable.stop();
		mOffset = 0;
		mSelectedPosition = position;
		fillSlots(false);
		checkSelectionChanged();
	}

	@Override
	public View getSelectedView() {
		return mSlotViews[CENTER_SLOT];
	}

	/**
	 * 选中相邻的项：delta为1是下一项，-1是上一项
	 */
	private boolean moveBy(int delta) {
		if (mAdapter == null || mSelectedPosition < 0) {
			return false;
		}
		// Long arithmetic keeps position + 1 from wrapping when the adapter reports
		// Integer.MAX_VALUE items.
		long target = (long) mSelectedPosition + delta;
		if (target < 0 || target >= mItemCount) {
			return false;
		}
		mSelectedPosition = (int) target;
		// 新选中项先停在它原来的屏幕位置，再滑到正中
		int step = getStep();
		// Example: step 1000 and a drag to -600 when moving to the next item gives 400, where that
		// item already sat on screen; the clamp keeps the offset within one step either way.
		mOffset = Math.max(-step, Math.min(step, mOffset + delta * step));
		mDragOffset = mOffset;
		fillSlots(false);
		slideToCenter();
		checkSelectionChanged();
		return true;
	}

	/**
	 * 为选中项及其左右两项准备子View：位置没变的View直接保留（数据变化时交给Adapter刷新），
	 * 其余的向Adapter获取，并把移出范围的旧View作为convertView
	 */
	private void fillSlots(boolean dataChanged) {
		View[] oldViews = mSlotViews.clone();
		int[] oldTypes = mSlotTypes.clone();
		int oldCenter = mSlotPosition;

		// All children are detached and re-added in slot order without a layout pass per view;
		// requestLayout at the end positions them once.
		removeAllViewsInLayout();
		Arrays.fill(mSlotViews, null);
		mSlotPosition = mSelectedPosition;

		if (mAdapter != null && mSelectedPosition >= 0) {
			// 先留下位置没变的View
			View[] kept = new View[SLOT_COUNT];
			if (oldCenter != INVALID_POSITION) {
				for (int slot = 0; slot < SLOT_COUNT; slot++) {
					// Maps each new slot back to the old slot that held the same position.
					// Example: old centre 5, new centre 6: slot 0 takes old slot 1, slot 1 takes
					// old slot 2, and slot 2 falls outside, so position 7 is fetched with position
					// 4's view as a candidate convertView. A view is kept only if the item's view
					// type is unchanged.
					long oldSlot = (long) slot + mSelectedPosition - oldCenter;
					if (oldSlot >= 0 && oldSlot < SLOT_COUNT && oldViews[(int) oldSlot] != null
							&& isValidPosition(slotPosition(slot))
							&& oldTypes[(int) oldSlot] == mAdapter.getItemViewType((int) slotPosition(slot))) {
						kept[slot] = oldViews[(int) oldSlot];
						oldViews[(int) oldSlot] = null;
					}
				}
			}
			for (int slot = 0; slot < SLOT_COUNT; slot++) {
				long position = slotPosition(slot);
				if (!isValidPosition(position)) {
					continue;
				}
				int type = mAdapter.getItemViewType((int) position);
				View child = kept[slot];
				// With dataChanged set, a kept view is passed back as its own convertView so the
				// adapter rebinds it.
				if (child == null || dataChanged) {
					View convertView = child != null ? child : takeScrap(oldViews, oldTypes, type);
					child = mAdapter.getView((int) position, convertView, this);
				}
				if (child == null) {
					continue;
				}
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = generateDefaultLayoutParams();
				}
				addViewInLayout(child, -1, lp, true);
				mSlotViews[slot] = child;
				mSlotTypes[slot] = type;
			}
		}
		updateChildrenAlpha();
		requestLayout();
		invalidate();
	}

	/**
	 * Position shown by a slot, i.e. selection - 1, selection or selection + 1, as a long so
	 * neighbours of 0 or Integer.MAX_VALUE - 1 can be tested without wrapping.
	 */
	private long slotPosition(int slot) {
		return (long) mSelectedPosition + slot - CENTER_SLOT;
	}

	private boolean isValidPosition(long position) {
		return position >= 0 && position < mItemCount;
	}

	// 取一个同类型的旧View复用
	private View takeScrap(View[] scraps, int[] types, int type) {
		// Negative types such as Adapter.IGNORE_ITEM_VIEW_TYPE are never recycled; a taken view is
		// cleared from the array so it is not handed out twice.
		if (type < 0) {
			return null;
		}
		for (int i = 0; i < scraps.length; i++) {
			if (scraps[i] != null && types[i] == type) {
				View scrap = scraps[i];
				scraps[i] = null;
				return scrap;
			}
		}
		return null;
	}

	/**
	 * 数据变化：校正选中位置并重新获取子View
	 */
	private void handleDataChanged() {
		int oldPosition = mSelectedPosition;
		// Example: shrinking from 10 items to 4 with 7 selected selects 3, stops any slide and
		// resets the offset; an unchanged selection keeps its offset but clamps it, since a
		// neighbour may have gone.
		mItemCount = mAdapter == null ? 0 : mAdapter.getCount();
		if (mItemCount <= 0) {
			mSelectedPosition = INVALID_POSITION;
		} else if (mSelectedPosition < 0) {
			mSelectedPosition = 0;
		} else if (mSelectedPosition >= mItemCount) {
			mSelectedPosition = mItemCount - 1;
		}
		if (mSelectedPosition != oldPosition) {
			mSlideRunnable.stop();
			mOffset = 0;
		} else {
			mOffset = clampOffset(mOffset);
		}
		mDragOffset = mOffset;
		fillSlots(true);
		checkSelectionChanged();
	}

	private class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			handleDataChanged();
		}

		@Override
		public void onInvalidated() {
			handleDataChanged();
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int hPadding = getPaddingLeft() + getPaddingRight();
		int vPadding = getPaddingTop() + getPaddingBottom();
		View selected = getSelectedView();

		int width;
		// Only an unspecified width is taken from the selected item; otherwise the given size is
		// used, even in AT_MOST mode.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// 没有给定宽度时取选中项自身的宽度
			int childWidth = 0;
			if (selected != null) {
				selected.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						getChildMeasureSpec(heightMeasureSpec, vPadding, selected.getLayoutParams().height));
				childWidth = selected.getMeasuredWidth();
			}
			width = Math.max(childWidth + hPadding, getSuggestedMinimumWidth());
		} else {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}

		// 每一项都占满整个宽度
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - hPadding), MeasureSpec.EXACTLY);
		// Height follows the selected child alone; neighbours are measured with the same specs so
		// they are ready when dragged in.
		int childHeight = 0;
		for (View child : mSlotViews) {
			if (child != null) {
				child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, vPadding, child.getLayoutParams().height));
				if (child == selected) {
					childHeight = child.getMeasuredHeight();
				}
			}
		}
		int height = resolveSize(Math.max(childHeight + vPadding, getSuggestedMinimumHeight()), heightMeasureSpec);

		// 高度不是给定值时，MATCH_PARENT的子View按最终高度再量一次
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int exactHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			for (View child : mSlotViews) {
				if (child != null && child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
					child.measure(childWidthSpec, getChildMeasureSpec(exactHeightSpec, vPadding, LayoutParams.MATCH_PARENT));
				}
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int slot = 0; slot < SLOT_COUNT; slot++) {
			View child = mSlotViews[slot];
			if (child != null) {
				int left = getSlotLeft(slot);
				int top = getChildTop(child);
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
		updateChildrenAlpha();
	}

	// 相邻两项左边缘的距离
	private int getStep() {
		// Example: width 720, no padding and 10 spacing give a step of 730, so the next item's
		// left edge lies 730 right of the selected one's.
		return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()) + mSpacing;
	}

	private int getSlotLeft(int slot) {
		return getPaddingLeft() + mOffset + (slot - CENTER_SLOT) * getStep();
	}

	private int getChildTop(View child) {
		int childHeight = child.getMeasuredHeight();
		// Any vertical gravity other than TOP or BOTTOM, including none, centres the child.
		switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
		case Gravity.TOP:
			return getPaddingTop();
		case Gravity.BOTTOM:
			return getHeight() - getPaddingBottom() - childHeight;
		default:
			int space = getHeight() - getPaddingTop() - getPaddingBottom();
			return getPaddingTop() + (space - childHeight) / 2;
		}
	}

	/**
	 * 移动子View到偏移offset处（不重新布局）
	 */
	private void setOffset(int offset) {
		mOffset = offset;
		for (int slot = 0; slot < SLOT_COUNT; slot++) {
			View child = mSlotViews[slot];
			if (child != null) {
				// Shifts by the difference from the current left, so drags and animations move
				// views without measure or layout.
				child.offsetLeftAndRight(getSlotLeft(slot) - child.getLeft());
			}
		}
		updateChildrenAlpha();
		invalidate();
	}

	// 越靠近正中越不透明
	private void updateChildrenAlpha() {
		int step = getStep();
		for (int slot = 0; slot < SLOT_COUNT; slot++) {
			View child = mSlotViews[slot];
			if (child != null) {
				float distance;
				if (step > 0) {
					// Distance from the centre in steps, capped at 1. Example: alpha 0.5, step
					// 1000 and offset -250 give the centre 1 - 0.5 * 0.25 = 0.875 and the next
					// item 1 - 0.5 * 0.75 = 0.625.
					distance = Math.min(1f, Math.abs(mOffset + (slot - CENTER_SLOT) * step) / (float) step);
				} else {
					distance = slot == CENTER_SLOT ? 0f : 1f;
				}
				child.setAlpha(1f - (1f - mUnselectedAlpha) * distance);
			}
		}
	}

	// 只能往有相邻项的方向拖
	private int clampOffset(int offset) {
		int step = getStep();
		// A negative offset reveals the next item and is allowed only if one exists, a positive
		// one the previous item; at position 0 with a next item the range is -step to 0.
		int min = isValidPosition(slotPosition(CENTER_SLOT + 1)) ? -step : 0;
		int max = isValidPosition(slotPosition(CENTER_SLOT - 1)) ? step : 0;
		return Math.max(min, Math.min(max, offset));
	}

	private void slideToCenter() {
		if (mOffset == 0) {
			mSlideRunnable.stop();
		} else if (mAnimationDuration <= 0) {
			mSlideRunnable.stop();
			setOffset(0);
		} else {
			mSlideRunnable.start();
		}
	}

	/**
	 * 把选中项滑回正中的动画
	 */
	private class SlideRunnable implements Runnable {
		/**
		 * Scrolls from the current offset to 0 on a decelerating curve, advancing once per
		 * animation frame.
		 */
		private final Scroller mScroller = new Scroller(getContext(), new DecelerateInterpolator());
		private boolean mRunning;

		void start() {
			removeCallbacks(this);
			mScroller.startScroll(mOffset, 0, -mOffset, 0, mAnimationDuration);
			mRunning = true;
			postOnAnimation(this);
		}

		void stop() {
			removeCallbacks(this);
			mScroller.forceFinished(true);
			mRunning = false;
		}

		boolean isRunning() {
			return mRunning;
		}

		@Override
		public void run() {
			// A run that is still queued does nothing once stop() has cleared mRunning.
			if (!mRunning) {
				return;
			}
			if (mScroller.computeScrollOffset() && !mScroller.isFinished()) {
				setOffset(mScroller.getCurrX());
				postOnAnimation(this);
			} else {
				mRunning = false;
				setOffset(0);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Snaps to the centre so the view is not left mid-slide when attached again.
		mSlideRunnable.stop();
		setOffset(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector runs first so a fling on this same ACTION_UP has already started a slide
		// before onUp checks for one.
		boolean handled = mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			onUp();
		}
		return handled;
	}

	// 抬起时：拖过一半就换到相邻项，否则滑回正中
	private void onUp() {
		boolean dragged = mIsDragging;
		mIsDragging = false;
		if (mSlideRunnable.isRunning()) {
			// onFling已经换了一项
			return;
		}
		if (dragged) {
			// Example: step 1000 gives half 500, so releasing at -600 moves to the next item and
			// at -400 slides back; at the last item moveBy fails and the view also slides back.
			int half = getStep() / 2;
			if (mOffset < 0 && mOffset <= -half && moveBy(1)) {
				return;
			}
			if (mOffset > 0 && mOffset >= half && moveBy(-1)) {
				return;
			}
		}
		slideToCenter();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// event可能为null（InfiniteGallery在onFling里直接调用），这里不使用它
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (moveBy(-1)) {
				playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
				return true;
			}
			return false;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (moveBy(1)) {
				playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
				return true;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Touching during a slide stops it where it is, and the drag continues from that offset.
		// Returning true makes onTouchEvent claim ACTION_DOWN so the rest of the gesture arrives.
		mSlideRunnable.stop();
		mIsDragging = false;
		mDragOffset = mOffset;
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!mIsDragging) {
			mIsDragging = true;
			// Once a drag starts the parent may no longer intercept, so a surrounding scroll view
			// cannot take over.
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		// 跟随手指移动，小数部分留到下一次
		float offset = mDragOffset - distanceX;
		int clamped = clampOffset(Math.round(offset));
		// distanceX is the previous x minus the current x, hence the subtraction. When the clamp
		// bites, mDragOffset resets to the clamped value so a drag back responds at once.
		mDragOffset = clamped == Math.round(offset) ? offset : clamped;
		setOffset(clamped);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A mostly vertical fling is left alone; a horizontal one changes the item and starts the
		// slide that onUp then leaves running.
		if (Math.abs(velocityX) < Math.abs(velocityY)) {
			return false;
		}
		// 向左甩显示下一项，向右甩显示上一项
		if (velocityX < 0) {
			return moveBy(1);
		} else if (velocityX > 0) {
			return moveBy(-1);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}
}
