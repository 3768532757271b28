// Stand-in for Google Maps' Marker: a marker placed on the stand-in map.
package com.google.android.gms.maps.model;

public class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getSnippet() {
		return options.getSnippet();
	}
}
