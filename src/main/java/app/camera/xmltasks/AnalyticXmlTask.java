/*
 * Builds the analytics task's URL by formatting the analytics base string with the host name, both
 * read through the shared SessionManager context, and gives it a log tag.
 */
package app.camera.xmltasks;

import app.camera.session.SessionManager;
import app.ids.StringResources;

public class AnalyticXmlTask extends app.camera.task.AnalyticXmlTask {

	@Override
	public String getUrlFormat() {
		return String.format(
				SessionManager.instance.context.getString(StringResources.api_url_cameras_analytics_base),
				SessionManager.instance.context.getString(StringResources.api_url_host_name));
	}

	public AnalyticXmlTask(SessionManager s) {
	}
	
	@Override
	public String getTag() {
		return "GetAnalyticXMLDataTask";
	}
	
}
