/*
 * Deletes one camera on the server with an HTTP DELETE request in the background and hands the
 * outcome to the listener on the main thread. doInBackground first checks for an auth token and
 * device ID, then for an active connected network, and only then calls deleteWithRetry starting at
 * retry 0. deleteWithRetry turns the HTTP status into a ResultCode. It retries itself recursively
 * on EOFException until retryLimit is reached. The ResultCode is wrapped in a CameraResponse and
 * passed to processDeviceResponse unless the task was cancelled.
 */
package app.camera.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.camera.add.Camera2;
import app.camera.add.CameraModel;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.ResultCode;
import app.log.AppLogger;

public class DeleteCameraDataTask extends AsyncTask<Void, Void, CameraResponse> {

	public CameraModel listener = null;
	
	public Camera2 camera = null;
	public Context context = null;
	public Resources resources = null;
	public boolean optInReset = false;
	
	/**
	 * Static, so every instance shares it, and each constructor call overwrites it with the
	 * resource value.
	 */
	public static int retryLimit = 0;

	public DeleteCameraDataTask(CameraModel listener , Camera2 camera , boolean optInReset) {
		this.listener = listener;
		this.camera = camera;
		this.optInReset = optInReset;

		this.context = listener.context;
		this.resources = context.getResources();
		
		retryLimit = resources.getInteger(Integers.MAX_CONNECTION_RETRIES);
	}
	
	/**
	 * Example with retryLimit 2: an EOF on attempts 0 and 1 recurses, and an EOF on attempt 2
	 * returns DELETE_FAILURE, so there are at most three attempts. The guard below only catches
	 * callers passing a retry above the limit.
	 */
	public final ResultCode deleteWithRetry (String authToken , String deviceID , int retry) {
		ResultCode error = ResultCode.NULL;
		
		if (retry > retryLimit) {
			return ResultCode.DELETE_FAILURE;
		}
		
		HttpURLConnection urlConnection = null;
		try {
			// Without a camera or its settings there is no hash to address, so this returns
			// FAILURE before any request.
			if (camera != null && camera.settings != null) {
				// delete the camera
				String monID = camera.settings.getHash();
				if (monID == null) {
					return ResultCode.DELETE_FAILURE;
				}
				
				// The host name is formatted into the cameras URL template, then the hash and
				// opt_in_reset=Y or N are appended.
				String wsURL = String.format(resources.getString(StringResources.api_url_cameras), 
											 resources.getString(StringResources.api_url_host_name));
				wsURL += monID + "?opt_in_reset=" + (optInReset ? "Y" : "N");
				URL url = new URL(wsURL);
				
				// insecure connection exception
				if (url.getProtocol().equalsIgnoreCase("http")) {
					if (context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
						// do nothing
					}
					else {
						return ResultCode.INSECURE_CONNECTION;
					}
				}
				
				urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection.setReadTimeout(context.getResources().getInteger(Integers.GENERAL_READ_TIMEOUT));
				
				// On retries the server is asked to close the connection instead of reusing one
				// that may have failed.
				if (retry > 0) {
					urlConnection.setRequestProperty("Connection", "close");
				}
				urlConnection.setConnectTimeout(15000 /* milliseconds */);
				urlConnection.setRequestMethod("DELETE");
				urlConnection.addRequestProperty("Authorization", authToken);
				urlConnection.addRequestProperty("X-Device-ID", deviceID);
				urlConnection.connect();
				
				// Cancel
				if (isCancelled()) {
					// On cancellation this returns null, so doInBackground stores a null response
					// code.
					return null;
				}

				int response = urlConnection.getResponseCode();
				urlConnection.disconnect();

				switch (response) {
				
				// Status 450 counts as success just like 200.
				case 200:
				case 450:
				
					return ResultCode.SUCCESS;
				case 426:
					
					return ResultCode.UPGRADE_REQUIRED;
				case 401:
					
					return ResultCode.AUTH_FAILURE;
				default:
					
					return ResultCode.FAILURE;
				}
			}
			else {
				return ResultCode.FAILURE;
			}
		}	
		catch (EOFException e) {
			AppLogger.log(context, "DeleteCameraDataTask", e.toString());
			
			if (retry >= retryLimit) {
				return ResultCode.DELETE_FAILURE;
			}
			else {
				if (urlConnection != null) {
					// disconnect the connection before retrying
					urlConnection.disconnect();
				}
				
				return deleteWithRetry(authToken , deviceID , retry + 1);
			}
		}
		catch (IOException e) {
			AppLogger.log(context, "DeleteCameraDataTask", e.toString());
			error = ResultCode.FAILURE;
		}
		finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return error;
	}

	@Override
	public CameraResponse doInBackground(Void... params) {
		// A missing token or device ID gives AUTH_FAILURE without checking the network.
		String authToken = AppLogger.getAuthToken(context);
		String deviceID = AppLogger.getDeviceId(context);
		CameraResponse response = new CameraResponse();
		ResultCode error;
		if (authToken != null && deviceID != null) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				error = deleteWithRetry (authToken , deviceID , 0);
			}
			else {
				error = ResultCode.NETWORK_FAILURE;
			}
		}
		else {
			error = ResultCode.AUTH_FAILURE;
		}
		
		response.setResponseCode(error);
		return response;
	}
	
	@Override
	public void onPostExecute(CameraResponse response) {
		// A cancelled task never reaches the listener.
		if (!isCancelled()) {
			listener.processDeviceResponse(response);
		}
	}
}
