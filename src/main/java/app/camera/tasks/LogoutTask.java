/*
 * Background task that sends a DELETE logout request, with the auth token and device id as
 * headers, and then clears the stored auth token. The constructor captures both values from the
 * session's context. doInBackground performs the request on a worker thread and maps the HTTP
 * status to a ResultCode. onPostExecute does nothing with the result.
 */
package app.camera.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.camera.session.SessionManager;
import app.net.ResultCode;
import app.log.AppLogger;

public class LogoutTask extends AsyncTask<Void, Void, ResultCode>
{
	// Properties
	public Context context = null;
	// The session's, read when the task is made: the sign-out clears them before the task runs.
	public String token = null;
	public String deviceId = null;
	
	// Constructors
	public LogoutTask( SessionManager sessionManager )
	{
		// The context is taken from the SessionManager passed in and is used for system services,
		// resources and every AppLogger call.
		this.context = sessionManager.context;
		this.token = AppLogger.getAuthToken( context );
		this.deviceId = AppLogger.getDeviceId( context );
	}
	
	// Public Methods
	@Override
	public ResultCode doInBackground( Void... params )
	{
		ResultCode status = ResultCode.NULL;
		
		// Network status check
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		// With no connected network no request is made, the stored token is left as is, and the
		// status is NETWORK_FAILURE.
		if( networkInfo != null && networkInfo.isConnected() == true )
		{
			AppLogger.log( context, "LogoutTask", "token: " + ( token != null ? "<redacted>" : null ) );
			AppLogger.log( context, "LogoutTask", "deviceId: " + deviceId );
			
			HttpURLConnection connection = null;
			
			try
			{
				// Build URL
				String url = String.format( context.getResources().getString( app.ids.StringResources.api_url_logout ), context.getResources().getString( app.ids.StringResources.api_url_host_name ) );
				URL fullUrl = new URL( url );
				
				// Handle insecure connection
				if( fullUrl.getProtocol().equalsIgnoreCase( "http" ) == true && context.getResources().getBoolean( app.ids.BoolIds.ALLOW_INSECURE_CONNECTION ) == false )
				{
					// Plain http with insecure connections disallowed ends here, before the stored
					// token is cleared.
					return ResultCode.INSECURE_CONNECTION;
				}
				else if( context.getResources().getBoolean( app.ids.BoolIds.ALLOW_INSECURE_CONNECTION ) == true && fullUrl.getProtocol().equalsIgnoreCase( "https" ) == true )
				{
					// Used only for https when insecure connections are allowed; the verifier is
					// built around this task.
					LogoutHostnameVerifier hostnameVerifier = new LogoutHostnameVerifier( this );
					HttpsURLConnection sslConnection = (HttpsURLConnection)fullUrl.openConnection();
					connection = sslConnection;
					sslConnection.setHostnameVerifier( hostnameVerifier );
				}
				else
				{
					// Covers https with the flag false and http with the flag true.
					connection = (HttpURLConnection)fullUrl.openConnection();
				}
				
				// Setup
				connection.setReadTimeout( context.getResources().getInteger( app.ids.Integers.GENERAL_READ_TIMEOUT ) );
				connection.setConnectTimeout( 15000 );
				connection.setRequestMethod( "DELETE" );
				// Both headers use the values captured in the constructor, not whatever storage
				// holds when the task runs.
				connection.addRequestProperty( "Authorization", token );
				connection.addRequestProperty( "X-Device-ID", deviceId );
				connection.connect();
				
				// Get Response
				int response = connection.getResponseCode();
				connection.disconnect();
				
				AppLogger.log( context, "LogoutTask", "Response: " + response );
				
				// Example: 200 gives SUCCESS, 401 gives AUTH_FAILURE, 426 gives UPGRADE_REQUIRED
				// and anything else gives LOGOUT_FAILURE. The stored token is then cleared
				// whatever the status was.
				switch( response )
				{
					case HttpsURLConnection.HTTP_OK:
						status = ResultCode.SUCCESS;
						break;
					case HttpsURLConnection.HTTP_UNAUTHORIZED:
						status = ResultCode.AUTH_FAILURE;
						break;
					case 426:
						status = ResultCode.UPGRADE_REQUIRED;
						break;
					default:
						status = ResultCode.LOGOUT_FAILURE;
						break;
				}
				
				// Cleanup
				AppLogger.setAuthToken( context, (String)null );
			}
			catch( Exception e )
			{
				AppLogger.log( context, "LoginTask", "Exception: " + e );
				// Any exception in building or sending the request gives LOGOUT_FAILURE and skips
				// the cleanup, so the stored auth token stays in place.
				status = ResultCode.LOGOUT_FAILURE;
			}
			finally
			{
				if( connection != null )
				{
					connection.disconnect();
				}
			}
		}
		else
		{
			status = ResultCode.NETWORK_FAILURE;
		}
		
		return status;
	}
	
	@Override
	public void onPostExecute( ResultCode status )
	{
		// Nothing to do once the logout request has finished
	}
}
