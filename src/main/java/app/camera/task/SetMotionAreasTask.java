/*
 * Sends a camera's motion detection areas to the server as a JSON PUT in a background task, then
 * applies the outcome to the presenter. doInBackground checks the auth token, device id and
 * network connection, then calls sendAreas, which builds the body, opens the connection and maps
 * the HTTP status to a ResultCode. On an EOFException, sendAreas calls itself on a fresh
 * connection until the retry limit is reached. onPostExecute clears the presenter's task
 * reference, stores the areas on the camera after a success and notifies every device listener.
 */
package app.camera.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.camera.add.CameraModel;
import app.camera.add.Camera2;
import app.camera.add.JsonMap;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.ResultCode;
import app.log.AppLogger;

/**
 * AsyncTask to send Motion Detection Areas to the Camera
 *
 */
public class SetMotionAreasTask extends AsyncTask<Void, Object, MotionAreasResult> {

	public CameraModel presenter = null;
	public String cameraId;
    public ArrayList<JsonMap> areas;
	public Context context = null;
	public Resources resources = null;
	/**
	 * This field is static, so all instances share it, and each constructor overwrites it from the
	 * MAX_CONNECTION_RETRIES resource.
	 */
	public static int maxRetries;

	public SetMotionAreasTask(CameraModel p, String id, ArrayList<JsonMap> theAreas) {
		super();

		this.presenter = p;
		this.cameraId = id;
        this.areas = theAreas;

		this.context = this.presenter.context;
		this.resources = context.getResources();
		maxRetries = resources.getInteger(Integers.MAX_CONNECTION_RETRIES);
	}

	/**
	 * Checks credentials and connectivity, then sends the areas to the server.
	 */
	@Override
	public MotionAreasResult doInBackground(Void... params) {

		// The result carries the camera id and areas, so onPostExecute can find the camera and
		// store the same list on success.
		MotionAreasResult result = new MotionAreasResult(this.cameraId, this.areas);

		final String authToken = AppLogger.getAuthToken(this.context);
		final String deviceId = AppLogger.getDeviceId(this.context);

		if(authToken != null && deviceId != null) {
			
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {

				// The retry chain starts at count zero, and the code sendAreas returns becomes the
				// result's response code.
				result.setResponseCode(this.sendAreas(authToken, deviceId, result, 0));
			}
			else 
				result.setResponseCode(ResultCode.NETWORK_FAILURE);
		}
		else
			result.setResponseCode(ResultCode.AUTH_FAILURE);
		
		return result;
	}

	@Override
	public void onPostExecute(MotionAreasResult result) {
		if (!this.isCancelled()) {
            // This is cleared first, so the presenter stops holding the finished task whatever the
            // outcome.
            this.presenter.motionAreaTask = null;
			
			// The switch uses the enum's ordinal position, so reordering or inserting ResultCode
			// constants changes which results cancel all tasks and notify the camera manager.
			switch(result.getResponseCode().ordinal()) {
				case 3:
				case 20:
					this.presenter.cancelAllTasks();
					this.presenter.cameraManager.notifyMediaChanged();
					break;
				default:
					break;
					
			}
			
			Camera2 theCamera = this.presenter.findCameraByToken(result.cameraId);
			
			// Only SUCCESS replaces the camera's stored profiles with the areas sent; other
			// results leave them unchanged.
			if (result.getResponseCode() == ResultCode.SUCCESS) {
				theCamera.settings.profiles = result.areas;
			}
			
			final ResultCode theResponse = result.getResponseCode();
			
			for (CameraModel.DeviceStatusListener listener : this.presenter.deviceListeners) {

				listener.onDeviceResult(theResponse, theCamera);
			}

		}
	}


	public final ResultCode sendAreas(final String authToken, final String deviceId, MotionAreasResult result, int retryCount) {

		// This check bounds the recursion: with maxRetries 2, attempts run with counts 0, 1 and 2,
		// and a call with a higher count fails at once with EDIT_FAILURE.
		if (retryCount > maxRetries)
			return ResultCode.EDIT_FAILURE;
		
		HttpURLConnection conn = null;
		BufferedOutputStream outputStream = null;
		ResultCode theResult = ResultCode.NULL;
		
		try {
			String areaAsString = "";
			
			// The maps are joined with commas, so areas A and B give {"areas":[A,B]} and an empty
			// list gives {"areas":[]}.
			for (JsonMap area : areas) {
				if (areaAsString.length() > 1)
					areaAsString += ',';
				
				areaAsString += area.toString();
			}
			
			String areaData = String.format("{\"areas\":[%s]}", areaAsString);
			
			AppLogger.log(context, "SetMotionDetectionAreasDataTask", areaData);
			
            // The fixed streaming length is set from the byte count rather than the string length,
            // because the body is written as exactly these bytes.
            final byte[] areaBytes = areaData.getBytes();

            final String urlPrefix = String.format(this.resources.getString(StringResources.api_url_cameras_mdarea),
					this.resources.getString(StringResources.api_url_host_name)) + this.cameraId;
					
			final URL url = new URL(urlPrefix);
			
			// A plain http URL is refused unless the resource flag allows it; the finally block
			// still runs but finds nothing open.
			if(url.getProtocol().equalsIgnoreCase("http")
					&& this.resources.getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) == false)
				return ResultCode.INSECURE_CONNECTION;

			if (context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) == true && url.getProtocol().equalsIgnoreCase("https")) {
				// This verifier forwards every check to the default HttpsURLConnection hostname
				// verifier.
				final HostnameVerifier hostnameVerifier = new HostnameVerifier() {

					@Override
					public boolean verify(String hostname, SSLSession sslSession) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
					}
				};

