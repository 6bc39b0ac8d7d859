/*
 * Network task that drives a three-step password reset without auth headers. Step 1 requests a
 * reset for an email, step 2 confirms a token to obtain an activation code, and step 3 sets a new
 * password with that code. Each constructor fixes requestType (1, 2 or 3) and the fields that step
 * needs. getUrl builds that step's PUT URL, parseResponse reads the activation code after a
 * successful step 2, and onPostExecute calls the matching listener method.
 */
package app.camera.tasks;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Iterator;

import app.camera.session.SessionManager;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import org.json.JSONObject;
import org.json.JSONException;

public class PasswordResetTask extends NetworkTask
{
	// Interfaces
	public static interface PasswordResetListener
	{
		/**
		 * One callback per step; onCodeConfirmed also receives the activation code read from the
		 * response, which may be null.
		 */
		public void onResetRequested( NetworkResult result );
		
		public void onCodeConfirmed( NetworkResult result, String activationCode );
		
		public void onPasswordChanged( NetworkResult result );
	}
	
	// Properties
	public PasswordResetListener	callback			= null;
	/**
	 * Used only by step 1; steps 2 and 3 read email instead.
	 */
	public String					resetEmail			= null;
	public String					email				= null;
	public String					token				= null;
	public String					activation			= null;
	public String					password			= null;
	public String					confirmPassword		= null;
	/**
	 * 1 is the reset request, 2 the token confirmation and 3 the new password; any other value
	 * gives a null URL and no callback.
	 */
	public int						requestType			= 0;
	
	// Constructors
	public PasswordResetTask( PasswordResetListener callback, String resetEmail )
	{
		super( 1 );
		this.callback = callback;
		this.resetEmail = resetEmail;
		this.requestType = 1;
	}
	
	public PasswordResetTask( PasswordResetListener callback, String email, String token )
	{
		super( 1 );
		this.callback = callback;
		this.email = email;
		this.token = token;
		this.requestType = 2;
	}
	
	public PasswordResetTask( PasswordResetListener callback, String email, String activation, String password, String confirmPassword )
	{
		super( 1 );
		this.callback = callback;
		this.email = email;
		this.activation = activation;
		this.password = password;
		this.confirmPassword = confirmPassword;
		this.requestType = 3;
	}
	
	// Public Methods
	@Override
	public String getTag()
	{
		return PasswordResetTask.class.getSimpleName();
	}
	
	@Override
	public NetworkResult createResponse()
	{
		return new NetworkResult();
	}
	
	@Override
	public String getMethod()
	{
		return "PUT";
	}
	
	@Override
	public boolean usesAuthHeaders()
	{
		// None of the three steps sends auth headers; the identifying values travel in the URL.
		return false;
	}
	
	@Override
	public String getUrl()
	{
		try
		{
			// Every value is Base64-encoded and then URL-encoded, except the step 2 token, which
			// is only URL-encoded. Base64.DEFAULT appends a newline, so "a@b" becomes "YUBi\n" and
			// then "YUBi%0A". A null field for the current step throws NullPointerException, which
			// the catch below does not handle.
			switch( requestType )
			{
				case 1:
					return String.format( SessionManager.instance.context.getResources().getString( app.ids.StringResources.api_url_users_password_reset ), SessionManager.instance.context.getString( app.ids.StringResources.api_url_host_name ), URLEncoder.encode( Base64.encodeToString( resetEmail.getBytes(), Base64.DEFAULT ), "UTF-8" ), SessionManager.instance.context.getString( app.ids.StringResources.app_descr ) );
				case 2:
					return String.format( SessionManager.instance.context.getResources().getString( app.ids.StringResources.api_url_users_password_reset_confirm ), SessionManager.instance.context.getString( app.ids.StringResources.api_url_host_name ), URLEncoder.encode( Base64.encodeToString( email.getBytes(), Base64.DEFAULT ), "UTF-8" ), URLEncoder.encode( token, "UTF-8" ), SessionManager.instance.context.getString( app.ids.StringResources.app_descr ) );
				case 3:
					return String.format( SessionManager.instance.context.getResources().getString( app.ids.StringResources.api_url_users_password_reset_set ), SessionManager.instance.context.getString( app.ids.StringResources.api_url_host_name ), URLEncoder.encode( Base64.encodeToString( email.getBytes(), Base64.DEFAULT ), "UTF-8" ), URLEncoder.encode( Base64.encodeToString( activation.getBytes(), Base64.DEFAULT ), "UTF-8" ), URLEncoder.encode( Base64.encodeToString( password.getBytes(), Base64.DEFAULT ), "UTF-8" ), URLEncoder.encode( Base64.encodeToString( confirmPassword.getBytes(), Base64.DEFAULT ), "UTF-8" ), SessionManager.instance.context.getString( app.ids.StringResources.app_descr ) );
			}
		}
		catch( UnsupportedEncodingException e )
		{
			// Do nothing
		}
		
		return null;
	}
	
