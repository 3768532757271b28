// Stand-in for Google Maps' CameraUpdateFactory: the stand-in map has no camera to move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
	/**
	 * The zoom and position are ignored in this stub, unlike Google Maps.
	 */
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate();
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate();
	}
}
