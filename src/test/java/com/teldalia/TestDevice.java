package com.teldalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import wstaxi.WsTaxiServer;

// The device around the app in tests: its geocoder (a shadow answering the address set here),
// its location providers, the web service's stand-in, and a user's tap on a labelled button.
@Implements(Geocoder.class)
public class TestDevice {
	/**
	 * This list is shared by every test and cleared in setUp. When it is empty the geocoder finds
	 * nothing.
	 */
	static final List<Address> addresses = new ArrayList<>();

	/**
	 * Coordinates and maxResults are ignored, so every point geocodes to the same address.
	 */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return addresses;
	}

	// Both providers on, the web service up, AsyncTasks run in place, the geocoder knows this address
	static LocationManager setUp(String addressLine, String locality, String postalCode) throws Exception {
		// start returns at once after its first call, so every test may call it.
		WsTaxiServer.start();
		// AsyncTasks run on the calling thread, so their results are in place when the call
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		addresses.clear();
		// A null line leaves the geocoder with no answer.
		if (addressLine != null) {
			Address address = new Address(Locale.ITALY);
			address.setAddressLine(0, addressLine);
			address.setLocality(locality);
			address.setPostalCode(postalCode);
			addresses.add(address);
		}
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		return locationManager;
	}

	static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	// The Intent of the next activity that the app started
	static Intent next() {
		// This gives null when nothing else was started. Each call consumes one Intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void click(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches any text containing label, ignoring case. The first match is
		// tapped, and no match throws.
		found.get(0).performClick();
		ShadowLooper.idleMainLooper();
	}
}
