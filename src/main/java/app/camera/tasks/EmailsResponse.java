/*
 * Network result that carries a user label together with a list of email strings.
 */
package app.camera.tasks;

import java.util.List;

import app.camera.add.Label;

public class EmailsResponse extends app.net.NetworkResult
{
	public Label user = null;
	public List<String> emails = null;
	
	public EmailsResponse( Label user, List<String> emails )
	{
		this.user = user;
		this.emails = emails;
	}
	
}
