/*
 * Runs MainActivity under Robolectric, with TestDevice as the geocoder shadow. It checks the
 * launcher start, the address and rank markers after a fix, the marker's info dialog, the options
 * menu, the Menu button and the return after a call. setUp gives the geocoder one Milan address
 * and starts the web service before each test. open builds the activity from the launcher Intent
 * and keeps its controller so a test can destroy it. TestDevice.next returns the next Intent the
 * app started, or null when none is left.
 */
package com.teldalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.class)
public class MainActivityTest {
	LocationManager locationManager;
	/**
	 * Set by each open call; tests destroy the activity through it.
	 */
	ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		locationManager = TestDevice.setUp("Piazza del Duomo, 20121 Milano MI, Italia", "Milano", "20121");
	}

	MainActivity open() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.teldalia");
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		return controller.get();
	}

	/**
	 * The last known GPS fix is set before open, so it is already there while the activity is
	 * created and set up.
	 */
	MainActivity openAt(double latitude, double longitude) {
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
				TestDevice.fix(LocationManager.GPS_PROVIDER, latitude, longitude));
		return open();
	}

	/**
	 * Child 0 of the fragment's view holds one TextView per marker, each reading title, newline,
	 * snippet.
	 */
	static LinearLayout markers(MainActivity activity) {
		// the fragment manager wraps the map's own view
		return (LinearLayout) ((ViewGroup) ((SupportMapFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.map)).getView()).getChildAt(0);
	}

	@Test
	public void opensFromTheLauncherAndAsksForLocationServicesWhenOff() {
		// The network provider is turned off before the activity opens, and the activity is
		// expected to answer with the Location Services dialog.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity activity = open();
		assertNotNull(activity.findViewById(R.id.lblAddress));
		assertTrue(activity.findViewById(R.id.adViewMap) instanceof AdView);
		assertNotNull(markers(activity));
		assertNull(ShadowToast.getTextOfLatestToast());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location Services non attivo", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted on the main looper, so the settings Intent has been started
		// before next reads it.
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, TestDevice.next().getAction());
	}

	@Test
	public void locationFixShowsAddressAndNearestRanksAsMarkers() {
		// The first rank sits at 45.4641, 9.1919 (the daddr checked in a later test). That is
		// about 11 m south and 148 m east of this fix, about 148.6 m in all, rounded to the 149 mt
		// in its marker.
		MainActivity activity = openAt(45.4642, 9.19);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Piazza del Duomo, 20121 Milano MI, Italia",
				((TextView) activity.findViewById(R.id.lblAddress)).getText().toString());

		LinearLayout markers = markers(activity);
		assertEquals(activity.parkings.size(), markers.getChildCount());
		assertEquals("Piazza del Duomo, Milano\nDistanza : 149 mt Tel : 02 4040",
				((TextView) markers.getChildAt(0)).getText().toString());
		// A rank without a phone still gets a marker, its snippet ending in an empty Tel.
		assertEquals("Piazza Cadorna, Milano\nDistanza : 1207 mt Tel : ",
				((TextView) markers.getChildAt(1)).getText().toString());

		controller.destroy();
		// Destroying the activity must unregister every location listener it added.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withoutGeocodedAddressWaitsAndStillLoadsRanks() {
		// With no geocoder result the label keeps its waiting text, yet markers still appear for
		// the fix.
		TestDevice.addresses.clear();
		MainActivity activity = openAt(45.4642, 9.19);
		assertEquals("Attendere...", ((TextView) activity.findViewById(R.id.lblAddress)).getText().toString());
		assertTrue(markers(activity).getChildCount() >= 4);

		// the user moves to Rome: the ranks are loaded again for the new place
		shadowOf(locationManager).simulateLocation(TestDevice.fix(LocationManager.GPS_PROVIDER, 41.9009, 12.5016));
		ShadowLooper.idleMainLooper();
		assertTrue(((TextView) markers(activity).getChildAt(0)).getText().toString().startsWith("Piazza dei Cinquecento, Roma"));
	}

	@Test
	public void markerInfoWindowNavigatesOrCalls() {
		// Telephony is declared before the activity opens; the call through the dialog's neutral
		// button is checked below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		MainActivity activity = openAt(45.4642, 9.19);
		// A click on the first row is a tap on that marker's info window, which is expected to
		// open the Info dialog.
		markers(activity).getChildAt(0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Info", shadowOf(dialog).getTitle());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// saddr is the fix set by openAt and daddr the marker's position, each as
		// latitude,longitude.
		assertEquals("http://maps.google.com/maps?f=d&hl=en&saddr=45.4642,9.19&daddr=45.4641,9.1919",
				TestDevice.next().getDataString());
		// before the map's own location layer has a fix, the directions start where the user is
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://maps.google.com/maps?f=d&hl=en&daddr=45.4641,9.1919", TestDevice.next().getDataString());

		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = TestDevice.next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number 02 4040 is dialled with its space removed.
		assertEquals("tel:024040", call.getDataString());
	}

	@Test
	public void optionsMenuOpensListOfLoadedRanksOrReport() {
		MainActivity activity = openAt(45.4642, 9.19);
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.list));
		Intent list = TestDevice.next();
		assertEquals(ListParking.class.getName(), list.getComponent().getClassName());
		ArrayList<Parking> sent = list.getParcelableArrayListExtra("list");
		assertEquals(activity.parkings.size(), sent.size());
		// The extra is expected to hold the very Parking objects of activity.parkings, not rebuilt
		// ones.
		assertSame(activity.parkings.get(0), sent.get(0));

		activity.onOptionsItemSelected(menu.findItem(R.id.Segnala));
		Intent report = TestDevice.next();
		assertEquals(SegnalaParcheggio.class.getName(), report.getComponent().getClassName());
		assertSame(activity.parkings.get(0), report.<Parking>getParcelableArrayListExtra("list").get(0));

		activity.parkings = null;
		shadowOf(activity).clickMenuItem(R.id.list);
		assertEquals("Nessun parcheggio caricato", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listButtonOpensSelectPageWithRanks() {
		MainActivity activity = openAt(45.4642, 9.19);
		TestDevice.click(activity, "Menu");
		Intent select = TestDevice.next();
		assertEquals(SelectPage.class.getName(), select.getComponent().getClassName());
		assertSame(activity.parkings.get(0), select.<Parking>getParcelableArrayListExtra("list").get(0));

		activity.parkings.clear();
		TestDevice.click(activity, "Menu");
		// An empty list, unlike the null one in the menu test, gives the waiting toast instead of
		// opening SelectPage.
		assertEquals("Attendere...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void endOfPlacedCallBringsTheAppBack() {
		MainActivity activity = openAt(45.4642, 9.19);
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// IDLE alone, with no call placed before it, is expected to start nothing.
		assertNull(TestDevice.next());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// OFFHOOK then IDLE is the end of a placed call, which brings MainActivity back on top and
		// clears what lies above it.
		ShadowLooper.idleMainLooper();
		Intent restart = TestDevice.next();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// Masks the flags so only FLAG_ACTIVITY_CLEAR_TOP is tested, whatever other flags are set.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// a map screen that is gone no longer answers the calls that follow
		controller.destroy();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		assertNull(TestDevice.next());
	}
}
