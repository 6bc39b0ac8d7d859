/*
 * Runs one HTTP request off the main thread and reports its outcome as a ResultCode stored in a
 * response object that each subclass creates. doInBackground creates the response, reads the auth
 * token and device id if they are needed, and checks for a connected network. It then calls
 * executeRequest, which builds the connection in openConnection, sends any body in writeBody, and
 * maps the HTTP status through parseResponse and toResultCode. Subclasses supply the URL, method,
 * tag and response object, and may override the hooks for auth headers, the secure-URL rule, the
 * body and extra connection setup. An end-of-stream error starts a fresh attempt, up to
 * maxRetries.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.camera.session.SessionManager;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ref.AppException;
import app.log.AppLogger;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

@SuppressWarnings("Duplicates")
public abstract class NetworkTask<Response extends NetworkResult> extends AsyncTask<Object, Void, Response> {

	/**
	 * Set at the start of doInBackground and returned from it; it is null before the task runs.
	 */
	public Response response = null;
	/**
	 * Extra attempts allowed after the first; it stays 0 with the no-argument constructor, so an
	 * end-of-stream error then ends at once with MAX_RETRIES_REACHED.
	 */
	public int    maxRetries;



	public NetworkTask() {
	}

	/**
	 * @param maxRetries - maximum number of retries before reporting failure
	 */
	public NetworkTask(Integer maxRetries) {
		// Unboxing means a null argument throws NullPointerException here.
		this.maxRetries = maxRetries;
	}


	public abstract String         getTag();
	/**
	 * Called once per doInBackground, first, so every early return still hands back a response.
	 */
	public abstract Response       createResponse();
	/**
	 * A null URL makes openConnection throw MalformedURLException, which executeRequest reports as
	 * FAILURE.
	 */
	public abstract String         getUrl();
	public abstract String         getMethod();

	/**
	 * When true, doInBackground needs a stored token and device id, and openConnection sends them
	 * as the Authorization and X-Device-ID headers.
	 */
	public boolean usesAuthHeaders() {
		return true;
	}

	/**
	 * When true, an http URL is rejected as INSECURE_CONNECTION unless the
	 * ALLOW_INSECURE_CONNECTION resource flag is set.
	 */
	public boolean requiresSecureConnection() {
		return true;
	}

	/**
	 * A non-null body turns on output with fixed-length streaming; it is fetched again on each
	 * attempt.
	 */
	public byte[] getRequestBody() {
		return null;
	}

	/**
	 * Called after the standard headers and timeouts and before the body settings, so overrides
	 * can add headers or change these settings.
	 */
	public void prepareConnection(HttpURLConnection connection) {

	}

	/**
	 * Also true for a task that was never executed, since PENDING is not FINISHED.
	 */
	public boolean isRunning() {
		return getStatus() != Status.FINISHED;
	}

	@Override
	public Response doInBackground(Object... params) {

		this.response = createResponse();

		String token = null;
		String deviceId = null;

		if (usesAuthHeaders()) {
			token = AppLogger.getAuthToken(SessionManager.getInstance().getContext());
			deviceId = AppLogger.getDeviceId(SessionManager.getInstance().getContext());

			// Missing credentials end the task as AUTH_FAILURE before any network check.
			if (token == null || deviceId == null) {
				this.response.setResponseCode(ResultCode.AUTH_FAILURE);
				return this.response;
			}
		}

		// If there is no active network, or it is not connected, the result is NETWORK_FAILURE and
		// no request is made.
		ConnectivityManager cm = (ConnectivityManager)SessionManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if(activeNetwork != null && activeNetwork.isConnected()){
			this.response.setResponseCode(executeRequest(token, deviceId, 0));
		}
		else{
			this.response.setResponseCode(ResultCode.NETWORK_FAILURE);
		}


		return this.response;
	}

	/**
	 * Returns a code instead of throwing: a rejected http URL gives INSECURE_CONNECTION, an
	 * end-of-stream error retries with the next attempt number, and any other exception gives
	 * FAILURE. The finally block disconnects each attempt's connection.
	 */
	public final ResultCode executeRequest(String token, String deviceId, int attempt) {

		ResultCode rc = ResultCode.NULL;

		HttpURLConnection connection = null;

		byte[] bodyBytes = null;
		try {
			if (attempt > this.maxRetries) {
				return ResultCode.MAX_RETRIES_REACHED;
			}

			bodyBytes = this.getRequestBody();

			connection = openConnection(token, deviceId, attempt, bodyBytes);

			writeBody(connection, bodyBytes);

			rc = this.parseResponse(connection);

		} catch (EOFException e) {
			AppLogger.log(SessionManager.getInstance().getContext(), getTag(), e.toString());
			// Example with maxRetries 2: errors on attempts 0 and 1 retry, and an error on attempt
			// 2 gives MAX_RETRIES_REACHED, so at most three tries run.
			if (attempt >= maxRetries) {
				rc = ResultCode.MAX_RETRIES_REACHED;
			} else {
				// The old connection is closed before recursing, and nulling it stops the finally
				// block from disconnecting it a second time.
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
				rc = executeRequest(token, deviceId, ++attempt);
			}
		} catch (AppException e) {
			// openConnection throws AppException when it rejects an http URL.
			AppLogger.log(SessionManager.getInstance().getContext(), getTag(), "executeRequest: " + e.toString());
			rc = ResultCode.INSECURE_CONNECTION;
		} catch (Exception e) {
			AppLogger.log(SessionManager.getInstance().getContext(), getTag(), "executeRequest: " + e.toString());
			rc = ResultCode.FAILURE;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return rc;
	}

	/**
	 * Connects and writes the request body, if there is one
	 */
	public final void writeBody(HttpURLConnection connection, byte[] body) throws IOException {
		// connect runs even without a body, so a bodiless request opens its connection here before
		// the status is read.
		connection.connect();

		if (body != null) {
			OutputStream os = null;
			try {
				// getOutputStream needs setDoOutput(true), which openConnection sets whenever the
				// body is non-null.
				os = new BufferedOutputStream(connection.getOutputStream());
				os.write(body);
				os.flush();
				os.close();
			}
			catch (IOException e) {
				// The stream is closed on failure, but the first error is rethrown, so an
				// EOFException still reaches the retry branch.
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException closeError) {
					AppLogger.log(SessionManager.getInstance().getContext(), getTag(), "closeOutput: " + closeError.toString());
				}
				throw e;
			}
		}
	}

	/**
	 * Returns null if the task was cancelled before the status is read.
	 */
	public ResultCode parseResponse(HttpURLConnection connection) throws IOException {
		int status = -1;

		if (isCancelled()) {
			return null;
		} else {
			try {
				// If reading the status fails other than at end of stream, -1 is kept and maps to FAILURE.
				status = connection.getResponseCode();
			} catch (EOFException ex) {
				// End of stream is rethrown so executeRequest can retry.
				throw ex;
			} catch (Exception ex){
				AppLogger.log("DEBUG_LOG", ex.getMessage());
			}
		}

		return toResultCode(status);
	}

	/**
	 * @return the number of milliseconds to wait for reading data
	 */
	public Integer getReadTimeout() {
		return SessionManager.getInstance().getContext().getResources().getInteger(Integers.GENERAL_READ_TIMEOUT);
	}

	/**
	 * Only 200, 401 and 426 have their own codes; any other status, including -1 and other 2xx
	 * codes such as 201, becomes FAILURE.
	 */
	public ResultCode toResultCode(int responseCode) {
		switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				return ResultCode.SUCCESS;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				return ResultCode.AUTH_FAILURE;
			case 426:
				return ResultCode.UPGRADE_REQUIRED;
			default:
				return ResultCode.FAILURE;
		}
	}

	/**
	 * Builds the connection but does not connect it. The steps run in order: URL check, connection
	 * type, timeouts, method, auth headers, the subclass hook, then body streaming. An IOException
	 * during setup disconnects the connection before it is rethrown.
	 */
	public final HttpURLConnection openConnection(String token, String deviceId, int attempt, byte[] bodyBytes) throws
			AppException,
			IOException {
		String urlString = getUrl();

		if (urlString == null) {
			throw new MalformedURLException("Task not supported");
		}

		URL url = new URL(urlString);
		HttpURLConnection connection = null;
		if (this.requiresSecureConnection() &&
				url.getProtocol().equalsIgnoreCase("http") &&
				!SessionManager.getInstance().getContext().getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
			throw new AppException("Cannot use an insecure URL for secure connections");
		}

		try {
			// Only this case is cast to HttpsURLConnection; any other URL, including https when
			// the flag is off, takes the plain branch.
			if(SessionManager.getInstance().getContext().getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")){
				// Checks the certificate's host name with the platform's default verifier


				final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

				HttpsURLConnection tempConnection = (HttpsURLConnection) url.openConnection();
				tempConnection.setHostnameVerifier(hostnameVerifier);
				connection = tempConnection;
			}

			else{
				connection = (HttpURLConnection) url.openConnection();
			}

			connection.setReadTimeout(getReadTimeout());
			// From the first retry on, the request asks for the connection to be closed after the
			// response instead of kept alive.
			if(attempt > 0) connection.setRequestProperty("Connection","close");
			// The connect timeout is fixed at 15 seconds; the read timeout comes from a resource.
			connection.setConnectTimeout(15000);
			connection.setRequestMethod(getMethod());

			if (usesAuthHeaders()) {
				connection.addRequestProperty("Authorization", token);
				connection.addRequestProperty("X-Device-ID", deviceId);
			}

			prepareConnection(connection);

			if (bodyBytes != null) {
				connection.setDoOutput(true);
				// Fixed-length mode streams the body unbuffered and requires exactly
				// bodyBytes.length bytes to be written.
				connection.setFixedLengthStreamingMode(bodyBytes.length);
			}

			return connection;
		} catch (IOException ex) {
			if (connection != null) {
				connection.disconnect();
			}
			throw ex;
		}
	}

	public String getString2(int  resId)
	{
		return SessionManager.getInstance().getContext().getString(resId);
	}
}
