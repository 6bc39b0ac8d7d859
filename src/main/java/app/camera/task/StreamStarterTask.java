/*
 * Sends a stream-start request for one camera on a background thread and hands the outcome to the
 * camera model. doInBackground checks for an auth token, a device id and a connected network, then
 * calls startStream. startStream PUTs a JSON body holding the camera hash and polls while the
 * server answers 250, waiting as sleepDelays says. On EOFException it restarts itself up to
 * maxRetries times. onPostExecute then either notifies a copy of pendingListeners or clears the
 * camera list, depending on the result code.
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import app.camera.add.Camera2;
import app.camera.add.CameraModel;
import app.playback.timeline.CameraState.CameraLoadingState;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.ResultCode;
import app.log.AppLogger;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamStarterTask extends AsyncTask<Void, Void, StreamStartResult> {
	public CameraModel model = null;
	public Camera2 camera = null;
	public Context context = null;
	public Resources resources = null;

	/**
	 * Shared by all instances and reloaded from resources by each constructor; startStream
	 * compares its iterations count against it.
	 */
	public static int maxRetries = 0;

	/**
	 * Read in step with progressFlags through the same poll index, so both arrays must keep the
	 * same length; the fourteen waits add up to 32000 ms before polling stops.
	 */
	public final int[] sleepDelays = {4000, 4000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000};
	public final boolean[] progressFlags = {true, true, false, true, false, true, false, true, false, true, false, true, false, true};


	public StreamStarterTask(CameraModel cameraModel, Camera2 camera2) {
		model = cameraModel;
		camera = camera2;
		context = model.context;
		resources = context.getResources();
		maxRetries = resources.getInteger(Integers.MAX_CONNECTION_RETRIES);
	}

	@Override // android.os.AsyncTask
	public StreamStartResult doInBackground(Void... voids) {
		String token;
		String id;
		String cameraToken;
		ResultCode result;
		boolean offline;
		StreamStartResult streamStartResult = new StreamStartResult(camera);
		cameraToken = camera.settings.getHash();
		token = AppLogger.getAuthToken(context);
		id = AppLogger.getDeviceId(context);

		if (token != null && id != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// offline is true only when an active network exists and reports itself connected, and
			// only then is the request sent.
			offline = networkInfo != null && networkInfo.isConnected();

			if (offline) {
				result = startStream(token, id, cameraToken, 0);
				// startStream returns null only when the task was cancelled after a request was
				// sent, so the result goes back without setResponseCode being called.
				if (result == null) {
					return streamStartResult;
				}
				streamStartResult.setResponseCode(result);

				// NULL comes back when all fourteen polls got 250 and no final answer, and it is
				// reported as a timeout.
				if (streamStartResult.getResponseCode() == ResultCode.NULL) {
					streamStartResult.setResponseCode(ResultCode.STREAM_TIMEOUT);
				}

				AppLogger.log(context, "Response: ", streamStartResult.getResponseCode().toString());
				return streamStartResult;
			} else {
				result = ResultCode.NETWORK_FAILURE;
			}
		} else {
			result = ResultCode.AUTH_FAILURE;
		}

		streamStartResult.setResponseCode(result);
		return streamStartResult;
	}

	@Override
	public void onProgressUpdate(Void... voids) {
	}

	@Override
	public void onPostExecute(StreamStartResult result) {
		AppLogger.log(context, "StartCameraTask", "onPostExecute");

		if (!isCancelled()) {
			// startTask is cleared only when the task was not cancelled.
			model.startTask = null;
			ResultCode responseCode = result.getResponseCode();
			int ordinal = responseCode.ordinal();

			// two result codes reset the camera list instead of notifying the listeners
			if (ordinal != 3 && ordinal != 20) {
				AppLogger.log(model.context, "CameraModel", "InvokeStartListeners");
				Camera2 camera = result.camera;
				// Iterating over a copy means listeners added or removed during onCameraResult do
				// not disturb this loop.
				Iterator<CameraLoadingState> iterator = (Iterator<CameraLoadingState>) (Iterator) new java.util.ArrayList<Object>(model.pendingListeners).iterator();

				while (iterator.hasNext()) {
					CameraLoadingState cameraLoadingState = iterator.next();
					cameraLoadingState.onCameraResult(camera, responseCode);
				}
			} else {
				model.cameraList.clear();
				model.cameraManager.notifyMediaChanged();
			}
		}
	}

	/**
	 * Wraps the camera hash in a one-field JSON object under the key named by a string resource;
	 * if put throws, the exception is logged and the empty object {} is sent instead, encoded with
	 * the platform default charset.
	 */
	public final byte[] buildPayload(String token) {
		JSONObject payload = new JSONObject();

		try {
			payload.put(resources.getString(StringResources.json_field_camera_hash), token);
		} catch (JSONException exception) {
			AppLogger.log(context, "StreamStarterTask", "Exception: " + exception.toString());
		}

		return payload.toString().getBytes();
	}

	/**
	 * iterations counts EOF-driven restarts, and each call starts polling again from the first
	 * delay.
	 */
	public final ResultCode startStream(String token, String id, String cameraToken, int iterations) {
		if (iterations > maxRetries) {
			return ResultCode.FAILURE;
		}
		ResultCode responseCode = ResultCode.NULL;
		HttpURLConnection connection = null;
		int responseCodeValue = 0;
		OutputStream output = null;

		try {
			// The URL template takes the host name and the literal protocol name; the URL object
			// is rebuilt from this same string on each poll.
			String result = String.format(resources.getString(StringResources.api_url_cameras_start), resources.getString(StringResources.api_url_host_name), "RTSP");
			byte[] json = buildPayload(cameraToken);
			int i = 0;

			while (i < sleepDelays.length) {
				URL url = new URL(result);
				// Plain http is refused with INSECURE_CONNECTION unless the insecure-connection
				// flag is set, while https always passes this check.
				if (!url.getProtocol().equalsIgnoreCase("http") || context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
					if (context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
						HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
						HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
						httpsConnection.setHostnameVerifier(hostnameVerifier);
						connection = httpsConnection;
					} else {
						connection = (HttpURLConnection) url.openConnection();
					}

					connection.setReadTimeout(context.getResources().getInteger(Integers.GENERAL_READ_TIMEOUT));
					// Requests made after an EOF restart send a Connection: close header, asking
					// the server not to keep the connection open.
					if (iterations > 0) {
						connection.setRequestProperty("Connection", "close");
					}

					connection.setConnectTimeout(15000);
					connection.setDoOutput(true);
					connection.setRequestMethod("PUT");
					// Fixed-length mode sends a Content-Length matching the payload instead of
					// buffering the body.
					connection.setFixedLengthStreamingMode(json.length);
					connection.addRequestProperty("Authorization", token);
					connection.addRequestProperty("X-Device-ID", id);
					connection.connect();
					output = new BufferedOutputStream(connection.getOutputStream());
					output.write(json);
					output.flush();
					output.close();
					output = null;

					// Checked after the body is written but before reading the response, so a
					// cancelled task returns null without waiting for the server.
					if (isCancelled()) {
						connection.disconnect();
						connection = null;
						return null;
					}
					responseCodeValue = connection.getResponseCode();
					connection.disconnect();
					connection = null;
					AppLogger.log(context, "StreamStarterTask", "Response Code: " + responseCodeValue);
					if (responseCodeValue == 200) {
						return ResultCode.SUCCESS;
					} else if (responseCodeValue == 250) {
						// stream is still starting: wait and ask again
						AppLogger.log(context, "StreamStarterTask", "Sleep: " + sleepDelays[i]);
						Thread.sleep(sleepDelays[i]);

						// progressFlags marks which waits call publishProgress; onProgressUpdate
						// is empty in this class.
						if (progressFlags[i]) {
							publishProgress(new Void[0]);
						}

						i++;
					} else {
						// Codes 251, 426, 450, 460, 550 and 401 map to their own results, while
						// 405, 400, 500 and any other code become FAILURE.
						if (responseCodeValue == 251) {
							return ResultCode.ABORTED;
						} else if (responseCodeValue != 405) {
							if (responseCodeValue == 426) {
								return ResultCode.UPGRADE_REQUIRED;
							} else if (responseCodeValue == 450) {
								return ResultCode.CAMERA_NOT_FOUND;
							} else if (responseCodeValue == 460) {
								return ResultCode.OVER_VIEWING_LIMIT;
							} else if (responseCodeValue == 500) {
								responseCode = ResultCode.FAILURE;
							} else if (responseCodeValue == 550) {
								return ResultCode.STREAM_ERROR;
							} else if (responseCodeValue != 400) {
								if (responseCodeValue == 401) {
									return ResultCode.AUTH_FAILURE;
								}
							}
							responseCode = ResultCode.FAILURE;
							return responseCode;
						}

						return ResultCode.FAILURE;
					}
				} else {
					responseCode = ResultCode.INSECURE_CONNECTION;
					return responseCode;
				}
			}

		} catch (EOFException exception) {
			AppLogger.log(context, "StartCameraTask", exception.toString());

			// With maxRetries at 2, an EOF during the calls with iterations 0 and 1 restarts the
			// request, and an EOF at iterations 2 yields FAILURE.
			if (iterations < maxRetries) {
				if (output != null) {
					try {
						output.close();
						output = null;
					} catch (IOException ioException) {
						AppLogger.log(context, "StartCameraTask", ioException.toString());
					}
				}

				if (connection != null) {
					connection.disconnect();
					connection = null;
				}

				return startStream(token, id, cameraToken, iterations + 1);
			} else {
				responseCode = ResultCode.FAILURE;
			}
		} catch (Exception exc) {
			AppLogger.log(context, "StreamStarterTask", exc.toString());
			responseCode = ResultCode.FAILURE;
		} finally {
			if (output != null) {
				try {
					output.close();
					output = null;
				} catch (IOException ioException2) {
					AppLogger.log(context, "RecordingDeleteTask", ioException2.toString());
					responseCode = ResultCode.DELETE_FAILURE;
				}
			}

			if (connection != null) {
				connection.disconnect();
			}
		}

		return responseCode;
	}
}
