/*
 * Shows a map centred on the device's location and fetches nearby parkings from GetParking in a
 * background task, drawing one marker per parking. Location fixes flow through onLocationChanged,
 * which stores the coordinates in static fields, reverse-geocodes them into the address label and
 * may start AsyncCallWS; its onPostExecute redraws the map through BindMap. Tapping a marker's
 * info window offers directions through a maps URL or a call to the number in the marker snippet.
 * The loaded list is handed to other activities under the "list" key, and a PhoneCallListener
 * relaunches the app when a call it saw go off-hook ends.
 */
package com.teldalia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements LocationListener, GoogleMap.OnInfoWindowClickListener {

	// Google Map
	GoogleMap googleMap;
	/**
	 * Coordinates of the last fix, null until onLocationChanged first runs; static and read by
	 * AsyncCallWS and BindMap.
	 */
	private static Double latitudine;
	private static Double longitudine;
	
	/**
	 * Written by AsyncCallWS on a background thread and read on the UI thread; null before the
	 * first fetch or after a failed one.
	 */
	List<Parking> parkings;
	AsyncCallWS task;
	PhoneCallListener phoneCallListener;
	private String TAG = "Tag";
	
	/**
	 * Last address GetAddress wrote successfully to the label; compared with the label to decide
	 * whether to fetch again.
	 */
	private String SaveAddress = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		 phoneCallListener = new PhoneCallListener();
		 TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		 // Registering here, and unregistering in onDestroy, lets PhoneCallListener see call
		 // states while this activity exists.
		 telManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// Getting status
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getBaseContext());

		// Without Google Play Services the map, ads and location updates are never set up, leaving
		// only the layout.
		if (status == ConnectionResult.SUCCESS) // Google Play Services are
												// available
		{
			//Ads view
			AdView adView = (AdView) findViewById(R.id.adViewMap);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			// Getting reference to the SupportMapFragment of activity_main.xml
			try {
				SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map);

				// Getting GoogleMap object from the fragment
				googleMap = fm.getMap();

				// Enabling MyLocation Layer of Google Map
				googleMap.setMyLocationEnabled(true);
				// setting click event listener for the map
				googleMap.setOnInfoWindowClickListener(this);
				// Zoom controls
				googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

				// Getting LocationManager object from System Service
				// LOCATION_SERVICE
				LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				// The prompt appears when either the GPS or the network provider is off, not only
				// when both are; OK opens the system location settings.
				if(!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))|| !(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Location Services non attivo");
					builder.setMessage("Consigliamo di attivare il GPS");
					builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
					 @Override
					 public void onClick(DialogInterface dialogInterface, int i) {
					 Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					 startActivity(intent);}});
					
					Dialog alertDialog = builder.create();
					alertDialog.setCanceledOnTouchOutside(false);
					
					alertDialog.show();

				}
			
				// Creating a criteria object to retrieve provider
				Criteria criteria = new Criteria();

				// Getting the name of the best provider
				String provider = locationManager.getBestProvider(criteria, true);

				// Getting Current Location
				Location location = locationManager.getLastKnownLocation(provider);

				// The last known fix, if any, goes through the same path as live updates, so
				// markers can load before a new fix arrives. getBestProvider with true returns
				// only an enabled provider, and a null result ends in the toast in the catch.
				if (location != null) {
					onLocationChanged(location);
				}

				// Zero minimum time and distance ask for every update the provider delivers.
				locationManager.requestLocationUpdates(provider, 0, 0, this);
			
			} catch (Exception e) {
				Toast.makeText(this, "Qualcosa è andato storto.. riprovare", Toast.LENGTH_SHORT).show();
			}
			
			
	    }
	}

	@Override
	protected void onDestroy() {
		// Stopping call-state and location callbacks here keeps them from reaching a destroyed
		// activity.
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection

		int id = item.getItemId();

		switch (id) {

		case R.id.list: {
			GoToListParking();
			break;
			}
		case R.id.Segnala: {

			Intent myIntent = new Intent(this, SegnalaParcheggio.class);
			// parkings is only ever set from GetParking, which builds an ArrayList, so the cast
			// holds; a null list is passed on as null.
			myIntent.putParcelableArrayListExtra("list", (ArrayList<Parking>) parkings);

			startActivity(myIntent);

			break;

		}
		default:
			break;

		}

		return false;

	}
	
	public void GoToListParking()
	{
		try {
			if(parkings != null)
			{
				// putParcelableArrayListExtra takes an ArrayList, so the items are copied into
				// one.
				ArrayList<Parking> parkingExtras = new ArrayList<Parking>();
				for (int i = 0; i < parkings.size(); i++) {
					parkingExtras.add(parkings.get(i));
				}
				Intent myIntent = new Intent(this, ListParking.class);
				myIntent.putParcelableArrayListExtra("list", parkingExtras);
				startActivity(myIntent);
			}
			else
			{
				Toast.makeText(this, "Nessun parcheggio caricato", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			Toast.makeText(this, "Qualcosa è andato storto.. riprovare", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void ListOnClick(View v) {

		try {
			// A null list throws here and shows the error toast with the exception message; an
			// empty list shows "Attendere..." instead.
			if(parkings.size() != 0)
			{
					Intent myIntent2 = new Intent(this, SelectPage.class);
					ArrayList<Parking> parkingExtras = new ArrayList<Parking>();
					for (int i = 0; i < parkings.size(); i++) {
						parkingExtras.add(parkings.get(i));
					}
					myIntent2.putParcelableArrayListExtra("list", parkingExtras);
					startActivity(myIntent2);
					overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
			}else
				{
					Toast.makeText(this, "Attendere...", Toast.LENGTH_SHORT).show();
				}
		} catch (Exception ex) {
			Toast.makeText(this, "Errore :" + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onLocationChanged(Location location) {

		try
		{
			// Getting latitude of the current location
			latitudine = location.getLatitude();
			// Getting longitude of the current location
			longitudine = location.getLongitude();
			GetAddress(latitudine, longitudine);
			
			TextView tv = (TextView) findViewById(R.id.lblAddress);
			// After a successful GetAddress the label and SaveAddress hold the same text, so a
			// fetch starts only while parkings is null. If geocoding fails, the label reads
			// "Attendere..." and no longer matches SaveAddress, so each such fix starts a new
			// fetch.
			if(!tv.getText().toString().equals(SaveAddress) || parkings == null)
			{
				task = new AsyncCallWS();
				task.execute();
			}
		}
		catch (Exception e) {
		}
			
	}

	public void BindMap(LatLng latlong)
	{
		// Clears old markers, then centres on the stored static coordinates at zoom 15.
		googleMap.clear();
		// Creating a LatLng object for the current location
		LatLng latLng = new LatLng(latitudine, longitudine);
		
		//Zoom camera
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
		
		// Move the camera to last position with a zoom level
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
		// setting click event listener for the map
		googleMap.setOnInfoWindowClickListener(this);
		
		
		if(parkings != null)
		{							
			for (int i = 0; i < parkings.size(); i++) {
				googleMap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map)).getMap();
				// fetch the coordinates of the parking
				double latt = Double.parseDouble(parkings.get(i).Lat);
				double lont = Double.parseDouble(parkings.get(i).Lon);
				// The snippet format "Distanza : <d> mt Tel : <number>" is what onInfoWindowClick
				// parses to get the number back.
				googleMap.addMarker(new MarkerOptions()
						.position(new LatLng(latt, lont))
						.title(parkings.get(i).Indirizzo)
						.snippet("Distanza : " +parkings.get(i).Distance +" mt Tel : " +parkings.get(i).Telefono)
						.icon(BitmapDescriptorFactory
	            		.fromResource(R.drawable.taxi_launcher)));
				}
		
			}
		}
	
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onInfoWindowClick(final Marker marker) {
		try {

			String snippet = marker.getSnippet();
			// Everything after the 6-character "Tel : " label in the snippet BindMap built; e.g.
			// "Distanza : 300 mt Tel : 06 123" gives "06 123".
			String number = snippet.substring(snippet.indexOf("Tel : ")+6);
			
			AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
					.create();
			alertDialog.setTitle("Info");
			alertDialog.setMessage("Premi naviga per andare al parcheggio");

			//Action on the navigator
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Naviga",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							 //Calling a new Google Maps with directions
			                String daddr=marker.getPosition().latitude + "," + 
			                             marker.getPosition().longitude;
			                
			                Location myLocation = googleMap.getMyLocation();
			                // The start address is added only when the map knows the current
			                // location; otherwise the maps URL carries just the destination.
			                String saddr=myLocation == null ? "" : "&saddr=" + myLocation.getLatitude() + "," + myLocation.getLongitude();
			                String daadr="&daddr=" + daddr;
				            Intent i = new Intent(android.content.Intent.ACTION_VIEW,Uri
				            .parse("http://maps.google.com/maps?f=d&hl=en" + saddr + daadr));
		
			                startActivity(i);				            			
						}
						});
            //if this device has no phone then can't call
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            	
			// The call button appears only on devices with telephony and when the snippet holds a
			// number; the message then mentions both choices.
			if (!number.isEmpty()) {
				alertDialog.setMessage("Scegli naviga o chiama");
				alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Chiama",
						new DialogInterface.OnClickListener() {

							@Override 
							public void onClick(DialogInterface dialog, int id) {
								String snippet = marker.getSnippet();
								String number = snippet.substring(snippet.indexOf("Tel : ")+6);
								CallTelephone(number);
							}
						});
			}
            }
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annulla",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			alertDialog.show();
		} catch (Exception ex) {
			// Any failure while building the dialog, such as a marker without a snippet, shows a
			// generic warning instead.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
					.setMessage("ATTENZIONE!\n\nQualcosa è andato storto :(");
			alertDialog.show();
		}
	}

	/**
	 * Runs the network request off the UI thread; onPostExecute then runs on the UI thread and
	 * redraws markers from whatever parkings now holds.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try
			 {		
				// Replaces the shared list outright, with null when GetParking fails.
				parkings = GetParking.GetParking(latitudine, longitudine); 
			 }
			catch(Exception ex)
			{
				Thread.interrupted();
			}
			return null;
			
			}

		@Override
		protected void onPostExecute(Void result) {
			LatLng latLng = new LatLng(latitudine, longitudine);
			BindMap(latLng);			
			TextView tv = (TextView) findViewById(R.id.lblAddress);
			if(tv.getText().toString().equals(SaveAddress))  {
				task.cancel(true);
			}
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute");
					}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.i(TAG, "onProgressUpdate");
		}
	}
	
	public class ServiceReceiver extends BroadcastReceiver{

	    TelephonyManager telephony;
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Each broadcast registers a new PhoneCallListener with the system call-state service.
	        PhoneCallListener phoneListener = new PhoneCallListener();
	        telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        telephony.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);

	    }

	    public void onDestroy() {    
	          telephony.listen(null, PhoneStateListener.LISTEN_NONE);
	     }

	    }
	

	
	/**
	 * Remembers whether the phone went off-hook so the next idle state can relaunch the app.
	 * RINGING, then OFFHOOK, then IDLE relaunches once; RINGING then IDLE does nothing, and
	 * neither does the IDLE reported right after registration.
	 */
	private class PhoneCallListener extends PhoneStateListener {

        String TAG = "LOGGING PHONE CALL";
        private boolean phoneCalling = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (TelephonyManager.CALL_STATE_RINGING == state) {
                Log.i(TAG, "RINGING, number: " + incomingNumber);
            }
            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                Log.i(TAG, "OFFHOOK");

                phoneCalling = true;
            }
            if (TelephonyManager.CALL_STATE_IDLE == state) {
                Log.i(TAG, "IDLE");

                if (phoneCalling) {

                    Log.i(TAG, "restart app");

                    // restart app
                    Intent restartIntent = getBaseContext()
                            .getPackageManager()
                            .getLaunchIntentForPackage(
                                    getBaseContext().getPackageName());
                    // CLEAR_TOP closes any activities above an existing instance of the launch
                    // activity in the task.
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(restartIntent);

                    // Resetting the flag keeps later IDLE reports from relaunching again until
                    // another call goes off-hook.
                    phoneCalling = false;
                }

            }
        }
    }

	public void GetAddress(double lat, double lon)
	{
		try{
		    Geocoder geocoder;
		    List<Address> addresses;
		    geocoder = new Geocoder(this, Locale.getDefault());

		    // At most one result is requested; an empty list makes get(0) throw, so the label
		    // shows "Attendere..." and SaveAddress keeps its previous value.
		    addresses = geocoder.getFromLocation(lat, lon, 1); // Here 1 represent max location result to returned

		    String address = addresses.get(0).getAddressLine(0);
		    TextView tv = (TextView)findViewById(R.id.lblAddress);
		    tv.setText(address);
		    SaveAddress = address;
		}
		catch(Exception ex)
		{
			TextView tv = (TextView)findViewById(R.id.lblAddress);
		    tv.setText("Attendere...");
		}
	}
	
	public void CallTelephone(String number)
	{
		
		// Same dialing as ListParking.CallTelephone: spaces removed, then ACTION_CALL, with a
		// toast when starting the call fails.
		String s = "tel:" + number.replace(" ", "");
		try {
			Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
			phoneCallIntent.setData(Uri.parse(s));
			startActivity(phoneCallIntent);
			
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),"Chiamata fallita...",Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
