/*
 * Network result carrying the modification type and the value or email address of a user-data
 * request.
 */
package app.camera.tasks;

public class ModifyUserDataResponse extends app.net.NetworkResult
{
	public ModifyUserDataTask.UserModificationType modificationType = null;
	public String email = null;
	
	public ModifyUserDataResponse( ModifyUserDataTask.UserModificationType modificationType, String email )
	{
		this.modificationType = modificationType;
		this.email = email;
	}
	
	public ModifyUserDataResponse()
	{
	}
	
}