				HttpsURLConnection httpsConn = (HttpsURLConnection)url.openConnection();
				conn = httpsConn;
				httpsConn.setHostnameVerifier(hostnameVerifier);
			}
			else
				conn = (HttpURLConnection) url.openConnection();
			
            conn.setReadTimeout(this.context.getResources().getInteger(
                    Integers.GENERAL_READ_TIMEOUT));

            // A retry sends Connection: close, so the socket is not kept for reuse after this
            // request.
            if (retryCount > 0) {
            	conn.setRequestProperty("Connection", "close");
            }

			conn.setConnectTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("PUT");
			conn.setFixedLengthStreamingMode(areaBytes.length);
			conn.addRequestProperty("Authorization", authToken);
			conn.addRequestProperty("X-Device-ID", deviceId);
			conn.connect();

			outputStream= new BufferedOutputStream(conn.getOutputStream());
			outputStream.write(areaBytes);
			outputStream.flush();
			outputStream.close();
			// already closed, so the cleanup below must not close it again
			outputStream = null;

			// Cancellation is checked only after the body has been sent, so a cancelled task may
			// already have changed the areas on the server.
			if (this.isCancelled())
				return null;

			int response = conn.getResponseCode();
			AppLogger.log(this.context, "SetMotionDetectionAreasDataTask", "Response Code: " + response);

			// Only 200 counts as SUCCESS; 450 is split by the Warning header, and any unlisted
			// status becomes FAILURE.
			switch (response) {
				case HttpURLConnection.HTTP_OK:
					theResult = ResultCode.SUCCESS;
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					theResult = ResultCode.AUTH_FAILURE;
					break;
				case 426:
					theResult = ResultCode.UPGRADE_REQUIRED;
					break;
								
				case 450:
					if ("NOT_CONNECTED_REBOOT".equals(conn.getHeaderField("Warning")))
						theResult = ResultCode.NOT_CONNECTED_REBOOT;
					else
						theResult = ResultCode.CAMERA_NOT_FOUND;
					break;
					
				case 451:
					theResult = ResultCode.CAMERA_IN_USE;
					break;
				default:
					theResult = ResultCode.FAILURE;
					break;
			}

		}
		catch(EOFException e) {
			
			// An EOFException is the only error that triggers a retry; once the count reaches
			// maxRetries, it ends with EDIT_FAILURE.
			AppLogger.log(context, "SetMotionDetectionAreasDataTask", e.toString());

			// Reset the connection and retry
			
			if (retryCount >= maxRetries)
				theResult = ResultCode.EDIT_FAILURE;
			else {
				// The stream and connection are released and nulled before recursing, so this
				// call's finally block does not close or disconnect them a second time.
				if (outputStream != null) {
					try {
						outputStream.close();
						outputStream = null;
					} catch (IOException e2) {
						AppLogger.log(context, "SetMotionDetectionAreasDataTask", e2.toString());
					}

				}

				if(conn != null) {							
					conn.disconnect();
					conn = null;
				}								
				return this.sendAreas(authToken, deviceId, result, retryCount + 1);
			}						
		}
		catch(IOException e) {
			
			// Any other I/O error, including URL and connection failures, ends as EDIT_FAILURE
			// without a retry.
			AppLogger.log(context, "SetMotionDetectionAreasDataTask", e.toString());
			theResult = ResultCode.EDIT_FAILURE;
		}
		finally {
			// The stream is non-null here only when an exception interrupted the write, and a
			// failed close then sets EDIT_FAILURE.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					AppLogger.log(context, "SetMotionDetectionAreasDataTask", e.toString());
					theResult = ResultCode.EDIT_FAILURE;
				}
			}

			if (conn != null)
				conn.disconnect();
		}

		return theResult;
	}

}
