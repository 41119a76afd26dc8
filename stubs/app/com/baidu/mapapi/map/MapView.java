/*
 * Stand-in for the Baidu map SDK's MapView (the map renderer can't be had here): a plain view
 * that draws a grid centred on the given point, a marker there, and the marker's name, address
 * and coordinates. Only the members MyMapActivity calls.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double lat;
	private double lng;
	private String name;
	private String address;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(236, 232, 222));
	}

	public void setCenter(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
		invalidate();
	}

	public void addMarker(String name, String address) {
		this.name = name;
		this.address = address;
		invalidate();
	}

	/** The map's life-cycle hooks: the stand-in holds no renderer to pause, resume or release. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		int cx = getWidth() / 2, cy = getHeight() / 2;
		paint.setColor(Color.rgb(210, 204, 190));
		for (int x = cx % (int) (40 * density); x < getWidth(); x += 40 * density) {
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
		for (int y = cy % (int) (40 * density); y < getHeight(); y += 40 * density) {
			canvas.drawLine(0, y, getWidth(), y, paint);
		}
		paint.setColor(Color.rgb(216, 35, 42));
		canvas.drawCircle(cx, cy - 12 * density, 8 * density, paint);
		paint.setTextSize(14 * density);
		paint.setColor(Color.BLACK);
		float y = cy + 16 * density;
		for (String line : new String[] { name, address, String.format("%.6f, %.6f", lat, lng) }) {
			if (line != null) {
				canvas.drawText(line, cx - paint.measureText(line) / 2, y, paint);
				y += 18 * density;
			}
		}
	}
}
