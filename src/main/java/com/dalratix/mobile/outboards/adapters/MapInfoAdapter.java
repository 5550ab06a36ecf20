/*
 * Builds the inside of a Google Maps marker info window from the dealer registered for that
 * marker. setDealerMap supplies a map from marker ids to dealers. getInfoContents looks up the
 * tapped marker's id and fills in the name, the address, the coordinates and, when present, the
 * distance in miles.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.androidquery.AQuery;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.inject.Inject;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.Dealer;

import java.util.HashMap;

import roboguice.inject.InjectResource;

public class MapInfoAdapter implements GoogleMap.InfoWindowAdapter {

	@Inject
	LayoutInflater layoutInflater;
	
	@Inject
    HashMap<String, Dealer> dealerMap;
	
	@InjectResource(R.string.location_label_miles)
	private String milesLabelText;
	
	@Inject
	public MapInfoAdapter(Context context){}
	
	public void setDealerMap(HashMap<String, Dealer> dealers){
		this.dealerMap=dealers;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
        View view = layoutInflater.inflate(R.layout.layout_mapinfo_window, null);
        AQuery aq = new AQuery(view);

        // A marker whose id has no dealer in the map gets the layout's default text.
        Dealer dealer = dealerMap.get(marker.getId());

        if (dealer != null) {
            aq.id(R.id.text1).text(dealer.getName());
            aq.id(R.id.text2).text(dealer.getAddress());
            // Coordinates are rounded to three decimals, so 43.07052 shows as 43.071, using the
            // default locale's decimal separator.
            aq.id(R.id.text3).text(String.format("%.3f, %.3f", dealer.getLatitude(), dealer.getLongitude()));
            // A negative distance leaves the fourth line at its layout default.
            if (dealer.getDistanceToUser() >= 0)
                aq.id(R.id.text4).text(String.format("%.2f", dealer.getDistanceToUser()) + " " + milesLabelText);
        }

        return view;
	}

	/**
	 * Returning null keeps the map's default window frame, and the map then calls getInfoContents
	 * for the inside.
	 */
	@Override
	public View getInfoWindow(Marker marker) {

		return null;
	}

}
