package com.dalratix.mobile.outboards.fragments;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * An API fragment with a map. Each view built gets a new mapView, which the subclass adds to its
 * layout after super.onViewCreated; map is null until the map is ready, and onLocationSet is then
 * called once with the user's last known location, or null.
 */
public abstract class BaseMapFragment extends BaseAPIFragment implements OnMapReadyCallback {

	protected GoogleMap map;
	protected MapView mapView;

	public abstract void onLocationSet(Location location);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mapView = new MapView(getActivity());
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		onLocationSet(getLocation());
	}

	/**
	 * The most recent last known location of the enabled providers, or null when none has one.
	 */
	protected Location getLocation() {
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String provider : locationManager.getProviders(true)) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && (location == null || last.getTime() > location.getTime()))
				location = last;
		}
		return location;
	}

	/*********************************** MapView lifecycle ***********************************/

	@Override
	public void onStart() {
		super.onStart();
		mapView.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		mapView.onStop();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		mapView.onDestroy();
		mapView = null;
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null)
			mapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null)
			mapView.onSaveInstanceState(outState);
	}
}
