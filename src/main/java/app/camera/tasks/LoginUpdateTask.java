/*
 * Background task that reports the push token and device details to the login-update endpoint and
 * turns the outcome into a ResultCode. doInBackground runs on a worker thread. It checks
 * connectivity and requires a stored auth token. It then builds a GET URL with every value as a
 * query parameter, picks a connection type from the protocol and the insecure-connection flag, and
 * maps the HTTP status. onPostExecute then hands the Result to the listener on the main thread,
 * unless the task was cancelled.
 */
package app.camera.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvotor.android.controller.activity.LaunchActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import app.net.ResultCode;
import app.log.AppLogger;

public class LoginUpdateTask extends AsyncTask<LoginUpdateTask.PushToken, Void, LoginUpdateTask.Result>
{
	// Properties
	public Context											context			= null;
	public LoginUpdateListener								listener		= null;
	
	// Public Classes
	public static interface LoginUpdateListener
	{
	}
	
	public static class Result
	{
		/**
		 * Stays NULL until doInBackground writes a status; every path except the cancelled one
		 * sets it.
		 */
		public ResultCode									status			= ResultCode.NULL;
		
		/**
		 * The token argument is not stored; a Result only carries a status.
		 */
		public Result( PushToken token )
		{
		}
	}
	
	public static class PushToken
	{
		// Properties
		public String										token			= null;
		
		// Constructors
		public PushToken( String token )
		{
			this.token = token;
		}
		
		// Public Methods
		public String getToken()
		{
			return token;
		}
	}
	
	// Constructors
	public LoginUpdateTask( Context context, LoginUpdateListener listener )
	{
		this.context = context;
		this.listener = listener;
	}
	
	// Public Methods
	@Override
	public Result doInBackground( PushToken... params )
	{
		// Only the first token is used; execute() must be given at least one or this indexing
		// throws.
		PushToken pushToken = params[0];
		Result result = new Result( pushToken );
		ResultCode status = ResultCode.SUCCESS;
		
		// Network status check
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		// With no active network, or one that is not connected, no request is made and the status
		// becomes NETWORK_FAILURE.
		if( networkInfo != null && networkInfo.isConnected() == true )
		{
			// Variable Declaration
			String authToken = AppLogger.getAuthToken( context );
			String deviceId = AppLogger.getDeviceId( context );
			
			AppLogger.log( context, "LoginUpdateTask", "auth_token: " + ( authToken != null ? "<redacted>" : null ) );
			AppLogger.log( context, "LoginUpdateTask", "notify_token:" + pushToken.getToken() );
			AppLogger.log( context, "LoginUpdateTask", "app_descr: " + context.getResources().getString( app.ids.StringResources.app_descr ) );
			AppLogger.log( context, "LoginUpdateTask", "device_id: " + deviceId );
			AppLogger.log( context, "LoginUpdateTask", "device_os: " + context.getResources().getString( app.ids.StringResources.device_os ) );
			AppLogger.log( context, "LoginUpdateTask", "device_swver: " + android.os.Build.VERSION.RELEASE );
			AppLogger.log( context, "LoginUpdateTask", "device_brand: " + android.os.Build.BRAND );
			AppLogger.log( context, "LoginUpdateTask", "device_model: " + android.os.Build.MODEL );
			
			// Without a stored auth token no request is sent and the status is EDIT_FAILURE.
			if( authToken != null )
			{
				HttpURLConnection connection = null;
				
				try
				{
					// Build URL
					String url = String.format( context.getResources().getString( app.ids.StringResources.api_url_login_update ), context.getResources().getString( app.ids.StringResources.api_url_host_name ) );
					
					// Parameters are appended to the formatted template with a leading '&', never
					// '?'. A null device id or push token makes URLEncoder.encode throw, which the
					// catch below turns into EDIT_FAILURE.
					url += "&auth_token=" + URLEncoder.encode( authToken, "UTF-8" );
					url += "&notify_token=" + URLEncoder.encode( pushToken.getToken(), "UTF-8" );
					url += "&app_descr=" + URLEncoder.encode( context.getResources().getString( app.ids.StringResources.app_descr ), "UTF-8" );
					url += "&device_id=" + URLEncoder.encode( deviceId, "UTF-8" );
					url += "&device_os=" + URLEncoder.encode( context.getResources().getString( app.ids.StringResources.device_os ), "UTF-8" );
					url += "&device_swver=" + URLEncoder.encode( android.os.Build.VERSION.RELEASE, "UTF-8" );
					url += "&device_brand=" + URLEncoder.encode( android.os.Build.BRAND, "UTF-8" );
					url += "&device_model=" + URLEncoder.encode( android.os.Build.MODEL, "UTF-8" );
					
					URL fullUrl = new URL( url );
					
					// Handle insecure connection
					if( fullUrl.getProtocol().equalsIgnoreCase( "http" ) == true && context.getResources().getBoolean( app.ids.BoolIds.ALLOW_INSECURE_CONNECTION ) == false )
					{
						// Plain http is refused unless ALLOW_INSECURE_CONNECTION is true; this
						// early return skips the status mapping, and finally finds no connection
						// to close yet.
						result.status = ResultCode.INSECURE_CONNECTION;
						return result;
					}
					else if( context.getResources().getBoolean( app.ids.BoolIds.ALLOW_INSECURE_CONNECTION ) == true && fullUrl.getProtocol().equalsIgnoreCase( "https" ) == true )
					{
						// Reached only for https when insecure connections are allowed; the
						// connection is given the platform default hostname verifier explicitly.
						javax.net.ssl.HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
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
					connection.setRequestMethod( "GET" );
					connection.connect();
					
					// A cancel during connect returns null, so no Result reaches the listener.
					if( this.isCancelled() == true )
					{
						return null;
					}
					
					int response = connection.getResponseCode();
					
					AppLogger.log( context, "LoginUpdateTask", "Response Code: " + response );
					
					// Example: 200 gives SUCCESS, 401 gives AUTH_FAILURE, 426 gives
					// UPGRADE_REQUIRED, and anything else, such as 500, gives EDIT_FAILURE.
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
							status = ResultCode.EDIT_FAILURE;
							break;
					}
				}
				catch( Exception e )
				{
					AppLogger.log( context, "LoginUpdateTask", "Exception: " + e );
					status = ResultCode.EDIT_FAILURE;
				}
				finally
				{
					// Runs on every exit from the try, including the insecure early return and
					// exceptions, so an opened connection is released.
					if( connection != null )
					{
						connection.disconnect();
					}
				}
			}
			else
			{
				status = ResultCode.EDIT_FAILURE;
			}
		}
		else
		{
			status = ResultCode.NETWORK_FAILURE;
		}
		
		result.status = status;
		return result;
	}
	
	@Override
	public void onPostExecute( Result result )
	{
		// The listener must be a LaunchActivity.LoginUpdateHandler, because the cast below throws
		// ClassCastException for any other implementation.
		if( this.isCancelled() == false && listener != null )
		{
			( (LaunchActivity.LoginUpdateHandler)this.listener ).onLoginUpdateFinished( result );
		}
	}
}
