/*
 * Queries a remote web service for parking spots near a latitude/longitude pair and turns the
 * returned JSON array into a list of Parking objects, or returns null when anything in the request
 * or parsing fails.
 */
package com.teldalia;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class GetParking {

	public void GetParking()
	{

	}
	
	public static List<Parking> GetParking(Double lat, Double lon)
	{
		List<Parking> parks = new ArrayList<Parking>();
		try {
			String lat_string =  lat.toString();
			String lon_string =  lon.toString();
			// parsing JSON from URL
			JSONParser jParser = new JSONParser();
			 
			// Building Parameters
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
			params.add(new BasicNameValuePair("lat",lat_string));
			params.add(new BasicNameValuePair("lon",lon_string));
			
					
			JSONArray array = jParser.getJSONFromUrl("http://www.parkingservice.example/service/WsTaxi.asmx/GetNearParkingMobile",params);
						
			 for (int i = 0; i < array.length(); i++) {

	                // creating new Parking
	                Parking park = new Parking();
	                
	                park.Indirizzo = array.getJSONObject(i).getString("Indirizzo");
	                park.Lat =  array.getJSONObject(i).getString("Lat");
	                park.Lon = array.getJSONObject(i).getString("Lon");
	                park.Distance = array.getJSONObject(i).getString("Distance");
	                park.Telefono =  array.getJSONObject(i).getString("Telefono");
	                parks.add(park);
	         }						 
			
			}
			catch (Exception e) {
				// Any failure, including a null coordinate or a missing key in one element,
				// discards the partial list. Callers therefore see null for an error, and an empty
				// list only when the service returned no elements.
				parks = null;
			}
			return parks;
		}
	
}
