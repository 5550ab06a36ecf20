/*
 * Looks up a postal code with the platform Geocoder and returns the first matching Address, or
 * null when nothing matches or the lookup throws an IOException.
 */
package com.dalratix.mobile.outboards.util;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class GeocodeUtil {
	
	public interface GeocodeUtilHandler{
		void onGeocodeComplete();
	}
	
	public static Address geocodePostalCode(final Activity context, final String postalCode){
		Geocoder geo = new Geocoder(context);
		try {
			List<Address> addrs = geo.getFromLocationName( postalCode, 1);
			
			if( addrs == null || addrs.isEmpty() ){
				return null;
			}
			
			return addrs.get(0);
		} catch (IOException e) {
			return null;
    	}
	}
	
	
}
