/*
 * Background task that fetches three JSON payloads for the current language code: the default
 * observation, the categories and the landmarks. Each payload is handed to the DataManager
 * singleton to parse. Landmarks are requested only if the categories loaded, and the task reports
 * success only when all three requests succeeded. onPostExecute passes SUCCESS or FAILED to the
 * listener given through SetListener. Each request builds its own HttpClient with the same
 * connection and socket timeout.
 */
package beit.mikdash.hordus.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.BeitMikdashApplication;
import beit.mikdash.hordus.db.DataManager;
import beit.mikdash.hordus.interfaces.IActionListener;
import beit.mikdash.hordus.objects.LatLong;
import beit.mikdash.hordus.utils.StringUtils;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AsyncGetServerData extends AsyncTask<Void, Void, Boolean> {

	private static final String DEBUG_TAG = "AsyncGetServerData";

	private Context mContext;
	private IActionListener mListener;
	/**
	 * Holds the text of the latest exception from any of the three requests; a later failure
	 * overwrites an earlier one, and it stays null when all three succeed.
	 */
	private String mErrorMessage;
	private String mLanguage;
	LatLong mDefaultPoint = new LatLong(31.775525, 35.23252);


	public AsyncGetServerData(Context ctx)
	{
		mContext = ctx;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// Read once on the background thread, so all three request URLs end with the same language
		// segment.
		mLanguage = BeitMikdashApplication.GetLanguageCode();
		
		// default observation
		boolean bObservation = GetDefaultObservation();

		// get categories
		boolean bResult = GetCategories();
		
		// get landmarks
		if(bResult)
			bResult = GetLandmarksFromObservation(mDefaultPoint);

		// The observation result is checked only here, so a failed observation does not stop
		// categories or landmarks from loading, but it still makes the task report FAILED.
		return bResult && bObservation;
	}

	private boolean GetDefaultObservation()
	{
		boolean success;

		try
		{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, AppParams.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, AppParams.CONNECTION_TIMEOUT);
			HttpClient client = new DefaultHttpClient(httpParams);

			// The URL is the server address, then the endpoint path, then the language code and a
			// trailing slash; a language code of en makes the URL end in en/.
			String call = AppParams.SERVER_ADDRESS + AppParams.SERVER_EXT_OBSERVATION + mLanguage + "/";

			HttpGet request = new HttpGet(call);
			// The HTTP status is never checked; success becomes false only when an exception is
			// thrown here, while reading the body or while DataManager parses it.
			HttpResponse response = client.execute(request);

			InputStream instream = response.getEntity().getContent();

			String sResult = StringUtils.convertStreamToString(instream);

			// Init from json
			DataManager dm = DataManager.getInstance();
			dm.InitObservationFromJson(sResult);
			success = true;
		}
		catch (Exception e)
		{
			success = false;
			mErrorMessage = e.toString();
			Log.e( DEBUG_TAG , mErrorMessage);
		}
		return success;		
	}


	private boolean GetCategories()
	{
		boolean success;

		try
		{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, AppParams.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, AppParams.CONNECTION_TIMEOUT);
			HttpClient client = new DefaultHttpClient(httpParams);

			String call = AppParams.SERVER_ADDRESS + AppParams.SERVER_EXT_CATEGORIES + mLanguage + "/";

			HttpGet request = new HttpGet(call);
			HttpResponse response = client.execute(request);

			InputStream instream = response.getEntity().getContent();

			String sResult = StringUtils.convertStreamToString(instream);

			// Init from json
			DataManager dm = DataManager.getInstance();
			dm.InitCategoriesFromJson(sResult);

			success = true;
		}
		catch (Exception e)
		{
			success = false;
			mErrorMessage = e.toString();
			Log.e( DEBUG_TAG , mErrorMessage);
		}
		return success;		
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground; mErrorMessage is passed on both paths and is
		// null on the success path.
		if (result){
			mListener.ActionRequest(IActionListener.SUCCESS, mErrorMessage);
		}
		else{
			mListener.ActionRequest(IActionListener.FAILED, mErrorMessage);
		}
	}

	private boolean GetLandmarksFromObservation(LatLong DefaultPoint)
	{
		boolean success;

		try
		{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, AppParams.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, AppParams.CONNECTION_TIMEOUT);
			HttpClient client = new DefaultHttpClient(httpParams);

			// Uses the SERVER_EXT_OBSERVATIONS endpoint, which is a different path from the
			// SERVER_EXT_OBSERVATION endpoint used for the default observation.
			String call = AppParams.SERVER_ADDRESS + AppParams.SERVER_EXT_OBSERVATIONS + mLanguage + "/";

			HttpGet request = new HttpGet(call);
			HttpResponse response = client.execute(request);

			InputStream instream = response.getEntity().getContent();

			String sResult = StringUtils.convertStreamToString(instream);

			// Init from json
			DataManager dm = DataManager.getInstance();
			dm.InitLandMarksFromJson(sResult);
			success = true;
		}
		catch (Exception e)
		{
			success = false;
			mErrorMessage = e.toString();
			Log.e( DEBUG_TAG , mErrorMessage);
		}
		return success;		
	}

	/**
	 * Must be called before execute, because onPostExecute calls the listener without a null
	 * check.
	 */
	public void SetListener(IActionListener listener) {
		this.mListener = listener;
	}

}
