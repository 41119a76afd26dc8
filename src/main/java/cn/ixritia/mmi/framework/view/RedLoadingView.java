/*
 * Draws a spinner as a faint full ring in the given color with a 90-degree arc turning over it,
 * centred in the padded area and at most the default size. The animation drives itself: each
 * onDraw posts the next frame only while the view and its window are visible, and
 * onVisibilityChanged restarts that loop when the view is shown again.
 */
package cn.ixritia.mmi.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * 读取动画：按指定颜色绘制一段旋转的圆弧，始终画在自身区域的中央
 */
public class RedLoadingView extends View {

	private static final int DEFAULT_SIZE_DP = 36; // WRAP_CONTENT 时的默认大小
	private static final int FRAME_DELAY = 16; // 每帧间隔(ms)
	private static final int ROUND_TIME = 1000; // 转一圈的时间(ms)
	private static final int SWEEP_ANGLE = 90; // 圆弧的角度

	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final int mDefaultSize;
	private final float mStrokeWidth;

	public RedLoadingView(Context context, int color) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// Rounded to the nearest pixel, e.g. density 2 gives 36 * 2 + 0.5 = 72.5, so 72 px.
		mDefaultSize = (int) (DEFAULT_SIZE_DP * density + 0.5f);
		// Three dp, but never thinner than 2 px on low-density screens.
		mStrokeWidth = Math.max(2f, 3 * density);

		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mArcPaint.setStrokeWidth(mStrokeWidth);
		mArcPaint.setColor(color);

		// 底圈用同一颜色的半透明色
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(mStrokeWidth);
		// Alpha is a fifth of the given color's alpha, e.g. opaque 255 becomes 51.
		mTrackPaint.setColor(Color.argb(Color.alpha(color) / 5, Color.red(color), Color.green(color), Color.blue(color)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize uses the default plus padding for WRAP_CONTENT and lets an EXACTLY or
		// AT_MOST parent size win.
		int w = resolveSize(mDefaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize(mDefaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// 区域很大时(MATCH_PARENT)也只画默认大小，居中
		float size = Math.min(mDefaultSize, Math.min(w, h)) - mStrokeWidth;
		if (size <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		mOval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);

		// Maps time to one turn per second, e.g. 250 ms into a turn gives 90 degrees; the -90
		// below starts the arc at 12 o'clock.
		float angle = (SystemClock.uptimeMillis() % ROUND_TIME) * 360f / ROUND_TIME;
		canvas.drawOval(mOval, mTrackPaint);
		canvas.drawArc(mOval, angle - 90, SWEEP_ANGLE, false, mArcPaint);

		// 只在显示时继续刷新，隐藏或移除后自然停止
		if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
			// Reposting from onDraw keeps about 60 frames per second without a separate animator.
			postInvalidateDelayed(FRAME_DELAY);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE) {
			// The frame loop stopped while hidden, so one invalidate restarts it.
			invalidate();
		}
	}
}
