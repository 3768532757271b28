// Stand-in for Google Maps' GoogleMap: no tiles or camera; each marker is a row of its title and
// snippet, and a tap on the row is a tap on the marker's info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final LinearLayout view;
	private OnInfoWindowClickListener infoWindowClickListener;
	private boolean myLocationEnabled;

	GoogleMap(LinearLayout view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		return locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), true));
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * Does nothing in this stub, unlike Google Maps, which animates the camera; moveCamera
	 * likewise leaves the view unchanged.
	 */
	public void animateCamera(CameraUpdate update) {
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void clear() {
		view.removeAllViews();
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		TextView row = new TextView(view.getContext());
		row.setText(options.getTitle() + "\n" + options.getSnippet());
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		view.addView(row);
		return marker;
	}
}
