/*
 * Parses a string into a JSON array, returning an empty array if parsing fails.
 */
package com.teldalia;

import org.json.JSONArray;
import org.json.JSONException;

public class Utility {
	
	public JSONArray JsonParse(String dati)
	{
		JSONArray json = new JSONArray();
		
		try {
			json = new JSONArray(dati);
		} catch (JSONException e) {
		}
		return json;
	}
	
	
}
