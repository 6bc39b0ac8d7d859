/*
 * Runs a background GET against a camera URL built from a camera id and a local IP, and reads back
 * a flat JSON object. doInBackground checks the stored auth token, device id and network
 * connection, enforces the insecure-connection setting and maps the HTTP status to a ResultCode.
 * On a 200 reply parseResponse turns the body into a string map kept in responseData.
 * onPostExecute then hands the code, that map and the camera id to the presenter unless the task
 * was cancelled.
 */
package app.camera.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import app.camera.add.CameraModel;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.ResultCode;
import app.log.AppLogger;

public class RetrieveIpAddressTask extends AsyncTask<Void, Object, EmptyResponse> {
	public CameraModel presenter = null;
	public Context context = null;
	public String localIp = null;
	public String cameraId = null;

	public Resources resources = null;

    /**
     * Filled only after a 200 reply is fully parsed; it stays null for every other outcome and is
     * passed on as is.
     */
    public HashMap<String, Object> responseData = null;
	
	public RetrieveIpAddressTask(CameraModel presenter, String localIp, String cameraId) {
		
		this.presenter = presenter;
		this.localIp = localIp;
		this.cameraId = cameraId;

		// The presenter must already hold a context, because its resources are read here and used
		// by doInBackground.
		this.context = this.presenter.context;
		this.resources = this.context.getResources();
	}


    @Override
	public EmptyResponse doInBackground(Void... params) {

        EmptyResponse result = new EmptyResponse();
		InputStream inputStream = null;
		HttpURLConnection conn = null;

		String authToken = AppLogger.getAuthToken(context);
		String deviceId = AppLogger.getDeviceId(context);
		
		// A missing token or device id gives AUTH_FAILURE without any network check, and no active
		// connection gives NETWORK_FAILURE.
		if(authToken != null && deviceId != null) {
			ConnectivityManager connMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {

				try {
					// The format resource receives, in order, the host name, the camera id and the
					// local IP.
					String urlPrefix = String.format(resources.getString(StringResources.api_url_camera_local_ip), resources.getString(StringResources.api_url_host_name), this.cameraId, this.localIp);

					URL url = new URL(urlPrefix);
					
					// A plain http URL is refused with INSECURE_CONNECTION before any connection
					// is opened, unless ALLOW_INSECURE_CONNECTION is set.
					if(url.getProtocol().equalsIgnoreCase("http")
							&& context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) == false) {
						result.setResponseCode(ResultCode.INSECURE_CONNECTION);
						
						return result;
					}

					// Only when that flag is set and the URL is https does the connection get a
					// RetrieveIpAddressHostnameVerifier built from this task.
					if (context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) == true && url.getProtocol().equalsIgnoreCase("https")) {
						RetrieveIpAddressHostnameVerifier hostnameVerifier = new RetrieveIpAddressHostnameVerifier(this);

						HttpsURLConnection httpsConn = (HttpsURLConnection)url.openConnection();
						conn = httpsConn;
						httpsConn.setHostnameVerifier(hostnameVerifier);
					}
					else
						conn = (HttpURLConnection)url.openConnection();
					
					// The read timeout comes from a resource, while the connect timeout is fixed
					// at 15000 ms.
					conn.setReadTimeout(context.getResources().getInteger(Integers.GET_CAMERA_READ_TIMEOUT));
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("GET");
					conn.addRequestProperty("Authorization", authToken);
					conn.addRequestProperty("X-Device-ID", deviceId);
					conn.connect();
					// A cancelled task stops before reading the status; AsyncTask then skips
					// onPostExecute, so the presenter gets no callback.
					if (this.isCancelled())
						return null;
					int response = conn.getResponseCode();
					switch (response) {
						case HttpURLConnection.HTTP_OK:
							inputStream = conn.getInputStream();
							
							parseResponse(inputStream);
							
							conn.disconnect();
							break;
						case 426:
							result.setResponseCode(ResultCode.UPGRADE_REQUIRED);
							break;
						case HttpURLConnection.HTTP_UNAUTHORIZED:
							result.setResponseCode(ResultCode.AUTH_FAILURE);
							break;
						default:
							result.setResponseCode(ResultCode.REFRESH_FAILURE);
					}
					// SUCCESS is set only after parseResponse returns; a read or parse error jumps
					// to the catch and gives REFRESH_FAILURE instead.
					if(response == HttpURLConnection.HTTP_OK) 
						result.setResponseCode(ResultCode.SUCCESS);
					
				} catch(Exception e) {
					// Any exception, including the ParseException for a body that is not an
					// object, is logged and reported as REFRESH_FAILURE.
					AppLogger.log(this.context, "RetrieveIPAddressDataTask", e.toString());
					result.setResponseCode(ResultCode.REFRESH_FAILURE);
				} finally {
					// This runs on every path, including the early returns, so the stream and
					// connection are released.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							AppLogger.log(context, "RetrieveIPAddressDataTask", e.toString());
							result.setResponseCode(ResultCode.REFRESH_FAILURE);
						}
					}
					if (conn != null)
						conn.disconnect();
				}
			}
			else {
				result.setResponseCode(ResultCode.NETWORK_FAILURE);
			}
		}
		else {
			result.setResponseCode(ResultCode.AUTH_FAILURE);
		}
		
		return result;
	}

	@Override
	public void onPostExecute(EmptyResponse result) {
		if (!this.isCancelled())
			this.presenter.processNetworkTestResponse(result, this.responseData, this.cameraId);
	}

	/**
	 * Method for parsing response for camera local IP task.
	 */
	public final void parseResponse(InputStream inputStream) throws IOException, ParseException {
		JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
        // For example, the body {"a":"x","n":5,"b":true,"c":[1]} yields a="x", n="5", b="true" and
        // no entry for c.
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
		try {
			// A body that starts with something other than an object, such as a bare array, fails
			// with ParseException instead of producing an empty map.
			if (reader.peek() == JsonToken.BEGIN_OBJECT) {
				reader.beginObject();
				while (reader.hasNext()) {
					String key = reader.nextName();
					// Only scalar values are kept, with booleans stored as the strings "true" or
					// "false" and numbers as their text. A key whose value is an object, array or
					// null is skipped.
					if ((reader.peek() == JsonToken.STRING) || reader.peek() == JsonToken.NUMBER 
																|| reader.peek() == JsonToken.BOOLEAN) {
                        responseMap.put(key, reader.peek() == JsonToken.BOOLEAN ?
                                reader.nextBoolean() ? "true" : "false" : reader.nextString());
					}
					else
						reader.skipValue();
				}
			}
			else
				throw new ParseException("Token is not BEGIN_OBJECT",0); 
		}
		finally {
			// A failure to close the reader is only logged and does not change the parsed result.
			try{
				reader.close();
				
			} catch (IOException e) {
				if(e.getMessage() != null){
					AppLogger.log(context, "RetrieveIPAddressDataTask", e.getMessage());
				}
			}
		}

        // The map is published only after the whole object was read, so an error partway through
        // the body leaves responseData null.
        this.responseData = responseMap;

	}
}
