/*
 * Lets the user report a parking spot by posting street, city, postal code and phone as a form to
 * a web service on a background task. The address fields can be filled from a network location fix
 * by reverse geocoding. A location listener started in onCreate keeps latitude and longitude
 * current. GPSClick turns those coordinates into address fields and sets checkGPS, and only after
 * that does SegnalaClick send the coordinates. The parking list received in the starting intent is
 * kept only to be handed back to SelectPage.
 */
package com.teldalia;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SegnalaParcheggio extends Activity {

	/**
	 * Received from the launching intent under "list" and passed on unchanged when returning to
	 * SelectPage.
	 */
	ArrayList<Parking> parkings;
	LocationManager locationManager;
    LocationListener locationListener;
    /**
     * Overwritten by each network location update; they stay 0.0 until the first fix arrives, or
     * if registering the listener fails.
     */
    double latitude=0.0, longitude=0.0;
    /**
     * Set true only after a successful reverse geocode in GetAddress; until then SegnalaClick
     * sends null coordinates.
     */
    boolean checkGPS = false;
    
    /**
     * Static, so it is shared by every instance of this activity; it holds "errore" if reading the
     * device ID throws.
     */
    private static String  android_id;
    
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.segnala_parcheggo);
		
		 EditText editText = (EditText)findViewById(R.id.EditVia);
		 editText.requestFocus();
        
        
        parkings = (ArrayList<Parking>)getIntent().getSerializableExtra("list");
        
        //Start location listener
        try{
        	// With zero minimum time and distance, every network-provider update is delivered and
        	// overwrites the coordinates; any exception during setup resets them to 0.0, and the
        	// screen still works without a fix.
        	locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        	locationListener = new LocationListener() {
        	    public void onLocationChanged(Location location) {
        	      // Called when a new location is found by the network location provider.
        	    	longitude = location.getLongitude();
        	    	latitude = location.getLatitude();
        	    }
        	    public void onStatusChanged(String provider, int status, Bundle extras) {}
        	    public void onProviderEnabled(String provider) {}
        	    public void onProviderDisabled(String provider) {}
        	  };
        	  // Register the listener with the Location Manager to receive location updates
        	  locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, locationListener);
        		}
        	catch(Exception ex)
        	{
        		longitude = 0.0;
        		latitude = 0.0;
        	}
        
        try {
        	  android_id = Settings.Secure.getString(getContentResolver(),
        	        Settings.Secure.ANDROID_ID); 
        }catch(Exception ex)
    	{
        	android_id = "errore";
        	Toast.makeText(this, "errore : " + ex.getMessage(),
			        Toast.LENGTH_SHORT).show();
    	}
        	
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener so location updates stop once the activity is gone.
		locationManager.removeUpdates(locationListener);
	}
	
	/**
	 * Button handler: street and city are required, while phone and postal code are sent as typed,
	 * even if empty. Coordinates go along only when checkGPS is set, and Informazioni is always
	 * null here.
	 */
	public void SegnalaClick(View v)
	{
		EditText Address = ((EditText)findViewById(R.id.EditVia));
		EditText Citta = ((EditText)findViewById(R.id.EditCitta));
		EditText Telefono = ((EditText)findViewById(R.id.EditTelefono));
		EditText cap = ((EditText)findViewById(R.id.EditCap));
		
		
		String Lat = null;
		String Lon = null;
		String Informazioni = null;
		
		if(checkGPS)
		{
			Lat = String.valueOf(latitude);
			Lon = String.valueOf(longitude);
		}
		
		//Send Post
		if(!Address.getText().toString().isEmpty() && !Citta.getText().toString().isEmpty())
		{
		    sendPostRequest(Address.getText().toString(), Citta.getText().toString(), Lat, Lon, Telefono.getText().toString(), cap.getText().toString(),android_id,Informazioni);
		}
		else
		{
			Toast.makeText(this, "Errore segnalazione : Via e Citta sono obligatori", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns to SelectPage carrying the same parking list; any failure starting it is reported
	 * with a toast.
	 */
	public void MapOnClick(View v)
	{
		try{
		Intent myIntent = new Intent(SegnalaParcheggio.this, SelectPage.class);
		myIntent.putParcelableArrayListExtra("list", parkings);
        startActivity(myIntent);
	    
		}
		catch(Exception ex)
		{
			Toast.makeText(this, "Qualcosa è andato storto.. riprovare" ,Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fills the address fields from the current coordinates; any geocoding failure, rethrown by
	 * GetAddress, replaces the street field with an error text instead.
	 */
	public void GPSClick(View v)
	{
		try{
		  GetAddress(latitude,longitude);
		}
		catch(Exception ex)
		{
			((EditText)findViewById(R.id.EditVia)).setText("Errore... ");
		}
	}
	
	/**
	 * Asks the Geocoder for at most one address. An empty result makes get(0) throw, and that
	 * error, like an I/O error, is rethrown as a RuntimeException, so checkGPS stays false and the
	 * fields keep their old text.
	 */
	public void GetAddress(double lat,double lon)
	{
		try{
			Geocoder gcd = new Geocoder(this, Locale.getDefault());
			List<Address> addresses = gcd.getFromLocation(lat, lon, 1);
			String via = addresses.get(0).getAddressLine(0);
			String citta = addresses.get(0).getLocality();
			String cap = addresses.get(0).getPostalCode();
			EditText tv = (EditText)findViewById(R.id.EditVia);
			EditText tc = (EditText)findViewById(R.id.EditCitta);
			EditText tcap = (EditText)findViewById(R.id.EditCap);
			tv.setText(via);
			tc.setText(citta);
			tcap.setText(cap);
			checkGPS = true;
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Runs the POST off the UI thread through an AsyncTask; arguments are passed by position, so
	 * their order in execute must match the params indexes read in doInBackground.
	 */
	private void sendPostRequest(String Address,String Citta, String Lat, String Lon, 
			String Telefono, String cap, String id_android, String Informazioni)
	{
		class SendPostReqAsyncTask extends AsyncTask<String, Void, String> 
		{

			@Override
			protected String doInBackground(String... params) {

				// Starts as "0", the value onPostExecute treats as failure, so every error path
				// that does not set a response body ends in the failure toast.
				String idOutput = "0";
				String paramAddress = params[0];
				String paramCitta = params[1];
				String paramLat = params[2];
				String paramLon = params[3];
				String paramTelefono = params[4];
				String paramCap = params[5];
				String paramID_android = params[6];
				String paramInformazioni = params[7];

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://www.taxi-service.example/service/WsTaxi.asmx/InsertParkingMobile");
				httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");

				// Each value is mapped to the server's form field name, e.g. the postal code goes
				// as codice_citta and the device ID as Id_telefono; null latitude and longitude
				// are added too.
				BasicNameValuePair ViaValuePair = new BasicNameValuePair("via", paramAddress);
				BasicNameValuePair cittaValuePair = new BasicNameValuePair("Comune", paramCitta);
				BasicNameValuePair latValuePair = new BasicNameValuePair("lat", paramLat);
				BasicNameValuePair lonValuePair = new BasicNameValuePair("lon", paramLon);
				BasicNameValuePair TelefonoValuePair = new BasicNameValuePair("Telefono", paramTelefono);
				BasicNameValuePair CapValuePair = new BasicNameValuePair("codice_citta", paramCap);
				BasicNameValuePair ID_androidValuePair = new BasicNameValuePair("Id_telefono", paramID_android);
				BasicNameValuePair informazioniValuePair = new BasicNameValuePair("informazioni", paramInformazioni);

				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(ViaValuePair);
				nameValuePairList.add(cittaValuePair);
				nameValuePairList.add(latValuePair);
				nameValuePairList.add(lonValuePair);
				nameValuePairList.add(TelefonoValuePair);
				nameValuePairList.add(CapValuePair);
				nameValuePairList.add(ID_androidValuePair);
				nameValuePairList.add(informazioniValuePair);

				try 
				{
					//Encoding POST data
					UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
					httpPost.setEntity(urlEncodedFormEntity);
					
					try {

						//making POST request.
						HttpResponse httpResponse = httpClient.execute(httpPost);
						// read the response body
						InputStream inputStream = httpResponse.getEntity().getContent();
						// No charset is given, so the body is decoded with the platform default
						// charset.
						InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
						BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
						StringBuilder stringBuilder = new StringBuilder();
						String bufferedStrChunk = null;
						// readLine strips line breaks, so a multi-line response is joined into one
						// string; e.g. lines "12" and "" become "12".
						while((bufferedStrChunk = bufferedReader.readLine()) != null){
							stringBuilder.append(bufferedStrChunk);
						}
						idOutput = stringBuilder.toString();
					} catch (final ClientProtocolException cpe) {
						// Toasts must be shown on the UI thread
						SegnalaParcheggio.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SegnalaParcheggio.this, "errore First HttpResponese : "+cpe.getMessage(), Toast.LENGTH_LONG).show();
							}
						});
						idOutput = "0";
					} catch (final IOException ioe) {
						SegnalaParcheggio.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SegnalaParcheggio.this, "errore Second HttpResponese : "+ioe.getMessage(), Toast.LENGTH_LONG).show();
							}
						});
						idOutput = "0";
					}

				} catch (final UnsupportedEncodingException uee) {
					SegnalaParcheggio.this.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SegnalaParcheggio.this, "UrlEncodedFormEntity argument : "+uee.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}

				// Shuts the client down on every path, including after a failed request, before
				// the result reaches onPostExecute.
				httpClient.getConnectionManager().shutdown();
				return idOutput;
			}
			@Override
			protected void onPostExecute(String result) {
				// Only the exact string "0" counts as failure; any other body, including an empty
				// one, shows the success toast.
				if("0".equals(result)){
					Toast.makeText(SegnalaParcheggio.this, "Errore segnalazione, riprovare se il problema persiste contattare l'amministratore", Toast.LENGTH_SHORT).show();
				}  else{
					Toast.makeText(SegnalaParcheggio.this, "Segnalazione eseguita con successo! a breve sarà aggiunto . grazie!", Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		}
		SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
		sendPostReqAsyncTask.execute(Address, Citta,Lat, Lon, Telefono,cap, id_android,Informazioni);
	}
	
}
