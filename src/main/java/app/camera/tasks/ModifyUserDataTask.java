/*
 * Network task that sends one change to the user's settings or notification emails, selected by
 * UserModificationType. Its overrides supply the HTTP method, URL, JSON body and response object
 * to NetworkTask, and each switches on the same type. The email field carries either the new
 * setting value or the email address, depending on the type. onPostExecute passes the response
 * back to the UserModel.
 */
package app.camera.tasks;

import com.fenvotor.android.model.user.UserModel;

import java.net.URLEncoder;

import app.camera.session.SessionManager;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.log.AppLogger;
import org.json.JSONObject;

public class ModifyUserDataTask extends NetworkTask
{
	// Constants
	public static enum UserModificationType
	{
		/**
		 * The four Edit types update a field of the user record with PUT; the two email types add
		 * an address with POST or remove one with DELETE.
		 */
		UserModificationType_GlobalMotionDetectionEdit,
		UserModificationType_AutoRecycleEdit,
		UserModificationType_NewsletterEdit,
		UserModificationType_TimezoneEdit,
		UserModificationType_NotificationEmailAdd,
		UserModificationType_NotificationEmailRemove
	};
	
	// Properties
	public UserModel userModel = null;
	public UserModificationType modificationType = null;
	public String email = null;	// new value, or the email address for email modifications
	
	// Public Methods
	@Override
	public String getTag()
	{
		return "ModifyUserDataTask";
	}
	
	@Override
	public String getMethod()
	{
		// A null modificationType makes this switch throw NullPointerException; every current
		// constant has a case.
		switch( modificationType )
		{
			case UserModificationType_NotificationEmailAdd:
				return "POST";
			case UserModificationType_NotificationEmailRemove:
				return "DELETE";
			case UserModificationType_NewsletterEdit:
			case UserModificationType_TimezoneEdit:
			case UserModificationType_AutoRecycleEdit:
			case UserModificationType_GlobalMotionDetectionEdit:
				return "PUT";
		}
		
		return null;
	}
	
	@Override
	public String getUrl()
	{
		// Variable Declaration
		String url = null;
		
		// Build URL
		switch( modificationType )
		{
			case UserModificationType_NewsletterEdit:
			case UserModificationType_AutoRecycleEdit:
			case UserModificationType_TimezoneEdit:
			case UserModificationType_GlobalMotionDetectionEdit:
				// All four edits share the users endpoint; which field changes is named only in
				// the body.
				url = String.format( SessionManager.instance.context.getString( app.ids.StringResources.api_url_users ), SessionManager.instance.context.getString( app.ids.StringResources.api_url_host_name ) );
				break;
			case UserModificationType_NotificationEmailAdd:
				url = String.format( SessionManager.instance.context.getString( app.ids.StringResources.api_url_user_emails ), SessionManager.instance.context.getString( app.ids.StringResources.api_url_host_name ) );
				break;
			case UserModificationType_NotificationEmailRemove:
				try
				{
					// Removal sends no body, so the address goes URL-encoded in the query string;
					// a null email makes encode throw and the URL becomes null.
					url = String.format( SessionManager.instance.context.getString( app.ids.StringResources.api_url_user_emails ), SessionManager.instance.context.getString( app.ids.StringResources.api_url_host_name ) ) + "?email_address=" + URLEncoder.encode( email, "UTF-8" );
				}
				catch( Exception e )
				{
					url = null;
				}
				break;
		}
		
		return url;
	}
	
	@Override
	public byte[] getRequestBody()
	{
		// Variable Declaration
		JSONObject json = new JSONObject();
		
		// Determine body
		switch( modificationType )
		{
			case UserModificationType_NewsletterEdit:
				// Each edit puts the value under a field name read from resources. For example, a
				// TimezoneEdit yields a one-field JSON object keyed by json_field_timezone.
				json.put( SessionManager.instance.context.getString( app.ids.StringResources.json_field_email_opt_in ), email );
				break;
			case UserModificationType_TimezoneEdit:
				json.put( SessionManager.instance.context.getString( app.ids.StringResources.json_field_timezone ), email );
				break;
			case UserModificationType_AutoRecycleEdit:
				json.put( SessionManager.instance.context.getString( app.ids.StringResources.json_field_storage_buffer ), email );
				break;
			case UserModificationType_GlobalMotionDetectionEdit:
				json.put( SessionManager.instance.context.getString( app.ids.StringResources.json_field_system_status ), email );
				break;
			case UserModificationType_NotificationEmailAdd:
				json.put( SessionManager.instance.context.getString( app.ids.StringResources.json_field_email_address ), email );
				break;
			case UserModificationType_NotificationEmailRemove:
			// Removal has no body, so null is returned before anything is logged.
			default:
				return null;
		}
		
		AppLogger.log( SessionManager.instance.context, "ModifyUserDataTask", "Output: " + json.toString() );
		
		// Uses getBytes() with the platform default charset.
		return json.toString().getBytes();
	}
	
	@Override
	public NetworkResult createResponse()
	{
		// Copies the type and value into the response so processModifyUserDataResponse can tell
		// which change it answers.
		return new ModifyUserDataResponse( modificationType, email );
	}
	
	@Override
	public void onPostExecute( Object resultObject )
	{
		ModifyUserDataResponse result = (ModifyUserDataResponse)resultObject;
		
		// A cancelled task does not notify the model.
		if( this.isCancelled() == false )
		{
			AppLogger.log( SessionManager.instance.context, "ModifyUserDataTask", "Response Code: " + result.getResponseCode().toString() );
			userModel.processModifyUserDataResponse( result );
		}
	}
	
	// Constructors
	public ModifyUserDataTask( UserModel userModel, UserModificationType type, String value )
	{
		// The retry count comes from MAX_CONNECTION_RETRIES in the model's resources, so userModel
		// must be non-null here.
		super( userModel.getContext().getResources().getInteger( app.ids.Integers.MAX_CONNECTION_RETRIES ) );
		this.userModel = userModel;
		this.modificationType = type;
		this.email = value;
	}
}
