package com.teldalia;

import org.json.JSONArray;

public class Utility {
	
	public JSONArray JsonParse(String dati)
	{
		JSONArray json = new JSONArray();
		
		return json;
	}
	
	
}
