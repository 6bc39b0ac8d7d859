/*
 * Runs one two-way audio server request on a background task. The controller fills camera,
 * requestData, commandType and callback. The NetworkTask base then asks getMethod, getUrl and
 * getRequestBody for the request, hands the connection to parseResponse, and delivers the filled
 * TwoWayAudioResult to onPostExecute. The command type picks the HTTP verb, the URL template and
 * whether a JSON body is sent. Each result is logged and passed to the callback once, after which
 * the callback is dropped.
 */
package app.audio;

import app.camera.session.SessionManager;
import app.camera.add.Camera2;
import app.ref.AppUtils;
import app.ids.StringResources;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Background request for a single two way audio server command.
 */
public class TwoWayAudioCommand extends NetworkTask
{
	/**
	 * Read by buildUrl for the live hostname, which the create-stream and status commands need.
	 */
	public Camera2 camera;
	/**
	 * For connect and disconnect this is sent as the body; for the status command its data.uuid
	 * goes into the URL.
	 */
	public org.json.JSONObject requestData;
	public TwoWayAudioController.TwoWayAudioCommandType commandType;
	/**
	 * Cleared after the first delivery, so a repeated onPostExecute reports nothing more.
	 */
	public ResultCallback callback = null;

	public TwoWayAudioCommand(Integer integer)
	{
		super(integer);
	}

	/**
	 * Used to pass results back to the initiator.
	 */
	public interface ResultCallback
	{
		void onResult(boolean ok, TwoWayAudioController.TwoWayAudioCommandType commandType, org.json.JSONObject
				data);
	}

	/**
	 * Holds the JSON parsed from the response body; it stays null when reading or parsing fails.
	 */
	public class TwoWayAudioResult extends NetworkResult
	{
		public org.json.JSONObject data;
	}

	@Override
	public void onPostExecute(Object obj)
	{
		// Logging and delivery happen only while a callback is set; with none, the result is
		// dropped silently.
		TwoWayAudioResult result = (TwoWayAudioResult) obj;
		if(callback != null) {
			if (result.isSuccess()) {
				onCommandFinished(true, result.data);
				callback.onResult(true, commandType,
						result.data);
			} else {
				// On failure the listener gets null data even if part of a body was read.
				onCommandFinished(false, null);
				callback.onResult(false, commandType,
						null);
			}
			callback = null;
		}
	}

	public void onCommandFinished(boolean finished, org.json.JSONObject
			legacyResult)
	{
		Logger.log("DEBUG_LOG",
				"------------------TwoWayAudioCommand FINISH------------------");
		Logger.log("DEBUG_LOG", "COMMAND : " + commandName(commandType));
		Logger.log("DEBUG_LOG", "SUCCESS : " + (finished ? "Yes" : "No"));
		if(legacyResult != null) {
			Logger.log("DEBUG_LOG", "DATA : " + legacyResult.toString());
		}
	}

	/**
	 * Maps each of the four command types to the label used in the debug log.
	 */
	public String commandName(TwoWayAudioController.TwoWayAudioCommandType type)
	{
		switch(type) {
			case
			TwoWayAudioServerControllerCommandType_Camera_ConnecToToServer:
				return "ConnecToToServer";
			case TwoWayAudioServerControllerCommandType_Camera_CreateStreamFromServer:
				return "CreateStreamFromServer";
			case
			TwoWayAudioServerControllerCommandType_Camera_DisconnectFromServer:
				return "DisconnectFromServer";
			case
			TwoWayAudioServerControllerCommandType_Camera_ServerConnectionStatus:
				return "ServerConnectionStatus";
		}
		return null;
	}
	@Override
	public NetworkResult createResponse() {
		return new TwoWayAudioResult();
	}

