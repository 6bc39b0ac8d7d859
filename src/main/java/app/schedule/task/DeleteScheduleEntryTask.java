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

import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.ResultCode;
import app.schedule.ScheduleManager;
import app.log.AppLogger;

public class DeleteScheduleEntryTask extends AsyncTask<Void, Void, ScheduleResponse>
{
	public ScheduleManager parent = null; //Reference to parent class

	public String entryId = null; //Id of the entry to delete.

	public Context context = null; //Reference to main application class.

	public Resources resources = null; //Strings, etc.

	public static int maxRetries; //Max number of retries after the connection was dropped (EOFException).

	//Constructor
	public DeleteScheduleEntryTask(ScheduleManager _parent, String _entryId)
	{
		//Set internal objects.
		this.entryId = _entryId;
		this.parent = _parent;
		this.context = parent.context;
		resources = context.getResources();
		maxRetries = resources.getInteger(Integers.MAX_CONNECTION_RETRIES);
	}

	@Override
	public ScheduleResponse doInBackground(Void... params)
	{
		//Get user's authorization code and device id.
		String authorizationCode = AppLogger.getAuthorization(context);
		String deviceId = AppLogger.getDeviceId(context);

		ScheduleResponse responseObject = new ScheduleResponse(entryId);
		ResultCode result = ResultCode.NULL;

		//If we get a valid authorization code, we can continue.
		if(authorizationCode != null && deviceId != null)
		{
			//Check network connection state before making changes to the data set.
			ConnectivityManager connectionManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

			if(networkInfo != null && networkInfo.isConnected())
			{
				//Delete the entry.
				result = deleteWithRetry(authorizationCode, deviceId, 0);
			}
			//If there is no valid network connection, we should not make any changes
			//to the data base. Return a failure code.
			else
				result = ResultCode.NETWORK_FAILURE;
		}
		else
			result = ResultCode.AUTH_FAILURE;

		//Store the resulting code and return it.
		responseObject.setResponseCode(result);
		return responseObject;
	}

	@Override
	public void onPostExecute(ScheduleResponse result)
	{
		//Make sure the task wasn't cancelled.
		if(!isCancelled() && parent.ready)
		{
			ResultCode code = result.getResponseCode();

			parent.canDelete = false;

			switch(code)
			{
			case SUCCESS:
			case FAILURE:
				parent.cancelTasks();
				parent.callback.markOwnerSynced();
				break;
			case NETWORK_FAILURE:
				break;
			default:
				parent.dispatchUpdate(code);
				break;
			}

			parent.notifyGroups();
		}
	}

	public final ResultCode deleteWithRetry(String authorizationCode, String deviceId, int retryCount)
	{
		//Check if we have exceeded the max number of retries.
		if(retryCount > maxRetries)
			return ResultCode.DELETE_FAILURE;

		//Continue.
		HttpURLConnection connection = null;
		ResultCode match = ResultCode.NULL;
		try
		{
			String entry = entryId;

			//Verify that we have a proper value.
			if(entry == null)
			{
				match = ResultCode.DELETE_FAILURE;
				return match;
			}

			//Create a URL from the passed entry string.
			String baseString = resources.getString(StringResources.api_url_entries);
			String hostString = resources.getString(StringResources.api_url_host_name);
			URL url = new URL(String.format(baseString, hostString) + entry);

			//Reject plain HTTP unless insecure connections are allowed.
			if(url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION))
			{
				match = ResultCode.INSECURE_CONNECTION;
				return match;
			}
			//If we are allowing insecure connections, verify the hostname with the platform default verifier.
			else if(context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https"))
			{
				HostnameVerifier defaultVerifier = new HostnameVerifier()
				{
					public boolean verify(String s, SSLSession sslSession)
					{
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
					}
				};

				//Need an HTTPS specific connection.
				HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
				httpsConnection.setHostnameVerifier(defaultVerifier);

				connection = httpsConnection;
			}
			else
				connection = (HttpURLConnection)url.openConnection();

			//Set the read attempt timeout.
			connection.setReadTimeout(context.getResources().getInteger(Integers.GENERAL_READ_TIMEOUT));

			//If we are attempting a retry, explicitly tell the server to close the connection.
			if(retryCount > 0)
			{
				connection.setRequestProperty("Connection", "close");
			}

			//Set the connect timeout.
			connection.setConnectTimeout(15000);

			//Connect to the server using a DELETE command.
			connection.setRequestMethod("DELETE");

			//Add the authorization implementation.
			connection.addRequestProperty("Authorization", authorizationCode);

			//Add device information
			connection.addRequestProperty("X-Device-ID", deviceId);

			//Open the connection.
			connection.connect();

			//Check for task cancellation.
			if(isCancelled())
				return null;

			//If we can connect but get a non-200 status, return failure.
			int code = connection.getResponseCode();
			connection.disconnect();
			connection = null; //Already closed.
			switch(code)
			{
			case 200:
				return ResultCode.SUCCESS;
			case 401:
				return ResultCode.AUTH_FAILURE;
			case 426:
				return ResultCode.UPGRADE_REQUIRED;
			default:
				return ResultCode.FAILURE;
			}
		}
		catch(EOFException e)
		{
			AppLogger.log(context, "DeleteScheduleEntryDataTask", e.toString());

			//If we have reached the max number of connections, fail.
			if(retryCount >= maxRetries)
				return ResultCode.DELETE_FAILURE;

			//Close the connection before retrying.
			if(connection != null)
				connection.disconnect();
			connection = null; //Already closed.

			//Recursive retry.
			return deleteWithRetry(authorizationCode, deviceId, retryCount + 1);
		}
		catch(IOException e)
		{
			AppLogger.log(context, "DeleteScheduleEntryDataTask", e.toString());
			return ResultCode.FAILURE;
		}
		finally
		{
			if(connection != null)
				connection.disconnect();
		}
	}
}
