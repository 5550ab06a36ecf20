// Stand-in for Google Maps' com.google.android.gms.maps.MapView (play-services-maps draws through
// the Google Play services app, which this host lacks). An empty view holding one stand-in
// GoogleMap, which it hands to getMapAsync callbacks on the main thread; the lifecycle calls the
// real view requires are accepted and do nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap map = new GoogleMap();

	public MapView(Context context) {
		super(context);
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	public final void onCreate(Bundle savedInstanceState) {
	}

	public final void onStart() {
	}

	public final void onResume() {
	}

	public final void onPause() {
	}

	public final void onStop() {
	}

	public final void onDestroy() {
	}

	public final void onLowMemory() {
	}

	public final void onSaveInstanceState(Bundle outState) {
	}
}