	@Override
	public ResultCode parseResponse(HttpURLConnection conn)
			throws IOException
	{
		// Base parsing runs first so the response object exists before data is stored on it.
		super.parseResponse(conn);
		InputStream body = null;
		try {
			// HttpURLConnection throws here for error statuses, which leaves body null and ends in
			// FAILURE.
			body = conn.getInputStream();
		} catch(Exception e) { Logger.log
				("DEBUG_LOG", e.getMessage()); }
		if(body != null) {
			try {
				// Any exception while parsing yields FAILURE with data left unset.
				org.json.JSONObject parsed = AppUtils.INSTANCE
						.parseJsonStream(body);
				((TwoWayAudioResult) response).data = parsed;
				return ResultCode.SUCCESS;
			} catch (Exception e){
			}
		}
		return ResultCode.FAILURE;
	}

	@Override
	public String getMethod()
	{
		// Stream creation and status use GET with no body; connect and disconnect use PUT and send
		// requestData.
		switch(commandType)
		{
			case
					TwoWayAudioServerControllerCommandType_Camera_CreateStreamFromServer
					:
			case
					TwoWayAudioServerControllerCommandType_Camera_ServerConnectionStatus
					:
				return "GET";
			case
					TwoWayAudioServerControllerCommandType_Camera_ConnecToToServer
					:
			case
					TwoWayAudioServerControllerCommandType_Camera_DisconnectFromServer
					:
				return "PUT";
			default:
				return null;
		}
	}

	@Override
	public String getUrl()
	{
		return buildUrl(commandType,
				requestData);
	}

	@Override
	public byte[] getRequestBody()
	{
		// Only the two PUT commands carry a body, the JSON text encoded with the platform default
		// charset.
		if(commandType == TwoWayAudioController.TwoWayAudioCommandType
				.TwoWayAudioServerControllerCommandType_Camera_ConnecToToServer
				|| commandType == TwoWayAudioController.TwoWayAudioCommandType
				.TwoWayAudioServerControllerCommandType_Camera_DisconnectFromServer)
		{
			return requestData.toString().getBytes();
		}
		return null;
	}

	/**
	 * Fills a URL template from string resources; the API host name is always the first format
	 * argument.
	 */
	public final String buildUrl(TwoWayAudioController
													 .TwoWayAudioCommandType
													 commandType, org.json.JSONObject
													 requestData)
	{
		String url = null;
		try {
			// Any exception, such as requestData lacking data.uuid for the status command, is
			// swallowed and null is returned.
			switch (commandType) {
				case
						TwoWayAudioServerControllerCommandType_Camera_ConnecToToServer:
				case
						TwoWayAudioServerControllerCommandType_Camera_DisconnectFromServer:
					url = String.format(SessionManager.instance.context.getString(StringResources.NOTIFY_CAMERA_AUDIO_URL)
							, SessionManager.instance.context.getString(StringResources
									.api_url_host_name));
					break;
				// Adds the camera's live hostname as the second format argument.
				case TwoWayAudioServerControllerCommandType_Camera_CreateStreamFromServer:
					url = String.format(SessionManager.instance.context.getString(StringResources.CREATE_AUDIO_URL),
							SessionManager.instance.context.getString(StringResources.api_url_host_name),
							camera.settings.getLiveHostname());
					break;
				case
						TwoWayAudioServerControllerCommandType_Camera_ServerConnectionStatus:
					String host = camera.settings
							.getLiveHostname();
					// For requestData {"data":{"uuid":"abc"}} the third format argument is abc.
					String audioStreamGuid = requestData.getJSONObject
							("data")
							.getString("uuid");
					url = String.format(SessionManager.instance.context.getString
									(StringResources.CHECK_CAMERA_AUDIO_URL),
									SessionManager.instance.context.getString(StringResources.api_url_host_name),
									host,
									audioStreamGuid);
					break;
			}
		} catch (Exception e) {
		}
		return url;
	}

	@Override
	public String getTag() {
		// The same tag is used for every command type.
		return "TwoWayAudioServerController_BackgroundTask";
	}
}
