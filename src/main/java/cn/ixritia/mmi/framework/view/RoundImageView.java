/*
 * Clips the whole view, background included, to a rounded rectangle whose corner radius is fixed
 * in dp. The clip path is rebuilt whenever the size changes and applied around the normal draw.
 */
package cn.ixritia.mmi.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：背景和图片都裁成圆角矩形
 */
public class RoundImageView extends ImageView {

	private static final int RADIUS_DP = 5; // 圆角半径

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public RoundImageView(Context context) {
		super(context);
		init(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Converted to pixels once, e.g. density 3 gives 15 px.
		mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRect.set(0, 0, w, h);
		mClipPath.reset();
		// The path covers the full view bounds, so padding is inside the rounded clip.
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
	}

	// 在draw中裁剪，调用者用setBackgroundDrawable设置的背景也是圆角
	@Override
	public void draw(Canvas canvas) {
		// Before a size is known the path is empty, and clipping to it would hide everything.
		if (getWidth() <= 0 || getHeight() <= 0) {
			super.draw(canvas);
			return;
		}
		int save = canvas.save();
		// Moves the clip back by the scroll offset so it stays on the view bounds rather than on
		// the scrolled content.
		canvas.translate(getScrollX(), getScrollY());
		canvas.clipPath(mClipPath);
		canvas.translate(-getScrollX(), -getScrollY());
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
