// Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition: where the camera of
// the stand-in GoogleMap points and how far it is zoomed.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
