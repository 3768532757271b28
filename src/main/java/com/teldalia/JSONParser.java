/*
 * Posts form parameters to a URL and turns the reply body into a JSONArray through
 * Utility.JsonParse. Any I/O or parse error goes to the caller.
 */
package com.teldalia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class JSONParser {

	public JSONArray getJSONFromUrl(String url, List<BasicNameValuePair> params) throws Exception
	{
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params));

			// read the response body
			HttpResponse httpResponse = httpClient.execute(httpPost);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			StringBuilder stringBuilder = new StringBuilder();
			String line;
			// Lines are joined without their line breaks, which JSON does not need between tokens.
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
			return new Utility().JsonParse(stringBuilder.toString());
		} finally {
			// Runs after the return value has been parsed, and also on error, so the client's
			// connections are released either way.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
