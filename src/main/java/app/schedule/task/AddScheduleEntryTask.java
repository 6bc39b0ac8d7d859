/*
 * Sends one schedule entry to the server as a JSON POST on a background thread and reports the
 * outcome to the ScheduleManager on the main thread. doInBackground checks the stored credentials
 * and connectivity, then postEntry serialises the entry, opens the connection, writes the body and
 * maps the HTTP status to a ResultCode, calling itself again after an EOFException. On a 200
 * response parseEntryHash reads the returned hash into the schedule held by the
 * EditScheduleDataTask result object. onPostExecute uses that object to update the manager's
 * groups or to pass the code on.
 */
package app.schedule.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.fenvotor.android.R;
import app.schedule.ScheduleEntry;
import app.schedule.ScheduleGroup;
import app.schedule.ScheduleManager;
import app.net.ResultCode;
import app.log.AppLogger;

/**
 * Posts a schedule entry to the server and returns the schedule entry hash.
 *
 */
public class AddScheduleEntryTask extends AsyncTask<Void, Integer, EditScheduleDataTask> {

	public ScheduleManager syncManager;
	public ScheduleEntry entryProvider;
	public String entryId;
	public Context context;
	public Resources resources;
	/**
	 * Upper bound for postEntry's attempt counter, read from a resource in the constructor.
	 */
	public int maxRetries;

	/**
	 * Posts a schedule entry to the server and returns the schedule entry hash.
	 *
	 * @param syncManager The ScheduleManager
	 * @param entryProvider The ScheduleEntry
	 * @param entryId The ID of the ScheduleEntry
	 */
	public AddScheduleEntryTask(ScheduleManager syncManager, ScheduleEntry entryProvider, String entryId) {
		this.syncManager = syncManager;
		this.entryProvider = entryProvider;
		this.entryId = entryId;
		// The context comes from the manager, so the manager must already hold a context when the
		// task is built.
		context = syncManager.context;
		resources = context.getResources();
		maxRetries = resources.getInteger(R.integer.MAX_CONNECTION_RETRIES);
	}

	/**
	 * Attempts count from 0, so with maxRetries 2 the request goes out at most three times
	 * (attempts 0, 1, 2). An EOFException on attempt 2 yields FAILURE, while a call entered with
	 * attempt 3 yields EDIT_FAILURE. Returns null only when the task is cancelled after the body
	 * is sent.
	 */
	public final ResultCode postEntry(String ashes, String s, EditScheduleDataTask nr, int attempt) {
		if (attempt > maxRetries) return ResultCode.EDIT_FAILURE;

		HttpURLConnection httpClient = null;
		BufferedOutputStream bos = null;
		ResultCode returnCode = ResultCode.NULL;
		try {
			byte[] data;
			String data2 = entryProvider.toJson(context, entryId);
			// A null JSON serialisation fails the edit before any network work.
			if (data2 == null) return ResultCode.EDIT_FAILURE;
			else data = data2.getBytes();

			URL url = new URL(String.format(resources.getString(R.string.api_url_entries), resources.getString(R.string.api_url_host_name)));
			// Plain http is refused unless the ALLOW_INSECURE_CONNECTION flag is set.
			if (url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION))
				return ResultCode.INSECURE_CONNECTION;

			// With the flag set and an https URL, a verifier is installed that defers to the
			// default hostname verifier.
			if (context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
				HostnameVerifier hnv = new HostnameVerifier() {
					@Override
					public boolean verify(String s, SSLSession sslSession) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
					}
				};
				httpClient = (HttpsURLConnection) url.openConnection();
				((HttpsURLConnection) httpClient).setHostnameVerifier(hnv);
			} else httpClient = (HttpURLConnection) url.openConnection();

			httpClient.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
			// Retries ask for the connection to be closed after the exchange instead of kept
			// alive.
			if (attempt > 0) httpClient.setRequestProperty("Connection", "close");
			httpClient.setConnectTimeout(15000);
			httpClient.setDoOutput(true);
			httpClient.setRequestMethod("POST");
			// The body is streamed with a fixed Content-Length, which must be set before connect;
			// data.length is the byte count, not the character count.
			httpClient.setFixedLengthStreamingMode(data.length);
			// ashes is sent as the Authorization header value and s as the device id header.
			httpClient.addRequestProperty("Authorization", ashes);
			httpClient.addRequestProperty("X-Device-ID", s);
			httpClient.connect();

			bos = new BufferedOutputStream(httpClient.getOutputStream());
			bos.write(data);
			bos.flush();
			// Closing and nulling the stream here keeps the finally block from closing it a second
			// time.
			bos.close();
			bos = null;