	@Override
	public void onPostExecute( Object resultObject )
	{
		NetworkResult result = (NetworkResult)resultObject;
		
		if( this.isCancelled() == false && callback != null )
		{
			switch( requestType )
			{
				case 1:
					callback.onResetRequested( result );
					break;
				case 2:
					// activation is set by parseResponse after a successful step 2 and is null
					// otherwise.
					callback.onCodeConfirmed( result, activation );
					break;
				case 3:
					callback.onPasswordChanged( result );
					break;
			}
		}
	}
	
	@Override
	public ResultCode toResultCode( int responseCode )
	{
		// Example: 498 maps to WEAK_PASSWORD, 403 and 401 both map to AUTH_FAILURE, 404 to
		// USER_NOT_FOUND, and unlisted codes such as 500 to FAILURE.
		switch( responseCode )
		{
			case HttpURLConnection.HTTP_OK:
				return ResultCode.SUCCESS;
			case 426:
				return ResultCode.UPGRADE_REQUIRED;
			case 498:
				return ResultCode.WEAK_PASSWORD;
			case HttpURLConnection.HTTP_FORBIDDEN:
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				return ResultCode.AUTH_FAILURE;
			case HttpURLConnection.HTTP_NOT_FOUND:
				return ResultCode.USER_NOT_FOUND;
			default:
				return ResultCode.FAILURE;
		}
	}
	
	@Override
	public ResultCode parseResponse( HttpURLConnection connection )
	throws IOException
	{
		// The base result stands unless step 2 succeeded, in which case the body must also yield
		// an activation code.
		ResultCode result = super.parseResponse( connection );
		
		if( requestType == 2 && result == ResultCode.SUCCESS )
		{
			InputStream in = connection.getInputStream();
			
			try
			{
				readActivation( in );
			}
			catch( JSONException e )
			{
				result = ResultCode.FAILURE;
			}
			
			// An empty body, a body without an "activation" key, or a parse failure all leave
			// activation null, since it starts null for step 2, so each of these ends as
			// BAD_REQUEST.
			if( activation == null )
			{
				result = ResultCode.BAD_REQUEST;
			}
		}
		
		return result;
	}
	
	/**
	 * Reads the whole stream as lines joined without separators and parses it as one JSON object.
	 * The top-level "activation" value is stored via toString, so a number or other type becomes
	 * its string form. Empty input returns without touching activation.
	 */
	public final void readActivation( InputStream in )
	throws IOException, JSONException
	{
		// Variable Declaration
		InputStreamReader isr = new InputStreamReader( in );
		StringBuilder result = new StringBuilder();
		BufferedReader reader = new BufferedReader( isr );
		String line;
		
		// Read JSON into memory
		while( ( line = reader.readLine() ) != null )
		{
			result.append( line );
		}
		
		// If result length is zero, skip the rest
		if( result.length() == 0 )
		{
			return;
		}
		
		// Descend JSON tree
		JSONObject json = new JSONObject( result.toString() );
		Iterator keyIterator = json.keys();
		String key;
		
		// Cleared only after parsing succeeded, so a body without the key leaves it null.
		activation = null;
		
		while( keyIterator.hasNext() == true )
		{
			key = (String)keyIterator.next();
			
			// Stops at the first matching key; JSON object keys are unique, so at most one can
			// match.
			if( "activation".equals( key ) == true )
			{
				activation = json.get( key ).toString();
				break;
			}
		}
	}
}
