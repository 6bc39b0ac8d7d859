/*
 * Deletes one schedule group on the server with an HTTP DELETE on a background thread, then
 * refreshes the schedule UI on the main thread. doInBackground checks credentials and
 * connectivity. deleteEntry builds the URL from the group's hash, sends the request and maps the
 * status to a ResultCode, retrying after an EOFException, and the code travels back in a
 * DeleteResponse. onPostExecute turns off editing on the manager, acts on the code and asks every
 * change-listener fragment to report its selection and redraw.
 */
package app.schedule.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.fenvotor.android.R;
import app.schedule.ScheduleGroup;
import app.schedule.ScheduleManager;
import app.net.ResultCode;
import app.schedule.ui.SchedulesFragment;
import app.log.AppLogger;

/**
 * Deletes a schedule on the server.
 *
 */
public class DeleteScheduleTask extends AsyncTask<Void, Integer, DeleteResponse> {

	public ScheduleManager syncManager = null;
	public ScheduleGroup scheduleEntry = null;
	public Context context = null;
	public Resources resources = null;
	/**
	 * Static, so it is shared by all instances and each constructor call overwrites it with the
	 * resource value.
	 */
	public static int maxRetries;

	/**
	 * Deletes a schedule on the server.
	 *
	 * @param syncManager The ScheduleManager
	 * @param scheduleEntry The ScheduleGroup to delete
	 */
	public DeleteScheduleTask(ScheduleManager syncManager, ScheduleGroup scheduleEntry) {
		this.scheduleEntry = scheduleEntry;
		this.syncManager = syncManager;
		context = syncManager.context;
		resources = context.getResources();
		maxRetries = resources.getInteger(R.integer.MAX_CONNECTION_RETRIES);
	}

	/**
	 * Attempts count from 0, so with maxRetries 2 the request goes out at most three times, and an
	 * EOFException on attempt 2 returns DELETE_FAILURE. Returns null only on cancellation.
	 */
	public final ResultCode deleteEntry(String ashes, String s, int attempt) {
		if (attempt > maxRetries) return ResultCode.DELETE_FAILURE;

		HttpURLConnection httpClient = null;
		ResultCode returnCode = ResultCode.NULL;
		try {
			// A group without a hash cannot be addressed, so no request is made.
			if (scheduleEntry.hash == null) return ResultCode.DELETE_FAILURE;
			// The hash is appended directly after the formatted schedules URL, so that URL must
			// end where the id belongs.
			URL url = new URL(String.format(resources.getString(R.string.api_url_schedules), resources.getString(R.string.api_url_host_name)) + scheduleEntry.hash);
			if (url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION))
				return ResultCode.INSECURE_CONNECTION;

			// With insecure connections allowed and an https URL, the installed verifier defers to
			// the default hostname verifier.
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
			// Retries ask for the connection to be closed after the exchange.
			if (attempt > 0) httpClient.setRequestProperty("Connection", "close");
			httpClient.setConnectTimeout(15000);
			httpClient.setRequestMethod("DELETE");
			httpClient.addRequestProperty("Authorization", ashes);
			httpClient.addRequestProperty("X-Device-ID", s);
			httpClient.connect();

			// AsyncTask does not call onPostExecute for a cancelled task, so this null is not read
			// there.
			if (isCancelled()) return null;
			int responseCode = httpClient.getResponseCode();
			httpClient.disconnect();
			httpClient = null;

			// Unlike the add task, 403 gets no code of its own here and maps to FAILURE.
			if (responseCode == HttpURLConnection.HTTP_OK) returnCode = ResultCode.SUCCESS;
			else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) returnCode = ResultCode.AUTH_FAILURE;
			else if (responseCode == 426) returnCode = ResultCode.UPGRADE_REQUIRED;
			else returnCode = ResultCode.FAILURE;
		} catch (EOFException e) {
			AppLogger.log(context, "DeleteScheduleDataTask", e.toString());
			// On the last attempt an EOF gives DELETE_FAILURE; otherwise the connection is dropped
			// and the request is retried with attempt + 1.
			if (attempt >= maxRetries) return ResultCode.DELETE_FAILURE;
			else if (httpClient != null) httpClient.disconnect();
			returnCode = deleteEntry(ashes, s, attempt + 1);
		} catch (IOException e) {
			AppLogger.log(context, "DeleteScheduleDataTask", e.toString());
			returnCode = ResultCode.FAILURE;
		} finally {
			if (httpClient != null) httpClient.disconnect();
		}
		return returnCode;
	}

	@Override
	public DeleteResponse doInBackground(Void... params) {
		String ashes = AppLogger.getAuthToken(context);
		String s = AppLogger.getDeviceId(context);
		ResultCode returnCode;
		DeleteResponse nr = new DeleteResponse();

		// Without a stored token or device id no request is made and the result is AUTH_FAILURE;
		// without a connected active network it is NETWORK_FAILURE.
		if (ashes != null && s != null) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			returnCode = info != null && info.isConnected() ? deleteEntry(ashes, s, 0) : ResultCode.NETWORK_FAILURE;
		} else returnCode = ResultCode.AUTH_FAILURE;

		nr.setResponseCode(returnCode);
		return nr;
	}

	@Override
	public void onPostExecute(DeleteResponse result) {
		if (isCancelled() || !syncManager.ready) return;
		ResultCode code = result.getResponseCode();
		// Editing is turned off for every outcome, before the switch.
		syncManager.canEdit = false;

		// branches on the position of the code within ResultCode
		switch (code.ordinal()) {
			// Ordinal 1 needs no extra work here; the listener refresh below still runs.
			case 1:
				break;
			case 3:
			case 20:
				syncManager.cancelTasks();
				syncManager.callback.notifyMediaChanged();
				break;
			default:
				syncManager.dispatchUpdate(code);
		};

		// Each listener reports its selection before redrawing.
		for (SchedulesFragment fragment : syncManager.changeListeners) {
			fragment.reportSelection();
			fragment.refreshViews();
		}
	}
}
