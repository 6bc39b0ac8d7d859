package app.camera.xmltasks;

import app.camera.add.CameraSettingsView;
import app.camera.session.CameraEditAction;
import app.ids.StringResources;

import com.fenvotor.android.model.user.UserModel;

public class EditCameraTask extends BaseCameraXmlTask {
	
	public CameraSettingsView editPage = null;
	
	public EditCameraTask(CameraSettingsView page, UserModel u) {
		super(page.context,u);
		this.editPage = page;
	}
	
	/** The system calls this to perform work in the UI thread and delivers
	 * the result from doInBackground() */
	@Override
	public void onPostExecute(Object result) {
		// editPage may be null here, unlike in the add task.
		if(!isCancelled() && editPage != null) {
			editPage.loadTask = null;
			SupportedCamerasResult r = (SupportedCamerasResult)result;
			// Branches on ordinals just as AddCameraTask does, so both tasks depend on the same
			// ResultCode order.
			switch (r.getResponseCode().ordinal()) {
			// if we successfully loaded the cameras
			case 1:
				// basically reset with this refreshed data
				editPage.cameraTypes = r.getCameraTypes();
				editPage.ready = editPage.cameraTypes.size() > 0;
				editPage.onCameraTypesLoaded();
				break;
			case 3:
			case 20:
				// drop the camera types and notify the session
				editPage.cameraTypes.clear();
				// The session manager is optional on this page, so every use is guarded.
				if(editPage.owner != null) {
					editPage.owner.notifyMediaChanged();
				}
				break;
			default:
				// handle the error
				editPage.notifyResponseCode(r.getResponseCode());
			}
			// regardless of the result, proceed to edit the model
			if(editPage.owner != null) {
				editPage.owner.beginCameraEdit(
						CameraEditAction.EDIT);
			}
		}
	}


	@Override
	public String getUrlTemplate() {
		return resources.getString(StringResources.api_url_cameras_edit_camera_xml);
	}

	@Override
	public String getTaskName() {
		return "GetEditCameraXMLDataTask";
	}

	@Override
	public String getCachePrefix() {
		// Keeps the edit screen's cached files and version keys apart from the add screen's, so
		// each keeps its own copy.
		return "edit_";
	}
	
}
