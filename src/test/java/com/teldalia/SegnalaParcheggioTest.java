/*
 * Exercises the rank report screen against the local web service. The tests fill the address
 * fields from the current fix with the GPS button and send a report that a lookup near that point
 * then finds. They also return to SelectPage and check that a report without Via and Citta is
 * refused. setUp gives the geocoder a Naples address and builds a fresh activity for each test.
 */
package com.teldalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.class)
public class SegnalaParcheggioTest {
	LocationManager locationManager;
	ActivityController<SegnalaParcheggio> controller;
	SegnalaParcheggio activity;

	@Before
	public void setUp() throws Exception {
		locationManager = TestDevice.setUp("Piazza Garibaldi, 80142 Napoli NA, Italia", "Napoli", "80142");
		controller = Robolectric.buildActivity(SegnalaParcheggio.class).setup();
		activity = controller.get();
	}

	String text(int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void reportFromCurrentLocationIsStoredAndFoundNearIt() {
		// The fix must come before the GPS click, which fills Via, Citta and CAP from the
		// geocoder's address.
		shadowOf(locationManager).simulateLocation(TestDevice.fix(LocationManager.NETWORK_PROVIDER, 40.8526, 14.2723));
		TestDevice.click(activity, "GPS");
		assertEquals("Piazza Garibaldi, 80142 Napoli NA, Italia", text(R.id.EditVia));
		assertEquals("Napoli", text(R.id.EditCitta));
		assertEquals("80142", text(R.id.EditCap));

		((EditText) activity.findViewById(R.id.EditTelefono)).setText("081 5551234");
		TestDevice.click(activity, "Segnala");
		assertEquals("Segnalazione eseguita con successo! a breve sarà aggiunto . grazie!", ShadowToast.getTextOfLatestToast());

		// At the reported point itself the report is expected first, at distance 0. Its Indirizzo
		// is the via and the city joined by ", ".
		List<Parking> near = GetParking.GetParking(40.8526, 14.2723);
		assertEquals("Piazza Garibaldi, 80142 Napoli NA, Italia, Napoli", near.get(0).Indirizzo);
		assertEquals("0", near.get(0).Distance);
		assertEquals("081 5551234", near.get(0).Telefono);

		TestDevice.click(activity, "Menu");
		assertEquals(SelectPage.class.getName(), TestDevice.next().getComponent().getClassName());

		controller.destroy();
		// Destroying the screen must leave no location listener registered.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void viaAndCittaAreRequiredBeforeSending() {
		((EditText) activity.findViewById(R.id.EditVia)).setText("Via Toledo 1");
		// Only Via is set, so the send is expected to be refused with a single error toast.
		TestDevice.click(activity, "Segnala");
		assertEquals("Errore segnalazione : Via e Citta sono obligatori", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
