/*
 * Lays out three full-height children: a left menu 60% of the width pinned left, a right menu with
 * the other 40% pinned right, and a full-width centre page above both. Opening a menu slides the
 * centre page horizontally by that menu's width; moveTo animates the offset with a Scroller, one
 * step per animation frame, and finishMove then hides the menu that is covered. mPosition is the
 * target, mOffset the live shift, and mMoving says an animation is running. When a menu is open, a
 * tap on the visible part of the centre page, or a swipe toward closing, is intercepted and closes
 * the menu.
 */
package cn.ixritia.mmi.framework.view.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * 左右滑动菜单：左菜单(屏宽60%)在中间页下方靠左，右菜单(其余40%)在下方靠右，
 * 中间页向右/向左平移即露出左/右菜单
 */
public class SlidingMenu extends ViewGroup {

	private static final float LEFT_PERCENT = 0.6f; // 左菜单占屏宽的比例
	private static final int DURATION = 250; // 动画时间(ms)

	// getMainPagePosition 的返回值
	private static final int POSITION_LEFT = -1;
	private static final int POSITION_CENTER = 0;
	private static final int POSITION_RIGHT = 1;
	private static final int POSITION_MOVING = -2;

	private View mLeftView;
	private View mRightView;
	private View mCenterView;

	private boolean mRightEnabled = true;
	/**
	 * Set at the start of a move, so during an animation it already holds the destination.
	 */
	private int mPosition = POSITION_CENTER; // 动画结束后的位置
	private int mOffset = 0; // 中间页当前的水平偏移，正数向右
	private boolean mMoving = false;

	private Scroller mScroller;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * True only when a touch started on the exposed centre page while a menu was fully open; it
	 * decides whether this view takes the gesture.
	 */
	private boolean mTouchOnCenter = false;

