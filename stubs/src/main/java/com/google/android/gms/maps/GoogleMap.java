// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps draws through
// the Google Play services app, which this host lacks). It draws nothing: it keeps the markers, the
// camera position and the map type, and after each camera move it calls the camera-idle listener
// on the main thread, as the real map does once the camera settles.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerId;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	private int mapType = MAP_TYPE_NORMAL;
	private OnCameraIdleListener cameraIdleListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap() {
	}

	public final void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraIdleListener != null)
					cameraIdleListener.onCameraIdle();
			}
		});
	}

	public final void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public final CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options);
		markers.add(marker);
		return marker;
	}

	public final void clear() {
		markers.clear();
	}

	/** The markers on the map (the stand-in's own view of what it would draw). */
	public final List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public final void setMapType(int type) {
		mapType = type;
	}

	public final int getMapType() {
		return mapType;
	}

	public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
		cameraIdleListener = listener;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** The info window a tap on the marker opens: the adapter's window, else its contents (the stand-in's own view). */
	public final View getInfoWindowView(Marker marker) {
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		return window != null || infoWindowAdapter == null ? window : infoWindowAdapter.getInfoContents(marker);
	}

	/** A tap on the marker's open info window, as the user makes it. */
	public final void clickInfoWindow(Marker marker) {
		if (infoWindowClickListener != null)
			infoWindowClickListener.onInfoWindowClick(marker);
	}
}
