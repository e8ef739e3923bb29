/*
 * Background task that posts a user profile as JSON to the server's login endpoint and returns
 * true only when the server answers with a 2xx status. The caller passes sixteen strings in a
 * fixed positional order, which are mapped to the JSON fields below. The response body is only
 * logged, line by line.
 */
package beit.mikdash.hordus.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import beit.mikdash.hordus.AppParams;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AsyncRegisterUser  extends AsyncTask<String, Void, Boolean> {

	private static final String DEBUG_TAG = "AsyncRegisterUser";

	@Override
	protected Boolean doInBackground(String... parameters) {

		HttpClient client = new DefaultHttpClient();		
		HttpPost post = new HttpPost(AppParams.SERVER_ADDRESS + AppParams.SERVER_EXT_LOGIN);

		try 
		{
			JSONObject json = new JSONObject();

			// Sixteen parameters are expected; with fewer, the array index exception is caught
			// below, logged, and the task returns false.
			json.put("username", parameters[0]);
			json.put("first_name", parameters[1]);
			json.put("last_name", parameters[2]);
			json.put("device_type", parameters[3]);
			json.put("os_version", parameters[4]);
			json.put("default_locale", parameters[5]);
			// The flag becomes true only for the exact string "1"; any other value gives false,
			// and a null value throws and makes the task return false.
			json.put("facebook_signup", parameters[6].equals("1"));
			json.put("gender", parameters[7]);
			json.put("languages", parameters[8]);
			json.put("link", parameters[9]);
			json.put("age_range", parameters[10]);
			json.put("hometown", parameters[11]);
			json.put("location", parameters[12]);
			json.put("religion", parameters[13]);
			json.put("website", parameters[14]);

			// can be 0
			if (!parameters[15].equals("0"))
			{
				json.put("birthday", Float.parseFloat(parameters[15]) / 1000f);
			}

			String message = json.toString();

			// The body is sent as a string entity with the charset name UTF8, with a JSON content
			// type and an X-Requested-With header.
			post.setEntity(new StringEntity(message, "UTF8"));
			post.setHeader("X-Requested-With", "XMLHttpRequest");
			post.setHeader("Content-type", "application/json");

			Log.i(DEBUG_TAG, post.getRequestLine().getUri());

			HttpResponse response = client.execute(post);

			if (response != null) 
			{
				InputStream in = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));

				String line;

				while ((line=br.readLine()) != null) 
					Log.i(DEBUG_TAG, line);
			}
			
			// Integer division by 100 accepts every status from 200 to 299: 201/100 is 2 and
			// counts as success, while 404/100 is 4 and counts as failure.
			return response != null && response.getStatusLine().getStatusCode() / 100 == 2;

		} 
		catch (Exception e) 
		{
			Log.e(DEBUG_TAG, e.toString());
		}
		
		return false;
	}
}
