/*
 * Checks the two list screens, which get their ranks in an Intent extra named "list". One test
 * covers SelectPage's three choices and the screen each one opens. The other covers ListParking's
 * call on tap. rank builds a Parking with fixed coordinates and distance. withRanks sends the
 * Intent through a Parcel first, so the screen reads Parking objects rebuilt by Parking.CREATOR.
 */
package com.teldalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	/**
	 * Lat, Lon and Distance are the same for every rank; only address and phone vary, and toString
	 * gives the text each row is checked against.
	 */
	static Parking rank(String indirizzo, String telefono) {
		Parking park = new Parking();
		park.Indirizzo = indirizzo;
		park.Lat = "45.4641";
		park.Lon = "9.1919";
		park.Distance = "149";
		park.Telefono = telefono;
		return park;
	}

	// The ranks as another process would receive them: the Intent goes through a Parcel
	static Intent withRanks(Class<?> screen, ArrayList<Parking> ranks) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putParcelableArrayListExtra("list", ranks);
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds the Parcel so createFromParcel reads from its start.
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	@Test
	public void selectPageShowsItsThreeChoicesAndOpensEach() {
		ArrayList<Parking> ranks = new ArrayList<>();
		ranks.add(rank("Piazza del Duomo, Milano", "02 4040"));
		// This Intent is not parcelled, so the next screen's extra is expected to hold the same
		// Parking objects, which assertSame checks below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPage.class);
		intent.putParcelableArrayListExtra("list", ranks);
		String[] labels = {"Mappa", "Lista posteggi", "Segnala posteggio"};
		int[] icons = {R.drawable.globe, R.drawable.ico_setting, R.drawable.taxi_tra};
		Class<?>[] screens = {MainActivity.class, ListParking.class, SegnalaParcheggio.class};

		for (int i = 0; i < 3; i++) {
			// A new page is built for each choice, and each click must start the matching screen.
			SelectPage page = Robolectric.buildActivity(SelectPage.class, intent).setup().get();
			ListView list = (ListView) page.findViewById(R.id.listView);
			ListAdapter adapter = list.getAdapter();
			assertEquals(3, adapter.getCount());
			View row = adapter.getView(i, null, list);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.txt)).getText().toString());
			// The icon is checked by the drawable resource id it was created from.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());

			shadowOf(list).performItemClick(i);
			Intent opened = TestDevice.next();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// MainActivity opens without its extra being checked; the other two screens are
			// expected to receive the ranks.
			if (screens[i] != MainActivity.class) {
				assertSame(ranks.get(0), opened.<Parking>getParcelableArrayListExtra("list").get(0));
			}
		}
	}

	@Test
	public void listParkingCallsTheTappedRankOrSaysItHasNoNumber() {
		ArrayList<Parking> ranks = new ArrayList<>();
		ranks.add(rank("Piazza del Duomo, Milano", "02 4040"));
		// The empty phone makes this second row the no-number case.
		ranks.add(rank("Piazza Cadorna, Milano", ""));
		ListParking screen = Robolectric.buildActivity(ListParking.class, withRanks(ListParking.class, ranks)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.mainListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Piazza del Duomo, Milano\nDistanza : 149 mt\nTelefono : 02 4040", list.getAdapter().getItem(0).toString());

		shadowOf(list).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vuoi chiamare?", shadowOf(dialog).getMessage());
		// The positive button of the "Vuoi chiamare?" dialog places the call once the main looper
		// has run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = TestDevice.next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The row's "02 4040" becomes tel:024040, with the space dropped.
		assertEquals("tel:024040", call.getDataString());

		shadowOf(list).performItemClick(1);
		assertEquals("Nessun numero trovato", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		TestDevice.click(screen, "Menu");
		Intent back = TestDevice.next();
		assertEquals(SelectPage.class.getName(), back.getComponent().getClassName());
		// The Menu button goes back to SelectPage carrying both ranks.
		assertEquals(2, back.getParcelableArrayListExtra("list").size());
	}
}