	public SlidingMenu(Context context) {
		super(context);
		init(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftView(View view) {
		if (mLeftView != null) {
			removeView(mLeftView);
		}
		mLeftView = view;
		// Inserting at index 0 keeps each menu below the centre page whatever order the setters
		// are called in.
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		updatePaneVisibility(mPosition);
	}

	public void setRightView(View view) {
		if (mRightView != null) {
			removeView(mRightView);
		}
		mRightView = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		updatePaneVisibility(mPosition);
	}

	public void setCenterView(View view) {
		if (mCenterView != null) {
			removeView(mCenterView);
		}
		mCenterView = view;
		// 中间页在最上层
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 显示/关闭左菜单：按中间页现在的位置切换，同一帧内的两次调用只算一次；还没有布局时中间页就是首页，不处理
	 */
	public void showLeftView() {
		// Without a width there is nothing to slide, so the call does nothing.
		if (getWidth() == 0) {
			return;
		}
		// A positive offset means the left menu is open or opening, so the call closes it;
		// otherwise it opens the left menu, moving straight across if the right one was open.
		if (mOffset > 0) {
			moveTo(POSITION_CENTER);
		} else {
			moveTo(POSITION_LEFT);
		}
	}

	/**
	 * 显示/关闭右菜单，右菜单不可用或还没有布局时不处理
	 */
	public void showRightView() {
		if (getWidth() == 0) {
			return;
		}
		if (mOffset < 0) {
			moveTo(POSITION_CENTER);
		} else if (mRightEnabled) {
			moveTo(POSITION_RIGHT);
		}
	}

	/**
	 * 右菜单是否可用
	 */
	public void setRightMenuVisible(boolean visible) {
		mRightEnabled = visible;
		// Closes the right menu before it becomes unusable.
		if (!visible && mPosition == POSITION_RIGHT) {
			moveTo(POSITION_CENTER);
		}
		// During a move both menus stay visible and finishMove applies the final visibility.
		if (!mMoving) {
			updatePaneVisibility(mPosition);
		}
	}

	/**
	 * -1 左菜单打开，1 右菜单打开，0 显示中间页，-2 正在移动
	 */
	public int getMainPagePosition() {
		return mMoving ? POSITION_MOVING : mPosition;
	}

	private int leftWidth() {
		// e.g. a 1080 px width gives a 648 px left menu and a 432 px right menu.
		return (int) (menuWidth() * LEFT_PERCENT);
	}

	private int rightWidth() {
		return menuWidth() - leftWidth();
	}

	private int menuWidth() {
		int w = getWidth();
		// Falls back to the screen width before the first layout.
		return w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The centre page's left edge for each position: with 1080 px it is 648 for left open, -432
	 * for right open and 0 otherwise.
	 */
	private int offsetOf(int position) {
		if (position == POSITION_LEFT) {
			return leftWidth();
		} else if (position == POSITION_RIGHT) {
			return -rightWidth();
		}
		return 0;
	}

	// 平滑移动到指定位置
	private void moveTo(int position) {
		// 移动过程中两侧菜单都可见，结束后再隐藏被挡住的一侧
		updatePaneVisibility(POSITION_CENTER);
		mPosition = position;
		int target = offsetOf(position);
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// Without a centre view or a width there is nothing to animate, and a zero distance would
		// make an empty scroll, so the offset is set at once.
		if (mCenterView == null || getWidth() == 0 || target == mOffset) {
			// 还没有布局或已经在目标位置，直接到位
			setOffset(target);
			finishMove();
			return;
		}
		mMoving = true;
		// The Scroller only computes values; mAnimFrame applies them to the centre page each
		// frame.
		mScroller.startScroll(mOffset, 0, target - mOffset, 0, DURATION);
		// Drops any frame already queued so only one runnable drives the animation.
		removeCallbacks(mAnimFrame);
		postOnAnimation(mAnimFrame);
	}

	// 每帧根据Scroller移动中间页，结束后确定位置
	private final Runnable mAnimFrame = new Runnable() {
		@Override
		public void run() {
			// Stops a frame that was posted before the move ended or was cut short.
			if (!mMoving) {
				return;
			}
			if (mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrX());
			}
			if (mScroller.isFinished()) {
				// Snaps to the exact target so the last interpolated step cannot leave the page
				// off by a pixel.
				setOffset(offsetOf(mPosition));
				finishMove();
			} else {
				postOnAnimation(this);
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 离开窗口时直接到位
		if (mMoving) {
			removeCallbacks(mAnimFrame);
			mScroller.abortAnimation();
			setOffset(offsetOf(mPosition));
			finishMove();
		}
	}

	private void finishMove() {
		mMoving = false;
		updatePaneVisibility(mPosition);
	}

	private void setOffset(int offset) {
		// offsetLeftAndRight shifts by a delta, so the change is worked out from the last applied
		// offset.
		int delta = offset - mOffset;
		mOffset = offset;
		if (mCenterView != null && delta != 0) {
			mCenterView.offsetLeftAndRight(delta);
			invalidate();
		}
	}

	// 菜单打开时只显示露出的那一侧
	private void updatePaneVisibility(int position) {
		if (mLeftView != null) {
			// The left menu is hidden only when the right menu is open and covers that side.
			mLeftView.setVisibility(position == POSITION_RIGHT ? View.INVISIBLE : View.VISIBLE);
		}
		if (mRightView != null) {
			mRightView.setVisibility(mRightEnabled && position != POSITION_LEFT ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Uses the same 60/40 split as leftWidth and rightWidth so the menus match the slide
		// distances.
		int leftW = (int) (width * LEFT_PERCENT);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = width;
			if (child == mLeftView) {
				w = leftW;
			} else if (child == mRightView) {
				w = width - leftW;
			}
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// A new width changes the menu sizes, so a settled offset is recomputed; during an
		// animation the Scroller's offset is kept.
		if (!mMoving) {
			mOffset = offsetOf(mPosition);
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			if (child == mRightView) {
				child.layout(width - w, 0, width, height);
			} else if (child == mCenterView) {
				child.layout(mOffset, 0, mOffset + w, height);
			} else {
				child.layout(0, 0, w, height);
			}
		}
	}

	// 菜单打开时，点击或滑动露出的中间页部分即关闭菜单
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Only a fully open menu counts, and only inside the centre page's current bounds.
			mTouchOnCenter = mPosition != POSITION_CENTER && !mMoving && mCenterView != null
					&& mDownX >= mCenterView.getLeft() && mDownX < mCenterView.getRight();
		}
		// Returning true takes the gesture away from the children, which get a cancel.
		return mTouchOnCenter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTouchOnCenter) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			mTouchOnCenter = false;
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// Movement under the touch slop on both axes counts as a tap.
			boolean tap = Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop;
			// 轻点，或向关闭方向滑动
			if (tap || (mPosition == POSITION_LEFT && dx < 0) || (mPosition == POSITION_RIGHT && dx > 0)) {
				moveTo(POSITION_CENTER);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchOnCenter = false;
			break;
		default:
			break;
		}
		return true;
	}
}
