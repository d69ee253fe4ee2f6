// Stand-in for Google Play services' GoogleMap: a plain map that keeps markers and camera; my location from LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);
		void onMarkerDrag(Marker marker);
		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	final View view;
	private final LocationManager locationManager;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private Location myLocation;
	private OnMyLocationChangeListener myLocationListener;
	private OnMapClickListener mapClickListener;
	private OnCameraChangeListener cameraListener;

	private final LocationListener locationListener = location -> {
		myLocation = location;
		if (myLocationListener != null)
			myLocationListener.onMyLocationChange(location);
	};

	GoogleMap(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		view = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.drawColor(0xFFE8E4D8);
				// pixels per degree at this zoom (256 px show the whole world at zoom 0)
				float scale = (float) (256 * Math.pow(2, camera.zoom) / 360);
				for (Marker marker : markers) {
					LatLng p = marker.getPosition();
					marker.draw(canvas, getResources(),
							getWidth() / 2f + (float) (p.longitude - camera.target.longitude) * scale,
							getHeight() / 2f - (float) (p.latitude - camera.target.latitude) * scale);
				}
			}
		};
		// A tap reports the camera's target: the plain map knows no tapped point.
		view.setOnClickListener(v -> {
			if (mapClickListener != null)
				mapClickListener.onMapClick(camera.target);
		});
	}

	public void setMyLocationEnabled(boolean enabled) {
		locationManager.removeUpdates(locationListener);
		if (!enabled)
			return;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (!locationManager.getAllProviders().contains(provider))
				continue;
			// The real map throws SecurityException without location permission; this one just
			// ends up with no location.
			try {
				if (myLocation == null)
					myLocation = locationManager.getLastKnownLocation(provider);
				locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				// no location permission: no my location
			}
		}
	}

	public Location getMyLocation() {
		return myLocation;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void animateCamera(CameraUpdate update) {
		// Moves at once and calls the listener before returning, where the real map animates and
		// reports afterwards.
		camera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
		view.invalidate();
		if (cameraListener != null)
			cameraListener.onCameraChange(camera);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	// The plain map has no marker gestures, so these listeners are never called.
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}
}
