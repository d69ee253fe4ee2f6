// Stand-in for Google Play services' Marker: a point on the plain map, drawn as its icon or a small dot.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class Marker {
	private static final Paint DOT = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LatLng position;
	private final BitmapDescriptor icon;
	private Bitmap bitmap;

	// Copies the options, so changing them later does not move the marker.
	public Marker(MarkerOptions options) {
		if (options.position == null)
			throw new IllegalArgumentException("Marker has no position");
		position = options.position;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	// Takes effect on the map's next draw.
	public void setPosition(LatLng position) {
		this.position = position;
	}

	// Draws the icon with its bottom centre at (x, y), or a dot there.
	public void draw(Canvas canvas, Resources res, float x, float y) {
		if (bitmap == null && icon != null)
			bitmap = BitmapFactory.decodeResource(res, icon.resourceId);
		if (bitmap != null)
			canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight(), null);
		else
			canvas.drawCircle(x, y, 8, DOT);
	}
}
