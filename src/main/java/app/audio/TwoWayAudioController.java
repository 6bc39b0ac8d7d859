/*
 * Starts two-way audio commands one at a time. Each sendCommand cancels any running
 * TwoWayAudioCommand and builds a new one with the caller's data. Its callback clears currentTask
 * before forwarding to the listener. The command is logged with its URL and run on the shared
 * thread pool. The error title and server-issue text come from the session context.
 */
package app.audio;

import android.content.Context;
import android.os.AsyncTask;

import app.camera.session.SessionManager;
import app.camera.add.Camera2;
import app.ids.StringResources;
import app.log.Logger;

public class TwoWayAudioController
{
	/**
	 * Receives the outcome of a two way audio command.
	 */
	public static interface TwoWayAudioListener
	{
		void onResult(boolean ok, TwoWayAudioCommandType commandType, org.json.JSONObject
				failureData);
	}

	/**
	 * Message shown when the audio server reports an issue.
	 */
	public String getServerIssueMessage() {
		return SessionManager.instance.context.getString
				(StringResources.two_way_audio_error_server_issue);
	}

	public String getErrorTitle() {
		return SessionManager.instance.context.getString
				(StringResources.two_way_audio_error_title);
	}

	/**
	 * The commands send specific request types to the server
	 */
	public enum TwoWayAudioCommandType
	{
		TwoWayAudioServerControllerCommandType_Camera_CreateStreamFromServer,
		TwoWayAudioServerControllerCommandType_Camera_ConnecToToServer,
		TwoWayAudioServerControllerCommandType_Camera_ServerConnectionStatus,
		TwoWayAudioServerControllerCommandType_Camera_DisconnectFromServer
	}
	/**
	 * Only one command runs at a time; starting a new one cancels
	 * the previous one.
	 */
	public TwoWayAudioCommand currentTask = null;

	public void sendCommand(Context context, final Camera2 camera, final org.json.JSONObject
			requestData, final TwoWayAudioCommandType commandType, final
						  TwoWayAudioListener listener)
	{
		if(currentTask != null) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the earlier
			// command's listener is never called.
			currentTask.cancel(true);
			currentTask = null;
		}
		currentTask = new TwoWayAudioCommand(0);
		TwoWayAudioCommand.ResultCallback callback = new TwoWayAudioCommand.ResultCallback() {
			@Override
			public void onResult(boolean ok, TwoWayAudioCommandType commandType, org.json.JSONObject
					data) {
				// Clearing before the listener runs means a new command started from inside the
				// listener is not wiped out.
				currentTask = null;
				listener.onResult(ok, commandType, data);
			}
		};
		// All fields must be set before execution, since getMethod, getUrl and getRequestBody read
		// them on the task.
		currentTask.camera = camera;
		currentTask.requestData = requestData;
		currentTask.commandType = commandType;
		currentTask.callback = callback;
		// The URL is built here only for the log line; the task builds it again through getUrl.
		String method = currentTask.buildUrl(
				commandType, requestData);
		Logger.log("DEBUG_LOG",
				"------------------TwoWayAudioCommand START------------------");
		Logger.log("DEBUG_LOG", "COMMAND : " + currentTask.commandName
				(currentTask.commandType));
		Logger.log("DEBUG_LOG", "REQUEST : " + method);
		// The thread pool lets this run alongside other AsyncTasks instead of queuing on the
		// serial executor.
		currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}
}
