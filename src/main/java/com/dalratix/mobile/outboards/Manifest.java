/*
 * Holds two permission name strings as constants, grouped in a nested class so they read as
 * Manifest.permission.NAME.
 */
package com.dalratix.mobile.outboards;

/**
 * Class for permission in manifest.xml
 * 
 * 
 */
public final class Manifest {

	public static final class permission {
		public static final String MAPS_RECEIVE = "com.example.mapdemo.permission.MAPS_RECEIVE";
		public static final String C2D_MESSAGE = "com.dalratix.mobile.outboards.permission.C2D_MESSAGE";
	}

}