			// AsyncTask does not call onPostExecute for a cancelled task, so this null is not read
			// there.
			if (isCancelled()) return null;
			int responseCode = httpClient.getResponseCode();
			AppLogger.log(context, "AddScheduleEntryDataTask", "RC: " + responseCode);
			// error responses have no readable body, getInputStream() throws for them
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream rd = httpClient.getInputStream();
				// A ParseException or IOException from parsing lands in the generic catch and
				// turns a 200 into FAILURE.
				nr.schedule.hash = parseEntryHash(rd);
			}
			httpClient.disconnect();
			// Nulling the connection keeps the finally block from disconnecting it again.
			httpClient = null;

			// Status mapping: 200 gives SUCCESS, 401 AUTH_FAILURE, 426 UPGRADE_REQUIRED, 403
			// LIMIT_REACHED, and anything else FAILURE.
			if (responseCode == HttpURLConnection.HTTP_OK) returnCode = ResultCode.SUCCESS;
			else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) returnCode = ResultCode.AUTH_FAILURE;
			else if (responseCode == 426) returnCode = ResultCode.UPGRADE_REQUIRED;
			else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) returnCode = ResultCode.LIMIT_REACHED;
			else returnCode = ResultCode.FAILURE;
		} catch (EOFException e) {
			AppLogger.log(context, "AddScheduleEntryDataTask", e.toString());
			if (attempt >= maxRetries) return ResultCode.FAILURE;
			if (bos != null) {
				try {
					bos.close();
					bos = null;
				} catch (IOException e1) {
					AppLogger.log(context, "AddScheduleEntryDataTask", e1.toString());
				}
			}
			if (httpClient != null) httpClient.disconnect();
			// The retry runs inside this catch, and its result becomes this call's return value
			// once the finally block has run.
			returnCode = postEntry(ashes, s, nr, attempt + 1);
		} catch (Exception e) {
			AppLogger.log(context, "AddScheduleEntryDataTask", e.toString());
			returnCode = ResultCode.FAILURE;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					AppLogger.log(context, "AddScheduleEntryDataTask", e1.toString());
					returnCode = ResultCode.FAILURE;
				}
			}
			if (httpClient != null) httpClient.disconnect();
		}
		return returnCode;
	}

	@Override
	public EditScheduleDataTask doInBackground(Void... params) {
		String ashes = AppLogger.getAuthToken(context);
		String s = AppLogger.getDeviceId(context);
		ResultCode returnCode;
		EditScheduleDataTask nr = new EditScheduleDataTask(entryProvider, entryId);

		// Without a stored token or device id no request is made and the result is AUTH_FAILURE;
		// without a connected active network it is NETWORK_FAILURE.
		if (ashes != null && s != null) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			returnCode = info != null && info.isConnected() ? postEntry(ashes, s, nr, 0) : ResultCode.NETWORK_FAILURE;
		} else returnCode = ResultCode.AUTH_FAILURE;

		nr.setResponseCode(returnCode);
		return nr;
	}

	@Override
	public void onPostExecute(EditScheduleDataTask result) {
		// Results are ignored once the task is cancelled or while the manager is not ready.
		if (isCancelled() || !syncManager.ready) return;

		ResultCode code = result.getResponseCode();

		// branches on the position of the code within ResultCode
		switch (code.ordinal()) {
			case 1:
				// Every group whose hash equals the result's scheduleHash receives the schedule,
				// so two groups with the same hash each get it.
				for (ScheduleGroup group : syncManager.schedules) {
					if (group.hash.equals(result.scheduleHash)) group.entries.add(result.getSchedule());
				}
				break;
			case 3:
			case 20:
				syncManager.cancelTasks();
				syncManager.callback.notifyMediaChanged();
				break;
			default:
				syncManager.dispatchUpdate(code);
		}

		// Groups are notified for every code, after the switch.
		syncManager.notifyGroups();
	}

	/**
	 * Expects a top-level JSON object, else throws ParseException. Returns the string value of the
	 * field named by the json_field_schedule_entry_hash resource and skips all other fields. A
	 * missing or null field gives null, and if the field repeats, the last value wins.
	 */
	public final String parseEntryHash(InputStream inputStream) throws IOException, ParseException {
		JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
		String ret = null;
		try {
			if (reader.peek() != JsonToken.BEGIN_OBJECT) throw new ParseException("Token is not BEGIN_OBJECT", 0);

			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (reader.peek() != JsonToken.NULL && name.equals(resources.getString(R.string.json_field_schedule_entry_hash))) {
					ret = reader.nextString();
				} else reader.skipValue();
			}
			reader.endObject();
		} finally {
			// Close failures are logged, not rethrown, so they cannot replace the parse result or
			// an exception thrown in the try block.
			try {
				reader.close();
			} catch (Exception e) {
				if (e.getMessage() != null) AppLogger.log(context, "AddScheduleEntryDataTask", e.getMessage());
			}
		}

		return ret;
	}
}
